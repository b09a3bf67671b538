/*
 * Checks the round rules of Game. round sets both actions, then updates critical state, tosses the
 * coin and simulates, and returns whether the match has ended; assertState compares health and
 * focus afterwards. Arcade values of 0 and 1 force failure or success, so results are fixed, and
 * each game starts at 10 health and 10 focus per player.
 */
package net.jalvovel.abcd;

import static net.jalvovel.abcd.Game.Action.ATTACK;
import static net.jalvovel.abcd.Game.Action.BLOCK;
import static net.jalvovel.abcd.Game.Action.DODGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final Game game = new Game();
	private final Game.Player one = game.getPlayer(0);
	private final Game.Player two = game.getPlayer(1);

	/** One round as the screens play it: plan, coin, fight. */
	private boolean round(Game.Action first, Game.Action second) {
		one.setAction(first);
		two.setAction(second);
		// The same order the screens use is kept here; simulate throws unless a toss came before
		// it.
		game.updateCritical();
		game.tossCoin();
		return game.simulate();
	}

	/** Health and focus of both players. */
	private void assertState(int health1, int focus1, int health2, int focus2) {
		assertEquals("health 1", health1, one.getHealth());
		assertEquals("focus 1", focus1, one.getFocus());
		assertEquals("health 2", health2, two.getHealth());
		assertEquals("focus 2", focus2, two.getFocus());
	}

	@Test
	public void attacksHitEachOtherAndABlockTakesLessDamage() {
		assertFalse(round(ATTACK, ATTACK));
		// Both attacks land, so each player drops from 10 to 6 in health and focus, while
		// getLastHealth and getLastFocus still report the values from before the round.
		assertState(6, 6, 6, 6);
		assertEquals(10, one.getLastHealth());
		assertEquals(10, one.getLastFocus());

		game.restart();
		round(ATTACK, BLOCK);
		// A block against an attack: the blocker loses 2 health and keeps full focus, and the
		// attacker spends 2 focus.
		assertState(10, 8, 8, 10);
	}

	@Test
	public void aBlockRecoversAgainstADodgeAndFocusFalls() {
		round(ATTACK, BLOCK);
		one.setArcade(1);
		round(DODGE, BLOCK);
		// Starting from 10/8 and 8/10, player 1's dodge costs 3 focus (8 to 5), and player 2's
		// block against the dodge recovers 1 health (8 to 9).
		assertState(10, 5, 9, 10);
	}

	@Test
	public void aFailedMoveCountsAsABlockAndRaisesFocus() {
		round(ATTACK, DODGE);
		assertState(10, 6, 10, 8);
		// An arcade value of 0 leaves no chance of success, and 1 no chance of failure.
		one.setArcade(0);
		two.setArcade(1);
		round(ATTACK, ATTACK);
		assertFalse(one.isSuccessful());
		assertTrue(two.isSuccessful());
		// Player 1's failed attack counts as a block, taking 2 damage (10 to 8) and gaining 1
		// focus (6 to 7); player 2's attack lands for 2 focus (8 to 6).
		assertState(8, 7, 10, 6);
	}

	@Test
	public void aCriticalPlayerNeverFailsRegainsFocusAndHealsAgainstADodge() {
		one.setArcade(1);
		two.setArcade(1);
		// Four blocks against attacks wear player 1 down while every move succeeds, because both
		// arcade values are 1.
		for (int i = 0; i < 4; i++)
			round(BLOCK, ATTACK);
		round(ATTACK, DODGE);
		assertFalse(one.isCritical());
		round(ATTACK, DODGE);
		assertState(2, 4, 10, 3);

		one.setArcade(0);
		round(ATTACK, DODGE);
		assertTrue(one.isCritical());
		assertFalse(two.isCritical());
		assertTrue(one.isSuccessful());
		// Once critical, player 1 succeeds despite arcade 0, regains full focus and heals 1
		// against the dodge, from 2 to 3.
		assertState(3, 10, 10, 2);
	}

	@Test
	public void aCriticalPlayerHurtsAnAttacker() {
		one.setArcade(1);
		two.setArcade(1);
		for (int i = 0; i < 4; i++)
			round(BLOCK, ATTACK);
		round(ATTACK, DODGE);
		round(ATTACK, DODGE);
		round(BLOCK, ATTACK);
		// A critical block hurts the attacker: player 2 drops from 10 to 6 and player 1's focus
		// returns to 10.
		assertState(2, 10, 6, 2);
	}

	@Test
	public void aMoveIsCertainWithFullFocusOrABlockOrAFullArcadeValue() {
		assertTrue(one.isCertain());
		round(ATTACK, DODGE);
		// After an attack, focus is below full, so the attack is no longer certain; a block or an
		// arcade value of 1 makes the move certain again, while 0.5 does not.
		assertFalse(one.isCertain());
		one.setAction(BLOCK);
		assertTrue(one.isCertain());
		one.setAction(ATTACK);
		one.setArcade(1);
		assertTrue(one.isCertain());
		one.setArcade(0.5F);
		assertFalse(one.isCertain());
	}

	@Test
	public void quickModeMakesHitsCostMoreAndEndsTheMatchSooner() {
		game.setQuickMode(true);
		assertFalse(round(ATTACK, BLOCK));
		// In quick mode the blocked hit costs 4 health instead of 2, so player 2 drops from 10 to
		// 6.
		assertState(10, 8, 6, 10);
		one.setArcade(1);
		assertTrue(round(ATTACK, ATTACK));
		// Player 2's health reaches 0 here, so round reports the end of the match.
		assertState(4, 5, 0, 6);
	}

	@Test
	public void theCoinAndTheFightMustAlternateUntilAPlayerFalls() {
		// Calling simulate before any toss, or tossing twice without a simulate between, throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, game::simulate);
		game.tossCoin();
		assertThrows(IllegalStateException.class, game::tossCoin);
		assertFalse(game.simulate());

		game.setQuickMode(true);
		one.setArcade(1);
		two.setArcade(1);
		round(ATTACK, ATTACK);
		assertTrue(round(ATTACK, ATTACK));
		// After the end, both calls return without throwing.
		game.tossCoin();
		game.tossCoin();
		assertTrue(game.simulate());
	}

	@Test
	public void theComputerPicksItsMoveAtEachToss() {
		one.setAI(true);
		EnumSet<Game.Action> picked = EnumSet.noneOf(Game.Action.class);
		// Each pass sets BLOCK first, so any other action in the set was picked by the toss, and
		// the AI flag is set again after each restart; sixty passes must yield all actions.
		for (int i = 0; i < 60; i++) {
			one.setAction(BLOCK);
			game.tossCoin();
			picked.add(one.getAction());
			game.simulate();
			game.restart();
			one.setAI(true);
		}
		assertEquals(EnumSet.allOf(Game.Action.class), picked);
	}
}
