/*
 * Mutable serializable box for one boolean, created through Slot.of(boolean).
 */
package io.ichor.commons.slots;

import java.io.Serializable;

public final class BooleanSlot implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private boolean value;
	
	BooleanSlot() {};
	
	public void set(boolean value) {
		this.value = value;
	}
	
	public boolean get() {
		return value;
	}

}
