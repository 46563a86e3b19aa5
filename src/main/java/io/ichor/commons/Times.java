/*
 * Collects durations under a name and summarizes them. stats recomputes count, sum, min, max and
 * average from the whole list on every call, and toString adds a median.
 */
package io.ichor.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.LongSummaryStatistics;

public final class Times {

    private final String name;
    private final List<Long> data;

    public Times(String name) {
	this.name = name;
	this.data = new ArrayList<>();

    }

    public String name() {
	return name;
    }

    public void add(long time) {
	data.add(time);
    }

    public LongSummaryStatistics stats() {
	var stats = new LongSummaryStatistics();
	for (var value : this.data)
	    stats.accept(value);
	return stats;
    }

    @Override
    public String toString() {
	var count = data.size();
	var stats = stats();
	var sum = stats.getSum();
	var max = stats.getMax();
	// With no data, LongSummaryStatistics reports min as Long.MAX_VALUE and max as Long.MIN_VALUE,
	// and these are formatted as they are.
	var min = stats.getMin();
	var average = stats.getAverage();
	var copy = new ArrayList<>(data);
	copy.sort(Long::compareTo);
	// Takes the element at count/2 of a sorted copy, so with four values it is the third smallest
	// rather than the mean of the middle two. An empty list reports 0.
	long median = count > 0 ? copy.get(count / 2) : 0L;

	// times are recorded in nanoseconds and reported in milliseconds
	return Strings.format(name + "{{}|Sum:{}ms, Min:{}ms, Max:{}ms, Average:{}ms, Median:{}ms}", count, String.format("%.4f", sum / 1000000d), String.format("%.4f", min / 1000000d), String.format("%.4f", max / 1000000d), String.format("%.4f", average / 1000000d), String.format("%.4f", median / 1000000d));
    }
}
