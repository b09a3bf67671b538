/*
 * Maps a 0–1 progress to an index below length. For even lengths it takes the even floor and adds
 * one when the fractional part exceeds 0.4: length 4 at progress 0.4 gives 1.6, then 0, then 1.
 */
package net.jalvovel.abcd;

public final class Buttons {

	public static int selectionPick(float progress, int length) {

		int index;

		if (progress <= 0.0F)
			index = 0;
		else if (progress >= 1.0F)
			index = length - 1;
		else {
			if (length % 2 != 0)
				index = (int) Math.floor(length * progress);
			else {
				float fraction = length * progress;

				fraction %= 1.0F;

				index = (int) Math.floor(length * progress);

				if (index % 2 == 1) --index;

				if (fraction > 0.4F) ++index;
			}
		}

		return index;
	}

	private Buttons() {}

}
