/*
 * Mutable serializable box for one double, created through Slot.of(double).
 */
package io.ichor.commons.slots;

import java.io.Serializable;

public final class DoubleSlot implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private double value;
	
	DoubleSlot() {};
	
	public void set(double value) {
		this.value = value;
	}
	
	public double get() {
		return value;
	}

}
