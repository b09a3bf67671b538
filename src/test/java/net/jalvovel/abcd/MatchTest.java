/*
 * Plays whole matches through the device. setting stores a boolean option before title starts the
 * app, during plays frames while one screen lasts, and log from GameActivityTest counts the
 * events. The arcade test reads ScreenPlan's private phase, round and gui fields by reflection,
 * and target turns the arcade widget's centre into a point that a hold can aim at.
 */
package net.jalvovel.abcd;

import static net.jalvovel.abcd.GameActivityTest.log;
import static net.jalvovel.abcd.GameActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.jalvovel.mingui.Gui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Whole matches through the device: plan, sync, clash and result. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	private static void setting(String name) {
		// commit writes the option at once, so it is in place before title starts the app.
		RuntimeEnvironment.getApplication().getSharedPreferences("BoC.settings", 0).edit().putBoolean(name, true).commit();
	}

	/** Plays frames while the screen is of the given type, for at most the given seconds. */
	private static void during(Device device, Class<?> screen, float seconds) {
		// Steps in half seconds and stops early once the screen is no longer of the given type.
		for (float t = 0; t < seconds && screen.isInstance(device.application().getScreen()); t += 0.5F)
			device.frames(0.5F);
	}

	@Test
	public void twoPeoplePlayToTheResultAndARematch() {
		// Quick mode shortens the match, so six rounds are enough to reach the result screen.
		setting("quick");
		Device device = title();
		device.play("hold 1.5 0.5 0.5");
		for (int round = 0; round < 6 && !(device.application().getScreen() instanceof ScreenResult); round++) {
			// Each round is a plan hold for each player, with waits between them, and then a hold
			// at two points at once that must open the clash.
			device.play("hold 2.2 0.25 0.75; wait 1.2; hold 2.2 0.25 0.75; wait 1.2; hold 1.3 0.25 0.81 0.75 0.81");
			assertTrue(device.application().getScreen() instanceof ScreenClash);
			during(device, ScreenClash.class, 40);
		}
		assertTrue(device.application().getScreen() instanceof ScreenResult);
		Game game = device.application().getSimulation();
		// The result screen only counts if one player's health has reached 0.
		assertTrue(game.getPlayer(0).getHealth() == 0 || game.getPlayer(1).getHealth() == 0);
		assertTrue(Collections.frequency(log(), "attack") >= 4);
		assertTrue(ShadowLog.getLogsForTag("ABCD").stream().anyMatch(item -> item.msg.startsWith("FIGHT_")));

		// After the rematch, the same Game object holds both players back at 10 health.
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
		// Both plan holds hit the same point, and the two "ai" log lines show that each player was
		// handed to the computer.
		assertEquals(2, Collections.frequency(log(), "ai"));
		assertTrue(log().contains("sync"));
		// Up to 80 half-second steps are allowed for the second sync, unless the match reaches its
		// result first.
		for (int i = 0; i < 80 && Collections.frequency(log(), "sync") < 2 && !(device.application().getScreen() instanceof ScreenResult); i++)
			device.frames(0.5F);
		assertTrue(Collections.frequency(log(), "sync") >= 2 || device.application().getScreen() instanceof ScreenResult);
		assertTrue(device.application().getSimulation().getPlayer(0).isAI());
		assertTrue(device.application().getSimulation().getPlayer(1).isAI());
	}

	private static Object field(ScreenPlan plan, String name) throws ReflectiveOperationException {
		Field field = ScreenPlan.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(plan);
	}

	/** The centre of the plan screen's arcade target, as fractions of the screen (0 0 at the top left). */
	private static String target(ScreenPlan plan) throws ReflectiveOperationException {
		Gui gui = (Gui) field(plan, "gui");
		float[] layout = new float[4];
		float[] bounds = new float[4];
		gui.bounds(layout);
		gui.widget("/comic/arcade").bounds(bounds);
		// pointBounds is private; it rewrites the bounds array in place before the centre is
		// taken.
		Method point = ScreenPlan.class.getDeclaredMethod("pointBounds", float[].class);
		point.setAccessible(true);
		point.invoke(plan, (Object) bounds);
		// (1 + c / extent) / 2 maps a centre c in the range -extent..extent onto 0..1, and y uses
		// 1 - so that it grows downward; a centre at 0 0 becomes 0.5 0.5.
		return (1 + (bounds[0] + bounds[2]) / 2 / layout[2]) / 2 + " " + (1 - (bounds[1] + bounds[3]) / 2 / layout[3]) / 2;
	}

	@Test
	public void theArcadeMinigamePlaysTenRoundsAndItsHitsSetThePlayersArcadeValue() throws ReflectiveOperationException {
		setting("arcade");
		Device device = title();
		device.play("hold 1.5 0.5 0.5; hold 2.2 0.25 0.75");
		ScreenPlan plan = (ScreenPlan) device.application().getScreen();
		// Every round but the first is hit.
		Set<Object> rounds = new HashSet<>();
		// Steps in frames of 0.02 s, at most 3000 of them, until the arcade result for player 0 is
		// logged.
		for (int i = 0; i < 3000 && log().stream().noneMatch(msg -> msg.startsWith("Arcade[0]")); i++) {
			// rounds.add is true only the first time a round is seen, so each round gets at most
			// one hit, and the size check leaves the first round unhit.
			if ("ARCADE_PLAY".equals(field(plan, "phase").toString()) && rounds.add(field(plan, "round")) && rounds.size() > 1)
				device.play("hold 0.1 " + target(plan));
			else
				device.frames(0.02F);
		}
		assertEquals(10, rounds.size());
		// Nine hits in ten rounds give an arcade value of 0.9.
		assertTrue(log().contains("Arcade[0] = 0.9"));
		// The arcade value, not the full focus, now decides: the attack is no longer certain.
		assertFalse(device.application().getSimulation().getPlayer(0).isCertain());
	}
}
