/*
 * Simulates two players who each attack, block or dodge, changing their health and a concentration
 * value, chance, every turn. A turn calls updateCritical first, then tossCoin, which gives AI
 * players a random action and rolls each player's failure. simulate then applies both outcomes and
 * reports whether either player is at zero health. A flag rejects tossing twice or simulating
 * without a toss. Player instances read the game's quick flag and its shared Random.
 */
package net.jalvovel.abcd;

import android.util.Log;

import java.util.Random;

public final class Game {

	public enum Action {

		ATTACK, BLOCK, DODGE

	}

	public final class Player {

		private Player() {
			reset();
		}

		void reset() {
			health = 10;
			lastHealth = 10;

			chance = 1.0F;
			lastChance = 1.0F;

			action = Action.BLOCK;

			fail = false;
			critical = false;

			// A negative value means no override, so prepare and isCertain fall back to chance;
			// reset also clears the AI flag.
			arcade = -1.0F;

			ai = false;
		}

		private int health;
		private int lastHealth;
		private float chance;
		private float lastChance;
		private Action action;
		private boolean fail;
		private boolean critical;
		private float arcade;

		private boolean ai;

		public boolean isCritical() {
			return critical;
		}

		public void setCritical(Player other) {
			int damage = DAMAGE_BLOCK;

			if (quick) damage += QUICK_BONUS;

			// Critical needs chance at most 0.5, own health within one block hit (2, or 4 in quick
			// mode) and the opponent above that hit. A critical player cannot fail, takes no
			// damage, and counts as attacking the other.
			critical = chance <= CRITICAL_TRESHOLD && health <= damage && other.health > damage;
		}

		public boolean isAI() {
			return ai;
		}

		public void setAI(boolean ai) {
			this.ai = ai;
		}

		boolean isDead() {
			return health <= 0;
		}

		void prepare() {
			// Inside Player, arcade is the player's float field, not the game's arcade-mode flag.
			float successChance = arcade < 0.0F ? chance : arcade;
			// Block never fails. Otherwise, with chance 0.8 the player fails when the roll exceeds
			// 0.8, about one turn in five.
			fail = !Action.BLOCK.equals(getAction()) && random.nextFloat() > successChance && !isCritical();

			Log.d("FAIL", "" + fail);
		}

		void fight(final Player other) {
			lastHealth = health;
			lastChance = chance;

			if (isCritical()) {
				chance = 1.0F;

				if (other.getAction().equals(Action.DODGE) && !other.fail) {
					health = Math.min(RECOVER + health + (quick ? QUICK_RECOVER : 0), 10);
				}

			} else {

				// A failed attack or dodge counts as a block for both players.
				final Action action = fail ? Action.BLOCK : getAction();
				final Action otherAction = other.fail ? Action.BLOCK : other.getAction();

				final boolean otherCritical = other.isCritical();

				// With no failures, attack against block costs the blocker 2 health (4 in quick
				// mode) and lowers the attacker's chance from 1.0 to 0.8. Attack against attack
				// costs each player 4.
				switch (action) {
					case BLOCK: {
						if (Action.ATTACK.equals(otherAction) || otherCritical) {
							health = Math.max(0, health - (DAMAGE_BLOCK + (quick ? QUICK_BONUS : 0)));
						}

						if ((!fail && Action.DODGE.equals(otherAction) && !otherCritical)) {
							health = Math.min(RECOVER + health + (quick ? QUICK_RECOVER : 0), 10);
						}

						// fail is true here only when an attack or dodge fell back to block; that
						// adds 0.1, while a real block restores chance to 1.
						if (fail)
							chance = Math.min(1.0F, chance + FAIL_GAIN);
						else
							chance = 1.0F;
					}
						break;
					case ATTACK: {
						if (Action.ATTACK.equals(otherAction) || otherCritical) {
							health = Math.max(0, health - (DAMAGE_ATTACK + (quick ? QUICK_BONUS : 0)));
						}

						if (Action.BLOCK.equals(otherAction) || otherCritical)
							chance = Math.max(0.0F, chance * CONCENTRATION_SUCCESS);
						else
							chance = Math.max(0.0F, chance * CONCENTRATION_FAILURE);
					}
						break;
					case DODGE: {
						if (Action.ATTACK.equals(otherAction) && !otherCritical)
							chance = Math.max(0.0F, chance * CONCENTRATION_SUCCESS);
						else
							chance = Math.max(0.0F, chance * CONCENTRATION_FAILURE);
					}
						break;
				}
			}
		}

