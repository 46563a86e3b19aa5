/*
 * Holds one mutable int, zero until set, read and written through get and set; serializable.
 */
package io.ichor.commons.slots;

import java.io.Serializable;

public final class IntSlot implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private int value;
	
	/**
	 * Package-private, so instances come from Slot.of(int).
	 */
	IntSlot() {};
	
	public void set(int value) {
		this.value = value;
	}
	
	public int get() {
		return value;
	}

}
