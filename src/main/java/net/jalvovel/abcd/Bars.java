/*
 * Registers and resolves texture keys for the health and focus bars of both players. load maps one
 * frame key per bar and nine segment keys per bar (bot, mid, top, each full, blink or empty) to
 * images, and unload removes the same keys. texture turns a path containing "health[" or "focus["
 * into one segment's key, picking player one when the path contains "p1" and player two otherwise.
 * Other paths ending in a bar name get the frame key, and any other path gives -1.
 */
package net.jalvovel.abcd;

import net.jalvovel.abcd.util.GUITextures;

public final class Bars {

	public static void unload(GUITextures textures) {
		String[] bars = { "health", "focus" };
		String[] shapes = { "bot", "mid", "top" };
		String[] state = { "full", "blink", "empty" };

		for (String bar : bars) {
			textures.unset("/bars/" + bar);

			for (String shape : shapes)
				for (String s : state)
					textures.unset("/bars/" + bar + "/" + shape + "/" + s);
		}
	}

	public static void load(GUITextures textures) {
		String[] bars = { "health", "focus" };
		String[] shapes = { "bot", "mid", "top" };
		String[] state = { "full", "blink", "empty" };

		for (String bar : bars) {
			textures.set("/bars/" + bar, "img/common/" + bar + "/0.png");

			for (String shape : shapes)
				for (int i = 0; i < state.length; i++) {
					String s = state[i];
					// The position of the state in the array is the file number: full is 0.png,
					// blink is 1.png and empty is 2.png.
					textures.set("/bars/" + bar + "/" + shape + "/" + s, "img/common/" + bar + "/" + shape + "/" + i + ".png");
				}

		}
	}

	public static int texture(GUITextures textures, String path, Game sim) {
		int index;

		if (path.contains("health[")) {

			// Only the second-to-last character is read, so segments run from 0 to 9, and a
			// non-digit there throws NumberFormatException.
			index = Integer.parseInt("" + path.charAt(path.length() - 2));

			Game.Player player = sim.getPlayer(path.contains("p1") ? 0 : 1);

			// Segment 0 uses the bottom cap, segment 9 the top cap, and segments 1 to 8 the middle
			// piece.
			String prefix = "/bars/health/" + (index == 0 ? "bot" : index == 9 ? "top" : "mid");

			// Segment i is full while the value is above i, so health 3 fills segments 0, 1 and 2.
			if (player.getHealth() > index)
				index = textures.get(prefix + "/full");
			else
				index = textures.get(prefix + "/empty");
		} else if (path.contains("focus[")) {
			index = Integer.parseInt("" + path.charAt(path.length() - 2));

			Game.Player player = sim.getPlayer(path.contains("p1") ? 0 : 1);

			String prefix = "/bars/focus/" + (index == 0 ? "bot" : index == 9 ? "top" : "mid");

			if (player.getFocus() > index)
				index = textures.get(prefix + "/full");
			else
				index = textures.get(prefix + "/empty");

		} else if (path.endsWith("health")) {
			index = textures.get("/bars/health");
		} else if (path.endsWith("focus")) {
			index = textures.get("/bars/focus");
		} else
			index = -1;

		return index;
	}

	public static int texture(GUITextures textures, String path, Game sim, float progress) {
		int index;

		if (path.contains("health[")) {

			index = Integer.parseInt("" + path.charAt(path.length() - 2));

			Game.Player player = sim.getPlayer(path.contains("p1") ? 0 : 1);

			String prefix = "/bars/health/" + (index == 0 ? "bot" : index == 9 ? "top" : "mid");

			String state = filling(index, player.getHealth(), player.getLastHealth(), progress);

			index = textures.get(prefix + "/" + state);
		} else if (path.contains("focus[")) {
			index = Integer.parseInt("" + path.charAt(path.length() - 2));

			Game.Player player = sim.getPlayer(path.contains("p1") ? 0 : 1);

			String prefix = "/bars/focus/" + (index == 0 ? "bot" : index == 9 ? "top" : "mid");

			String state = filling(index, player.getFocus(), player.getLastFocus(), progress);

			index = textures.get(prefix + "/" + state);
		} else if (path.endsWith("health")) {
			index = textures.get("/bars/health");
		} else if (path.endsWith("focus")) {
			index = textures.get("/bars/focus");
		} else
			index = -1;

		return index;
	}

	/**
	 * Blends from last toward current by progress and rounds; segments below that value are full.
	 * A segment that is not full blinks when it lies below last while the value falls, or below
	 * current while it rises. For last 7, current 4 and progress 0.5: round(5.5) is 6, so segments
	 * 0 to 5 are full, 6 blinks and 7 upward are empty.
	 */
	private static String filling(int index, int current, int last, float progress) {
		String result;

		if (current <= last) {
			if (Math.round(current * progress + last * (1.0F - progress)) > index)
				result = "full";
			else
				result = last > index ? "blink" : "empty";
		} else {
			if (Math.round(current * progress + last * (1.0F - progress)) > index)
				result = "full";
			else
				result = current > index ? "blink" : "empty";
		}

		return result;
	}

	private Bars() {}
}