		public boolean isSuccessful() {
			return !fail;
		}

		public int getHealth() {
			return health;
		}

		public int getFocus() {
			return Math.round(10.0F * chance);
		}

		public float getArcade() {
			// Cubing chance weights the blend toward ARCADE_MIN: chance 1 gives about 0.67, chance
			// 0.5 gives 1/0.275, about 3.64, and chance 0 gives 10.
			float cc = chance * chance * chance;
			return 1.0F / (ARCADE_MAX * cc + ARCADE_MIN * (1.0F - cc));
		}

		public void setArcade(float arcade) {
			this.arcade = arcade;
		}

		public int getLastHealth() {
			return lastHealth;
		}

		public int getLastFocus() {
			return Math.round(10.0F * lastChance);
		}

		public Action getAction() {
			// A null action, as tossCoin sets for AI players, is replaced by a uniformly random
			// one on first read.
			if (action == null) action = Action.values()[random.nextInt(3)];
			return action;
		}

		public void setAction(Action action) {
			this.action = action;
		}

		public boolean isCertain() {
			boolean certain;

			if (arcade < 0.0F) certain = chance >= 1.0F || Action.BLOCK.equals(getAction());
			else certain = arcade >= 1.0F || Action.BLOCK.equals(getAction());

			return certain;
		}

	}

	private final Player one = new Player();
	private final Player two = new Player();

	private final Random random = new Random();

	private boolean quick;

	public boolean isQuickMode() {
		return quick;
	}

	public void setQuickMode(boolean quick) {
		this.quick = quick;
	}

	private boolean arcade;

	public boolean isArcadeMode() {
		return arcade;
	}

	public void setArcadeMode(boolean arcade) {
		this.arcade = arcade;
	}

	public Player getPlayer(int index) {
		return index % 2 == 0 ? one : two;
	}

	/**
	 * Evaluates {@code Player.critical} state based on
	 * everybody's health and
	 * the player's focus and assigns its value
	 */
	public void updateCritical() {
		one.setCritical(two);
		two.setCritical(one);
	}

	public void tossCoin() {
		if (one.isDead() || two.isDead()) return; // end of the game

		if (debug_tossed) throw new IllegalStateException("Coin was already tossed!");

		// determine action for AIs and assign failure states
		if (one.isAI()) one.setAction(null);

		if (two.isAI()) two.setAction(null);

		one.prepare();
		two.prepare();

		debug_tossed = true;
	}

	private boolean debug_tossed = false;

	public boolean simulate() {
		if (one.isDead() || two.isDead()) return true; // end of the game

		if (!debug_tossed) throw new IllegalStateException("Coin was NOT tossed before!");

		// fight reads only the other player's action, fail and critical flags, which fight never
		// changes, so the call order does not affect the result.
		one.fight(two);
		two.fight(one);

		// done. avoid over-use
		debug_tossed = false;

		return one.isDead() || two.isDead();
	}

	public void restart() {
		one.reset();
		two.reset();
	}

	private static final float CRITICAL_TRESHOLD = 0.5F;

	private static final float CONCENTRATION_SUCCESS = 0.8F;
	private static final float CONCENTRATION_FAILURE = 0.6F;
	private static final float ARCADE_MIN = 0.1F;

	private static final float ARCADE_MAX = 1.5F;

	private static final float FAIL_GAIN = 0.1F;

	private static final int QUICK_RECOVER = 1;
	private static final int QUICK_BONUS = 2;

	private static final int RECOVER = 1;
	private static final int DAMAGE_ATTACK = 4;
	private static final int DAMAGE_BLOCK = 2;
	private static final int DAMAGE_DODGE = 0;
}
