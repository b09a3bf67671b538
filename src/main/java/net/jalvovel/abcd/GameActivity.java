/*
 * Hosts the game in a full-screen OpenGL ES 2 surface. onCreate builds an application object that
 * owns the screen, simulation and resources, applies saved quick, arcade and volume settings, and
 * routes touches to the current screen. The renderer starts a loading screen on the first surface,
 * recovers resources when the context is recreated, and updates the screen each frame with elapsed
 * seconds. Looping background music is made by a background task and follows the activity
 * lifecycle.
 */
package net.jalvovel.abcd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.jalvovel.abcd.util.AssetLoader;
import net.jalvovel.games.Screen;

public class GameActivity extends Activity {

	private GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The view must exist before the application object is built, because that object's
		// initializer installs the touch listener on it.
		view = new GLSurfaceView(this);

		final SharedPreferences preferences = getSharedPreferences("BoC.settings", MODE_PRIVATE);

		final DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Both reported dimensions must be within 720 by 1280, in the orientation the display
		// reports; the flag goes to the asset loader.
		final boolean quarterRes = metrics.heightPixels <= 720 && metrics.widthPixels <= 1280;

		if (quarterRes) Log.d("ABcD", "Downscaling images by 2x (" + metrics.widthPixels + "x" + metrics.heightPixels + ")");

