/*
 * Mutable serializable box for one float, created through Slot.of(float).
 */
package io.ichor.commons.slots;

import java.io.Serializable;

public final class FloatSlot implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private float value;
	
	FloatSlot() {};
	
	public void set(float value) {
		this.value = value;
	}
	
	public float get() {
		return value;
	}

}
