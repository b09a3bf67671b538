package net.jalvovel.abcd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoinTest {

	@Test
	public void theCoinSpinsThenLandsOnTheFaceOfTheResult() {
		assertEquals(Coin.SUCCESS, Coin.from(true));
		assertEquals(Coin.FAILURE, Coin.from(false));
		// Six frames a second while spinning: at 1.5 s, frame 9 of the spin is frame 3.
		assertEquals(3, Coin.SUCCESS.frame(1.5F / 3.5F));
		// 1.2 s at six frames a second is frame 7, which wraps to 1 in the six-frame spin.
		assertEquals(1, Coin.FAILURE.frame(1.2F / 4F));
		// Landing: success after 2 s of 3.5, failure after 2.5 s of 4.
		assertEquals(0, Coin.SUCCESS.frame(2F / 3.5F));
		assertEquals(0, Coin.SUCCESS.frame(1));
		// Not landed yet: 2.4 * 6 = 14.4 drops to 14, frame 2 of the spin.
		assertEquals(2, Coin.FAILURE.frame(2.4F / 4F));
		assertEquals(3, Coin.FAILURE.frame(2.5F / 4F));
		assertEquals(3, Coin.FAILURE.frame(1));
	}

	@Test
	public void theCoinFadesInUntilItLands() {
		// Alpha rises linearly until the landing: 1 s of the 2 s is 0.5.
		assertEquals(0, Coin.SUCCESS.alpha(0), 0);
		assertEquals(0.5F, Coin.SUCCESS.alpha(1F / 3.5F), 1e-6F);
		assertEquals(1, Coin.SUCCESS.alpha(0.9F), 0);
		assertEquals(0.5F, Coin.FAILURE.alpha(1.25F / 4F), 1e-6F);
		assertEquals(1, Coin.FAILURE.alpha(1), 0);
	}
}