		final GameApplication app = new GameApplication() {
			public Game getSimulation() {
				return simulation;
			}

			public Screen getScreen() {
				return screen;
			}

			public void setScreen(Screen screen) {
				// Temporary resources are cleared on every screen change, before the new screen is
				// stored.
				resources.clearTemporary();
				this.screen = screen;
			}

			public GameResources getResources() {
				return resources;
			}

			@Override
			public void showVideo(String videoID) {
				// videoID is ignored, so every call opens WebActivity on the same fixed help page.
				Intent intent = new Intent(GameActivity.this, WebActivity.class);
				intent.putExtra("url", "http://docs.example/help.html");
				startActivity(intent);
			}

			@Override
			public void load(GameSettings settings) {
				settings.setQuickMode(preferences.getBoolean("quick", false));
				settings.setVolume(preferences.getFloat("volume", 1.0F));
				settings.setArcadeMode(preferences.getBoolean("arcade", false));
			}

			@Override
			public void save(GameSettings settings) {
				simulation.setQuickMode(settings.isQuickMode());
				simulation.setArcadeMode(settings.isArcadeMode());

				// mediaPlayer stays null until the background task delivers it, so until then the
				// volume is only saved.
				if (mediaPlayer != null) {
					float volume = settings.getVolume();
					mediaPlayer.setVolume(volume, volume);
					resources.getResourcesAudio().setVolume(volume);
				}

				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("quick", settings.isQuickMode());
				editor.putFloat("volume", settings.getVolume());
				editor.putBoolean("arcade", settings.isArcadeMode());
				editor.apply();
			}

			private Screen screen;

			private Game simulation = new Game();

			private GameResources resources = new GameResources(new AssetLoader(GameActivity.this.getAssets(), quarterRes), GameActivity.this, preferences.getFloat("volume", 1.0F));

			{

				// The simulation starts with the saved modes without a call to save.
				simulation.setQuickMode(preferences.getBoolean("quick", false));
				simulation.setArcadeMode(preferences.getBoolean("arcade", false));

				GameActivity.this.view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {

						if (screen == null) {
							return false;
						}

						switch (event.getActionMasked()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:
								int index;
								int id;
								float x;
								float y;

								index = event.getActionIndex();
								id = event.getPointerId(index);
								// Coordinates become fractions of the view size, and y is flipped
								// so that 0 is the bottom edge: a touch at 25% width and 10% from
								// the top arrives as (0.25, 0.9).
								x = event.getX(index) / view.getWidth();
								y = event.getY(index) / view.getHeight();

								screen.pointerDown(id, x, 1.0F - y);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
								index = event.getActionIndex();
								id = event.getPointerId(index);
								x = event.getX(index) / view.getWidth();
								y = event.getY(index) / view.getHeight();

								screen.pointerUp(id, x, 1.0F - y);
								break;
							case MotionEvent.ACTION_MOVE:

								// Move events carry every active pointer, so each one is reported,
								// not only the pointer at the action index.
								int n = event.getPointerCount();
								for (index = 0; index < n; ++index) {
									id = event.getPointerId(index);
									x = event.getX(index) / view.getWidth();
									y = event.getY(index) / view.getHeight();

									screen.pointerMove(id, x, 1.0F - y);
								}

								break;
						}

						// Returning true claims the gesture so that later move and up events
						// arrive; with no screen, returning false declines it.
						return true;
					}

				});

			}
		};

		view.setEGLContextClientVersion(2);
		view.setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
				Log.d("ABcD", "GL-CONTEXT (re-)created!!!");

				// A repeat call means the GL context was rebuilt, so resources are recovered and
				// the full-screen flags are reapplied on the UI thread.
				if (launched) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fullscreen();
						}
					});
					app.getResources().recover();
				} else {
					// The clock starts here so the first frame's delta is not measured from zero.
					time = System.nanoTime();

					app.setScreen(new ScreenLoading(app));
					launched = true;
				}
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {}

			@Override
			public void onDrawFrame(GL10 gl) {
				final long now = System.nanoTime();
				Screen screen = app.getScreen();

				// Nanosecond differences times 1e-9 give seconds: 16,666,667 ns is about 0.0167 s.
				if (screen != null) screen.update((float) ((now - time) * 1.0E-9), view.getWidth(), view.getHeight());

				time = now;
			}

			private long time = 0;

			private boolean launched = false;
		});

		view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		setContentView(view);

		fullscreen();

		// Created here so that onResume, which follows onCreate, always finds a task to run or
		// replace.
		backgroundSound = new BackgroundSound(preferences.getFloat("volume", 1.0F));
	}

	private void fullscreen() {
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

		// Flags are ORed into the current visibility so existing ones stay; below KitKat only the
		// low-profile flag is added.
		uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	private MediaPlayer mediaPlayer;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	private BackgroundSound backgroundSound;

	@Override
	protected void onPause() {
		Log.d("ABcD", "pause");

		super.onPause();

		// A player that is still being made is released by the cancelled task; the next resume
		// makes another.
		backgroundSound.cancel(true);

		if (mediaPlayer != null) mediaPlayer.pause();
		// Pausing the view also pauses its render thread, so onDrawFrame stops until onResume.
		view.onPause();
	}

	@Override
	protected void onResume() {
		Log.d("ABcD", "resume");

		super.onResume();

		// Music starts on a background thread the first time, and resumes from the existing player
		// after that. An AsyncTask runs only once, so a task that a pause cancelled is replaced.
		if (mediaPlayer != null) mediaPlayer.start();
		else {
			if (backgroundSound.getStatus() != AsyncTask.Status.PENDING) backgroundSound = new BackgroundSound(getSharedPreferences("BoC.settings", MODE_PRIVATE).getFloat("volume", 1.0F));
			backgroundSound.execute();
		}

		view.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mediaPlayer != null) mediaPlayer.release();
	}

	public final class BackgroundSound extends AsyncTask<Void, Void, MediaPlayer> {

		@Override
		protected MediaPlayer doInBackground(Void... params) {
			// Creating the player runs on the task's worker thread, off the UI thread.
			MediaPlayer player = MediaPlayer.create(GameActivity.this, R.raw.background);
			player.setLooping(true);
			player.setVolume(volume, volume);

			return player;
		}

		// Published on the UI thread when playback starts, so until then pause and volume changes
		// skip the player; a task that a pause cancelled releases it instead.
		@Override
		protected void onPostExecute(MediaPlayer player) {
			player.start();
			mediaPlayer = player;
		}

		@Override
		protected void onCancelled(MediaPlayer player) {
			if (player != null) player.release();
		}

		BackgroundSound(float volume) {
			this.volume = volume;
		}

		private final float volume;

	}

}
