package net.jalvovel.abcd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ButtonsTest {

	@Test
	public void selectionPickClampsAndSnapsEvenLengthsToPairs() {
		// Below 0 clamps to the first index, and 1 or more to the last, 5 for length 6.
		assertEquals(0, Buttons.selectionPick(-1, 6));
		assertEquals(5, Buttons.selectionPick(1, 6));
		assertEquals(5, Buttons.selectionPick(2, 6));
		// 6 * 0.5 = 3.0 drops to 2; 6 * 0.6 = 3.6 drops to 2, then its fraction lifts it to 3.
		assertEquals(2, Buttons.selectionPick(0.5F, 6));
		assertEquals(3, Buttons.selectionPick(0.6F, 6));
		// 6 * 0.05 = 0.3 drops to 0 and stays there.
		assertEquals(0, Buttons.selectionPick(0.05F, 6));
		// Odd lengths are not snapped.
		assertEquals(2, Buttons.selectionPick(0.5F, 5));
		assertEquals(3, Buttons.selectionPick(0.7F, 5));
	}
}
