/*
 * Times the two coin-toss outcomes. Progress times duration gives the elapsed time p, and the coin
 * cycles six frames per unit until result(). It then rests on frame 3 for failure or frame 0 for
 * success, while alpha rises as p over result and then holds at 1.
 */
package net.jalvovel.abcd;

public enum Coin {

	FAILURE {

		@Override
		public int frame(float progress) {
			float p = duration() * progress;

			return p >= result() ? 3 : Math.round(6.0F * p) % 6;
		}

		@Override
		public float alpha(float progress) {
			float r = result();
			float p = progress * duration();

			return p >= r ? 1.0F : p / r;
		}

		@Override
		public float duration() {
			return 4.0F;
		}

		public float result() {
			return 2.5F;
		}

	},

	SUCCESS {

		@Override
		public int frame(float progress) {
			float p = duration() * progress;

			return p >= result() ? 0 : Math.round(6.0F * p) % 6;
		}

		@Override
		public float alpha(float progress) {

			float r = result();
			float p = progress * duration();

			return p >= r ? 1.0F : p / r;
		}

		@Override
		public float duration() {
			return 3.5F;
		}

		public float result() {
			return 2.0F;
		}

	};

	public static Coin from(boolean success) {
		return success ? SUCCESS : FAILURE;
	}

	public abstract int frame(float progress);

	public abstract float alpha(float progress);

	public abstract float duration();

}
