package net.jalvovel.abcd;

import static net.jalvovel.abcd.GameActivityTest.log;
import static net.jalvovel.abcd.GameActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Whole matches through the device: plan, sync, clash and result. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	private static void setting(String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("BoC.settings", 0).edit().putBoolean(name, true).commit();
	}

	/** Plays frames while the screen is of the given type, for at most the given seconds. */
	private static void during(Device device, Class<?> screen, float seconds) {
		for (float t = 0; t < seconds && screen.isInstance(device.application().getScreen()); t += 0.5F)
			device.frames(0.5F);
	}

	@Test
	public void twoPeoplePlayToTheResultAndARematch() {
		setting("quick");
		Device device = title();
		device.play("hold 1.5 0.5 0.5");
		for (int round = 0; round < 6 && !(device.application().getScreen() instanceof ScreenResult); round++) {
			device.play("hold 2.2 0.25 0.75; wait 1.2; hold 2.2 0.25 0.75; wait 1.2; hold 1.3 0.25 0.81 0.75 0.81");
			assertTrue(device.application().getScreen() instanceof ScreenClash);
			during(device, ScreenClash.class, 40);
		}
		assertTrue(device.application().getScreen() instanceof ScreenResult);
		Game game = device.application().getSimulation();
		assertTrue(game.getPlayer(0).getHealth() == 0 || game.getPlayer(1).getHealth() == 0);
		assertTrue(Collections.frequency(log(), "attack") >= 4);
		assertTrue(ShadowLog.getLogsForTag("ABCD").stream().anyMatch(item -> item.msg.startsWith("FIGHT_")));

		device.play("wait 3.2; hold 1.3 0.35 0.875");
		assertTrue(log().contains("rematch"));
		assertTrue(device.application().getScreen() instanceof ScreenPlan);
		assertEquals(10, game.getPlayer(0).getHealth());
		assertEquals(10, game.getPlayer(1).getHealth());
	}

	@Test
	public void twoComputersPressSyncAndPlayOnByThemselves() {
		Device device = title();
		device.play("hold 1.5 0.5 0.5; hold 2.2 0.625 0.91; wait 1.2; hold 2.2 0.625 0.91; wait 1.5");
		assertEquals(2, Collections.frequency(log(), "ai"));
		assertTrue(log().contains("sync"));
		for (int i = 0; i < 80 && Collections.frequency(log(), "sync") < 2 && !(device.application().getScreen() instanceof ScreenResult); i++)
			device.frames(0.5F);
		assertTrue(Collections.frequency(log(), "sync") >= 2 || device.application().getScreen() instanceof ScreenResult);
		assertTrue(device.application().getSimulation().getPlayer(0).isAI());
		assertTrue(device.application().getSimulation().getPlayer(1).isAI());
	}

	@Test
	public void theArcadeMinigameSetsThePlayersArcadeValue() {
		setting("arcade");
		Device device = title();
		// Attack, then a finger on the first target, at the comic's lower left corner.
		device.play("hold 1.5 0.5 0.5; hold 2.2 0.25 0.75; hold 2.5 0.431 0.4725");
		for (int i = 0; i < 80 && log().stream().noneMatch(msg -> msg.startsWith("Arcade[0]")); i++)
			device.frames(0.5F);
		String arcade = log().stream().filter(msg -> msg.startsWith("Arcade[0] = ")).findFirst().get();
		float value = Float.parseFloat(arcade.substring("Arcade[0] = ".length()));
		assertTrue(arcade, value >= 0.1F && value < 1);
		// The arcade value, not the full focus, now decides: the attack is no longer certain.
		assertFalse(device.application().getSimulation().getPlayer(0).isCertain());
	}
}
