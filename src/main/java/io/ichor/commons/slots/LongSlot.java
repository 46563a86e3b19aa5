/*
 * Mutable serializable box for one long with in-place counting. The inc and dec methods wrap
 * silently on overflow, and the AndGet forms return the updated value.
 */
package io.ichor.commons.slots;

import java.io.Serializable;

public final class LongSlot implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private long value;
	
	LongSlot() {};
	
	public void set(long value) {
		this.value = value;
	}
	
	public long get() {
		return value;
	}
	
	public void inc() {
		value++;
	}
	
	public void dec() {
		value--;
	}
	
	public long incAndGet() {
		return ++value;
	}
	
	public long decAndGet() {
		return --value;
	}

}
