/*
 * Mutable serializable box for one reference value, and the factory for every slot type. Each of()
 * overload builds the matching slot and stores the initial value.
 */
package io.ichor.commons.slots;

import java.io.Serializable;

public final class Slot<T> implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private T value;
	
	private Slot() {};
	
	public void set(T value) {
		this.value = value;
	}
	
	public T get() {
		return value;
	}
	
	public static <V> Slot<V> of(V initialValue) {
		final Slot<V> c = new Slot<>();
		c.set(initialValue);
		return c;
	}
	
	/**
	 * Overloads resolve by argument type. Slot.of(5) picks the int form and returns an IntSlot,
	 * while Slot.of(Integer.valueOf(5)) matches the generic form and returns a Slot<Integer>.
	 */
	public static BooleanSlot of(boolean initialValue) {
		final BooleanSlot c = new BooleanSlot();
		c.set(initialValue);
		return c;
	}
	
	public static IntSlot of(int initialValue) {
		final IntSlot c = new IntSlot();
		c.set(initialValue);
		return c;
	}
	
	public static LongSlot of(long initialValue) {
		final LongSlot c = new LongSlot();
		c.set(initialValue);
		return c;
	}
	
	public static FloatSlot of(float initialValue) {
		final FloatSlot c = new FloatSlot();
		c.set(initialValue);
		return c;
	}
	
	public static DoubleSlot of(double initialValue) {
		final DoubleSlot c = new DoubleSlot();
		c.set(initialValue);
		return c;
	}

}
