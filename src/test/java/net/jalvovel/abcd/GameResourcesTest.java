/*
 * Exercises GameResources loading on the real assets. loadCore, loadGame and the temporary load
 * and loadAsync each return a Progress, which finish polls until it is done. The tests check that
 * core resources exist after loadCore while title layouts arrive only with loadGame. They also
 * check that temporary resources vanish on clearTemporary while permanent ones of the same name
 * take precedence, and that GUI textures for images not yet loaded stay 0 until update.
 */
package net.jalvovel.abcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.jalvovel.abcd.util.AssetLoader;

@RunWith(RobolectricTestRunner.class)
public class GameResourcesTest {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * false is the downScale flag, as AssetLoaderTest shows, so images keep their full size.
	 */
	private final GameResources resources = new GameResources(new AssetLoader(context.getAssets(), false), context, 1);

	private static void finish(GameResources.Progress progress) throws InterruptedException {
		// Polls at most 1000 times with 5 ms sleeps, about five seconds, which leaves time for
		// asynchronous loads to finish.
		for (int i = 0; i < 1000 && !progress.update(); i++)
			Thread.sleep(5);
	}

	@Test
	public void loadCoreBuildsTheProgramAndLoadGameParsesLayoutsAsGuis() throws InterruptedException {
		finish(resources.loadCore());
		assertNotNull(resources.getText("glsl/game.frag"));
		assertNotNull(resources.getLayout("json/loading.layout.json"));
		assertNotNull(resources.getImage("img/loading/background.jpg"));
		assertNotNull(resources.getResourcesGL().getProgramGame());
		// The title layout belongs to loadGame, so after loadCore alone it is still absent.
		assertNull(resources.getLayout("json/title.layout.json"));

		finish(resources.loadGame());
		assertNotNull(resources.getLayout("json/result.layout.json").widget("/quit-button"));
		assertNotNull(resources.getImage("img/clash/coin/dodge/5.png"));
		// A resource of another kind is not handed out.
		assertNull(resources.getText("img/title/logo.png"));
		assertNull(resources.getImage("json/title.layout.json"));
	}

	@Test
	public void temporaryResourcesAreClearedAndHiddenByPermanentOnes() throws InterruptedException {
		finish(resources.load("img/plan/0/attack.png", "json/title.layout.json"));
		assertNotNull(resources.getImage("img/plan/0/attack.png"));
		assertNotNull(resources.getLayout("json/title.layout.json").widget("/play-button"));
		finish(resources.loadAsync("img/plan/1/block.png"));
		assertNotNull(resources.getImage("img/plan/1/block.png"));

		finish(resources.loadCore());
		finish(resources.loadGame());
		final Object permanent = resources.getLayout("json/title.layout.json");
		// Loading the same name again as a temporary resource must leave the permanent layout in
		// place.
		finish(resources.load("json/title.layout.json"));
		assertSame(permanent, resources.getLayout("json/title.layout.json"));

		// clearTemporary drops the images from load and from loadAsync alike, but keeps what
		// loadGame loaded.
		resources.clearTemporary();
		assertNull(resources.getImage("img/plan/0/attack.png"));
		assertNull(resources.getImage("img/plan/1/block.png"));
		assertSame(permanent, resources.getLayout("json/title.layout.json"));
	}

	@Test
	public void guiTexturesOfImagesNotLoadedYetArriveOnUpdate() throws InterruptedException {
		finish(resources.loadCore());
		resources.getGUITextures().set("/background", "img/loading/background.jpg");
		// The background image came with loadCore, so its texture id is set at once.
		assertNotEquals(0, resources.getGUITextures().get("/background"));

		resources.getGUITextures().set("/plan/comic", "img/plan/1/neutral.png");
		// This image is not loaded yet, so its id stays 0 until update loads it and assigns the
		// texture.
		assertEquals(0, resources.getGUITextures().get("/plan/comic"));
		resources.update();
		assertNotEquals(0, resources.getGUITextures().get("/plan/comic"));
		assertNotNull(resources.getImage("img/plan/1/neutral.png"));
	}
}
