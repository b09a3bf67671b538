/*
 * Checks how Bars turns a widget path into a bar texture id from both players' health and focus,
 * both at rest and part-way through the fight animation, and that unload releases the textures.
 * Each test starts from the round played in fight, so the values are known, and compares against
 * the ids GUITextures gives for the /bars/ segment names.
 */
package net.jalvovel.abcd;

import static net.jalvovel.abcd.Game.Action.ATTACK;
import static net.jalvovel.abcd.Game.Action.BLOCK;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalvovel.abcd.util.GUITextures;

@RunWith(RobolectricTestRunner.class)
public class BarsTest {

	/**
	 * The texture source returns an 8x8 bitmap for any non-null name, so every texture Bars loads
	 * gets an id without real images.
	 */
	private final GUITextures textures = new GUITextures((name, query) -> query.bitmap(name == null ? null : Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	private final Game game = new Game();

	@Before
	public void fight() {
		Bars.load(textures);
		game.getPlayer(0).setAction(ATTACK);
		game.getPlayer(1).setAction(BLOCK);
		game.tossCoin();
		game.simulate();
		// Player 1: health 10, focus 8. Player 2: health 8, focus 10.
	}

	private int bar(String segment) {
		return textures.get("/bars/" + segment);
	}

	@Test
	public void segmentsAreFullBelowTheValueAndEmptyFromIt() {
		// Player 1 has focus 8, so segment 7 lies below the value and is full, while segments 8
		// and up are empty; index 9 uses the top piece, index 0 the bottom piece and the others
		// the middle piece.
		assertEquals(bar("focus/mid/full"), Bars.texture(textures, "/p1-focus/focus[7]", game));
		assertEquals(bar("focus/mid/empty"), Bars.texture(textures, "/p1-focus/focus[8]", game));
		assertEquals(bar("focus/top/empty"), Bars.texture(textures, "/p1-focus/focus[9]", game));
		assertEquals(bar("health/top/full"), Bars.texture(textures, "/p1-health/health[9]", game));
		assertEquals(bar("health/bot/full"), Bars.texture(textures, "/p2-health/health[0]", game));
		assertEquals(bar("health/mid/empty"), Bars.texture(textures, "/p2-health/health[8]", game));
		// A bar's own path without an index gives its frame, and a path that is not a bar gives
		// -1.
		assertEquals(bar("health"), Bars.texture(textures, "/p2-health", game));
		assertEquals(bar("focus"), Bars.texture(textures, "/p1-focus", game));
		assertEquals(-1, Bars.texture(textures, "/background", game));
	}

	@Test
	public void segmentsBetweenTheOldAndNewValuesBlinkWhileTheFightAnimates() {
		// Falling health, 10 to 8: full at the start, blinking once passed.
		assertEquals(bar("health/mid/full"), Bars.texture(textures, "/p2-health/health[8]", game, 0));
		assertEquals(bar("health/mid/full"), Bars.texture(textures, "/p2-health/health[8]", game, 0.4F));
		// At 0.4 of the animation segment 8 still reads full, and by 0.8 it blinks.
		assertEquals(bar("health/mid/blink"), Bars.texture(textures, "/p2-health/health[8]", game, 0.8F));
		assertEquals(bar("health/top/blink"), Bars.texture(textures, "/p2-health/health[9]", game, 1));
		// Segment 7 lies below both the old and the new health value, so it stays full even at the
		// end.
		assertEquals(bar("health/mid/full"), Bars.texture(textures, "/p2-health/health[7]", game, 1));

		// Rising focus, 8 to 10: blinking until reached, then full; frames stay frames.
		game.getPlayer(0).setAction(BLOCK);
		// A second round of BLOCK against BLOCK raises player 1's focus from 8 to 10, which gives
		// a rising bar to check.
		game.tossCoin();
		game.simulate();
		assertEquals(bar("focus/top/blink"), Bars.texture(textures, "/p1-focus/focus[9]", game, 0));
		assertEquals(bar("focus/top/full"), Bars.texture(textures, "/p1-focus/focus[9]", game, 1));
		assertEquals(bar("focus"), Bars.texture(textures, "/p1-focus", game, 0.5F));
	}

	@Test
	public void unloadFreesEveryBarTexture() {
		// After unload, each bar name resolves to 0, the id GUITextures also reports for an image
		// that is not loaded.
		Bars.unload(textures);
		assertEquals(0, bar("health"));
		assertEquals(0, bar("focus/bot/blink"));
		assertEquals(0, bar("health/top/empty"));
	}
}
