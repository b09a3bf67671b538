/*
 * Device: a stand-in for the phone that Robolectric does not have. It is not part of the game.
 * Robolectric hosts the activities, but runs no GL thread for a GLSurfaceView and has no
 * touchscreen, so this class does the host's part: it starts GameActivity on a landscape screen,
 * drives the view's renderer about 60 times a second in real time, and plays a touch script from
 * the system property "touches" as MotionEvents in pixels. Robolectric's GL calls draw nothing,
 * and its MediaPlayer, SoundPool and WebView play and load nothing.
 *
 * Script commands, separated by ';' (X and Y are fractions of the screen, 0 0 at the top left):
 *   wait S                   S seconds of frames
 *   hold S X Y [X2 Y2]       one or two fingers down for S seconds, then lifted
 *   drag S X1 Y1 X2 Y2       one finger moved from one point to the other over S seconds
 *   pause S                  the activity paused for S seconds, then resumed with a new GL context
 *   restart                  the activity finished and GameActivity started anew on the same data
 */
package net.jalvovel.abcd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Device {

	private static final long FRAME = 1000000000L / 60;

	private ActivityController<GameActivity> controller;
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private long next;
	private Activity shown;

	/** Plays the script of the system property "touches" (the README's start command). */
	@Test
	public void touches() {
		start().play(System.getProperty("touches", "wait 5"));
	}

	/** Starts GameActivity on a 1920x1080 landscape screen, with its GL context created. */
	public static Device start() {
		ShadowLog.stream = System.out;
		// An hour: Robolectric's stand-in schedules each loop of a looping player twice, doubling
		// its events every loop, so the background music must not wrap around during a run.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-xhdpi");
		Device device = new Device();
		device.launch();
		return device;
	}

	public GameActivity activity() {
		return controller.get();
	}

	public ActivityController<GameActivity> controller() {
		return controller;
	}

	/** The last activity that the app started, or null. */
	public Activity shown() {
		return shown;
	}

	/** The running game, as the activity's renderer holds it. */
	public GameApplication application() {
		try {
			for (Field field : renderer.getClass().getDeclaredFields()) {
				if (GameApplication.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					return (GameApplication) field.get(renderer);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No GameApplication in " + renderer);
	}

	private void launch() {
		controller = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible();
		view = (GLSurfaceView) ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		surface();
		next = System.nanoTime();
	}

	private void surface() {
		// This runs on the test thread with null GL and EGL config, whereas Android's
		// GLSurfaceView calls the renderer on its own GL thread and passes both.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
	}

	public void play(String script) {
		for (String command : script.split(";")) {
			String[] words = command.trim().split("\\s+");
			float[] v = new float[words.length];
			for (int i = 1; i < words.length; i++) v[i] = Float.parseFloat(words[i]);
			switch (words[0]) {
				case "":
					break;
				case "wait":
					frames(v[1]);
					break;
				case "hold":
					hold(v[1], v[2], v[3], words.length > 5 ? new float[] { v[4], v[5] } : null);
					break;
				case "drag":
					drag(v[1], v[2], v[3], v[4], v[5]);
					break;
				case "pause":
					pause(v[1]);
					break;
				case "restart":
					controller.pause().stop().destroy();
					launch();
					break;
				default:
					throw new IllegalArgumentException("Unknown command: " + command);
			}
		}
	}

	/** Draws frames in real time for the given seconds. */
	public void frames(float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			frame();
		}
	}

	private void frame() {
		sleep(next - System.nanoTime());
		next = Math.max(next + FRAME, System.nanoTime());
		// Here the renderer gets null and is driven from this loop, whereas Android's
		// GLSurfaceView draws from its GL thread with a GL10.
		renderer.onDrawFrame(null);
		idle();
	}

	private static void sleep(long nanos) {
		try {
			if (nanos > 0) Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what the main looper has due, its clock kept with real time, and shows started activities. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(FRAME));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent != null) show(intent);
	}

	/** Launches an activity that the app started, and prints what its WebView loaded. */
	@SuppressWarnings("unchecked")
	private void show(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			shown = Robolectric.buildActivity(type, intent).setup().get();
			View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
			String url = content instanceof WebView ? shadowOf((WebView) content).getLastLoadedUrl() : null;
			System.out.println("Device: " + type.getSimpleName() + " shows " + url);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void pause(float seconds) {
		controller.pause();
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			sleep(FRAME);
			idle();
		}
		controller.resume();
		surface();
		next = System.nanoTime();
	}

	private void hold(float seconds, float x, float y, float[] second) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		if (second != null) touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, second[0], second[1]);
		frames(seconds);
		if (second != null) touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, second[0], second[1]);
		touch(down, MotionEvent.ACTION_UP, x, y);
		// A lifted finger is seen for a frame before the next touch.
		frame();
	}

	private void drag(float seconds, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		long start = System.nanoTime();
		float t = 0;
		while (t < 1) {
			frame();
			t = Math.min(1, (System.nanoTime() - start) / (seconds * 1e9f));
			touch(down, MotionEvent.ACTION_MOVE, x1 + t * (x2 - x1), y1 + t * (y2 - y1));
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	/** Sends one event with a pointer at each pair of screen fractions, ids 0, 1, ... */
	private void touch(long down, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i] * view.getWidth();
			coords[i].y = xy[2 * i + 1] * view.getHeight();
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// The event goes straight to the view, so unlike on a device the activity's
		// dispatchTouchEvent never sees it.
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
