/*
 * Tests that Slot.of picks the holder class by the argument's static type and that LongSlot counts
 * up and down.
 */
package io.ichor.commons.slots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SlotsTest {

	@Test
	void ofPicksTheHolderByStaticTypeAndHoldsTheValue() {
		final Slot<Integer> boxed = Slot.of((Integer) 1);
		final BooleanSlot b = Slot.of(true);
		final IntSlot i = Slot.of(2);
		final LongSlot l = Slot.of(3L);
		final FloatSlot f = Slot.of(4.5f);
		final DoubleSlot d = Slot.of(5.5d);
		assertEquals(1, boxed.get());
		assertTrue(b.get());
		assertEquals(2, i.get());
		assertEquals(3L, l.get());
		assertEquals(4.5f, f.get());
		assertEquals(5.5d, d.get());
	}

	@Test
	void longSlotCounts() {
		final LongSlot l = Slot.of(3L);
		// 3 plus one minus two is 2; incAndGet and decAndGet return the value after the change.
		l.inc();
		l.dec();
		l.dec();
		assertEquals(2L, l.get());
		assertEquals(3L, l.incAndGet());
		assertEquals(2L, l.decAndGet());
	}

}
