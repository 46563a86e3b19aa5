/*
 * Tests for the root package helpers: argument checks and their failure messages, lazily computed
 * values, star patterns, thread factories, executor shutdown, rethrowing checked exceptions and
 * timing statistics. Each test calls the API directly and compares returned values or exception
 * text.
 */
package io.ichor.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.ichor.commons.Lazy.LazyBoolean;
import io.ichor.commons.Lazy.LazyDouble;
import io.ichor.commons.Lazy.LazyInt;
import io.ichor.commons.Lazy.LazyLong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CommonsTest {

	/**
	 * Fails unless check throws IllegalArgumentException, then compares its message exactly, so
	 * any change in message wording breaks these tests.
	 */
	private static void assertMessage(String expected, Executable check) {
		assertEquals(expected, assertThrows(IllegalArgumentException.class, check).getMessage());
	}

	@Test
	void argsReturnThePassingArgumentAndFormatTheFailure() {
		// A value equal to the upper bound passes, so the range is inclusive; the checks return
		// their argument, which lets callers use them inline.
		assertEquals(5, Args.withinRange(1, 5, 5, "n"));
		assertEquals("x", Args.notEmpty("x", "s"));
		assertMessage("Argument 'n' must have a value within [1,5], but was 7", () -> Args.withinRange(1, 5, 7, "n"));
		assertMessage("Argument 's' may not be null.", () -> Args.notEmpty((String) null, "s"));
		// Empty and blank messages name the argument's simple class; a StringBuilder holding only
		// whitespace counts as not useable.
		assertMessage("String 's' may not be empty.", () -> Args.notEmpty("", "s"));
		assertMessage("StringBuilder 's' must be useable.", () -> Args.notEmpty(new StringBuilder(" \t"), "s"));
	}

	@Test
	void argsRulesForZeroCollectionsChoicesAndFormattedChecks() {
		assertEquals(0, Args.notNegative(0, "n"));
		// Zero passes notNegative but is refused by positive.
		assertMessage("Argument 'n' may not be negative or zero.", () -> Args.positive(0L, "n"));
		assertMessage("Argument 'n' may not be negative.", () -> Args.notNegative(-1, "n"));
		assertMessage("Argument 's' must be useable.", () -> Args.useable(" ", "s"));
		assertMessage("ArrayList 'c' may not be empty.", () -> Args.notEmpty(new ArrayList<String>(), "c"));
		assertMessage("Argument 'a' may not be empty.", () -> Args.notEmpty(new String[0], "a"));
		// A null value comes back as null when null is one of the listed choices; a value outside
		// the choices fails with a message ending in that value.
		assertNull(Args.oneOf(null, "v", "a", null));
		assertTrue(assertThrows(IllegalArgumentException.class, () -> Args.oneOf("c", "v", "a", "b")).getMessage().endsWith("but was c"));
		// check fills the {} placeholders in order from the trailing arguments.
		assertMessage("bad 3 of 4", () -> Args.check(false, "bad {} of {}", 3, 4));
	}

	@Test
	void lazyComputesOnceCachesNullAndRetriesAfterAThrow() {
		// One counter is shared by every lazy in this test, so totals build up: 1 after the null
		// lazy, 3 after flaky (second call throws, third succeeds and is cached), 7 after the four
		// primitive lazies compute once each.
		var calls = new AtomicInteger();
		Lazy<String> nothing = Lazy.lazy(() -> {
			calls.incrementAndGet();
			return null;
		});
		assertNull(nothing.get());
		assertNull(nothing.get());
		assertEquals(1, calls.get());

		Lazy<String> flaky = Lazy.lazy(() -> {
			if (calls.incrementAndGet() == 2)
				throw new IllegalStateException();
			return "ok";
		});
		// A supplier that throws caches nothing, so the next get runs it again.
		assertThrows(IllegalStateException.class, flaky::get);
		assertEquals("ok", flaky.get());
		assertEquals("ok", flaky.get());
		assertEquals(3, calls.get());

		LazyBoolean b = Lazy.lazy((BooleanSupplier) () -> calls.incrementAndGet() > 0);
		LazyInt i = Lazy.lazy((IntSupplier) calls::incrementAndGet);
		LazyLong l = Lazy.lazy((LongSupplier) calls::incrementAndGet);
		LazyDouble d = Lazy.lazy((DoubleSupplier) calls::incrementAndGet);
		// The boxed get and the primitive getter return one computed value, so each primitive lazy
		// adds just one call.
		assertTrue(b.get() && b.getAsBoolean());
		assertEquals(i.get(), i.getAsInt());
		assertEquals(l.get(), l.getAsLong());
		assertEquals(d.get(), d.getAsDouble());
		assertEquals(7, calls.get());
	}

	@Test
	void patternsMatchRunsForStarsAndLiteralsOtherwise() {
		// A star matches any run, empty included, as in a.txt, while the dot stays literal, so
		// abcXtxt fails; case matters unless flags say otherwise.
		Predicate<String> txt = Patterns.searchPredicate("a*.txt");
		assertTrue(txt.test("abc.txt"));
		assertTrue(txt.test("a.txt"));
		assertFalse(txt.test("abcXtxt"));
		assertTrue(Patterns.searchPredicate("a**b").test("a--b"));
		assertFalse(Patterns.searchPredicate("A*B").test("a--b"));
		assertTrue(Patterns.searchPredicate("A*B", Pattern.CASE_INSENSITIVE).test("a--b"));
	}

	@Test
	void threadFactoryNamesAndDaemonizes() {
		// The {} takes a per-factory count from 0; a null or blank format gives names starting
		// with pool- and non-daemon threads.
		ThreadFactory named = ThreadElf.threadFactory("worker-{}", true);
		Thread first = named.newThread(() -> {});
		assertEquals("worker-0", first.getName());
		assertTrue(first.isDaemon());
		assertEquals("worker-1", named.newThread(() -> {}).getName());
		for (String format : new String[] { null, " " }) {
			Thread plain = ThreadElf.threadFactory(format, false).newThread(() -> {});
			assertTrue(plain.getName().startsWith("pool-"), plain.getName());
			assertFalse(plain.isDaemon());
		}
	}

	@Test
	void shutdownEndsAnExecutorThatOutlastsTheTimeout() throws InterruptedException {
		// The task waits on a latch never counted down, so it outlasts the 50 ms timeout; the test
		// still expects the executor to terminate within five seconds.
		ExecutorService service = Executors.newSingleThreadExecutor();
		var never = new CountDownLatch(1);
		service.submit(() -> {
			never.await();
			return null;
		});
		ThreadElf.shutdown(service, 50, TimeUnit.MILLISECONDS);
		assertTrue(service.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	void rethrowThrowsACheckedExceptionUnwrapped() {
		var checked = new IOException("disk");
		assertSame(checked, assertThrows(IOException.class, () -> {
			// The caught exception must be the same IOException instance, not a wrapper.
			throw ThreadElf.rethrow(checked);
		}));
	}

	@Test
	void timesReportsNanosecondSamplesInMilliseconds() {
		// Samples go in as nanoseconds and print as milliseconds with four decimals: sum 4+1+2 =
		// 7, average 7/3 = 2.3333, median of 1, 2, 4 is 2.
		var times = new Times("load");
		for (long millis : List.of(4L, 1L, 2L))
			times.add(millis * 1_000_000);
		assertEquals("load{3|Sum:7.0000ms, Min:1.0000ms, Max:4.0000ms, Average:2.3333ms, Median:2.0000ms}", times.toString());
	}

}
