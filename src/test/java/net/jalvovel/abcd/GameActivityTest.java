/*
 * Drives the whole app through a simulated device. title starts the app and plays frames until the
 * title screen shows, and play runs scripts of holds, waits, pauses and restarts. Each test then
 * checks the current screen, the app's log lines, which log collects in order, and the
 * MediaPlayer, read by reflection from the activity. The last test swaps the AsyncTask executor
 * for a list, so it can pause the activity before the music player is made and again while it is
 * being made.
 */
package net.jalvovel.abcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start, the title, options, help, and pause and resume, played through the device. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	static List<String> log() {
		return ShadowLog.getLogsForTag("ABcD").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** Starts the game and plays frames until the loading screen hands over to the title. */
	static Device title() {
		Device device = Device.start();
		// Up to 60 half-second steps, 30 seconds of play, are allowed for loading before the
		// assertion below fails.
		for (int i = 0; i < 60 && !(device.application().getScreen() instanceof ScreenTitle); i++)
			device.frames(0.5F);
		assertTrue(device.application().getScreen() instanceof ScreenTitle);
		return device;
	}

	private static MediaPlayer music(Device device) throws ReflectiveOperationException {
		// mediaPlayer is private to GameActivity, so it is read by reflection; it stays null until
		// the music has been made.
		Field field = GameActivity.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(device.activity());
	}

	@Test
	public void startsLoadsEveryAssetAndPlaysFromTheTitle() {
		Device device = title();
		GameResources resources = device.application().getResources();
		// This line is logged each time a GL context is made; it appears again after every pause
		// and resume.
		assertTrue(log().contains("GL-CONTEXT (re-)created!!!"));
		assertNotNull(resources.getResourcesGL().getProgramGame());
		assertNotNull(resources.getLayout("json/result.layout.json"));
		assertNotNull(resources.getImage("img/result/quit/1.png"));

		device.play("hold 1.5 0.5 0.5");
		assertTrue(log().contains("play"));
		assertTrue(device.application().getScreen() instanceof ScreenPlan);
	}

	@Test
	public void titleOpensOptionsAndBackReturns() {
		Device device = title();
		device.play("hold 0.6 0.5 0.675; hold 1.5 0.5 0.675");
		assertTrue(device.application().getScreen() instanceof ScreenOptions);
		device.play("hold 1.5 0.5 0.85");
		// The log must hold exactly these lines in this order: the activity's resume, the context
		// creation, then the two screen changes.
		assertEquals(List.of("resume", "GL-CONTEXT (re-)created!!!", "options", "title"), log());
		assertTrue(device.application().getScreen() instanceof ScreenTitle);
	}

	@Test
	public void optionsAreSavedAppliedAndFoundAgainAfterARestart() throws ReflectiveOperationException {
		Device device = title();
		// Quick, the arcade toggle, the slider at a quarter.
		device.play("hold 1.5 0.5 0.675; wait 0.3; hold 0.2 0.35 0.25; hold 0.2 0.65 0.65; hold 0.2 0.552 0.45; wait 0.2");
		Game game = device.application().getSimulation();
		GameResourcesAudio audio = device.application().getResources().getResourcesAudio();
		assertTrue(game.isQuickMode());
		assertTrue(game.isArcadeMode());
		float volume = audio.getVolume();
		// The slider at a quarter gives a volume of about 0.25, within 0.02, and the music
		// player's left channel receives the same value.
		assertEquals(0.25F, volume, 0.02F);
		assertEquals(volume, shadowOf(music(device)).getLeftVolume(), 0);

		// The same point is tapped twice: the first tap flips the volume's sign and keeps its
		// level, and the second tap restores it.
		device.play("hold 0.2 0.35 0.45; wait 0.2");
		assertEquals(-volume, audio.getVolume(), 0);
		device.play("hold 0.2 0.35 0.45; wait 0.2");
		assertEquals(volume, audio.getVolume(), 0);

		// After the restart the game and the audio are fetched again from the application, so the
		// values come from the stored settings.
		device.play("restart; wait 1");
		game = device.application().getSimulation();
		assertTrue(game.isQuickMode());
		assertTrue(game.isArcadeMode());
		assertEquals(volume, device.application().getResources().getResourcesAudio().getVolume(), 0);
		assertEquals(volume, shadowOf(music(device)).getLeftVolume(), 0);

		// The options screen starts from the saved settings: a tap turns quick mode off.
		device.play("wait 3; hold 1.5 0.5 0.675; wait 0.3; hold 0.2 0.65 0.25; wait 0.2");
		assertFalse(game.isQuickMode());
		assertTrue(game.isArcadeMode());
	}

	@Test
	public void helpShowsTheHelpPageWhileTheTitleStays() {
		Device device = title();
		// The help button opens WebActivity on top of the game, and the game's own screen stays
		// the title.
		device.play("hold 1.05 0.5 0.85; wait 0.2");
		assertTrue(log().contains("help"));
		assertTrue(device.shown() instanceof WebActivity);
		WebView page = (WebView) ((ViewGroup) device.shown().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://docs.example/help.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(device.application().getScreen() instanceof ScreenTitle);
	}

	@Test
	public void afterAPauseTheMusicPlaysTexturesAreRebuiltAndButtonsStillFire() throws ReflectiveOperationException {
		Device device = title();
		// This is the texture id before the pause; the id after the context is made again must
		// differ, which shows the GUI textures were rebuilt.
		int play = device.application().getResources().getGUITextures().get("/title/play");
		device.play("hold 0.5 0.5 0.5; pause 1");
		assertEquals(List.of("resume", "GL-CONTEXT (re-)created!!!", "pause", "resume", "GL-CONTEXT (re-)created!!!"), log());
		assertTrue(music(device).isPlaying());
		assertNotEquals(play, device.application().getResources().getGUITextures().get("/title/play"));

		device.play("hold 1.5 0.5 0.5");
		assertTrue(log().contains("play"));
		assertTrue(device.application().getScreen() instanceof ScreenPlan);
	}

	/** Runs the queued background tasks on this thread, then what they hand to the main thread. */
	private static void run(List<Runnable> tasks) {
		// An index loop is used because it tolerates tasks that are added to the list while the
		// loop runs.
		for (int i = 0; i < tasks.size(); i++)
			tasks.get(i).run();
		tasks.clear();
		// A pause that cancels a running task interrupts the thread that runs it.
		Thread.interrupted();
		// Idling the main looper runs the results that the tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPauseBeforeTheMusicIsMadeKeepsItSilentUntilTheResume() throws ReflectiveOperationException {
		List<Runnable> tasks = new ArrayList<>();
		// Background tasks are collected instead of executed, so the test decides when they run.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Device device = Device.start();
		// Paused and resumed before the task that makes the music has run.
		device.play("pause 0.1");
		// Paused while the player is being made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> device.controller().pause());
		// The listener pauses the activity while the player is being made, so after these tasks no
		// player may be kept.
		run(tasks);
		assertNull(music(device));

		ShadowMediaPlayer.setCreateListener(null);
		// With the listener removed, the resume followed by a run of the queued tasks must leave
		// the music playing.
		device.controller().resume();
		run(tasks);
		assertTrue(music(device).isPlaying());
	}
}
