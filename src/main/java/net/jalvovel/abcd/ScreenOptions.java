/*
 * Runs the options screen, which lets the player switch quick and arcade mode on or off, set the
 * volume and return to the title screen. initialize copies saved settings into the quick, volume
 * and arcade fields and binds texture keys for the layout's widgets. update turns pointer releases
 * and slider drags into changes in those fields, and each change is saved at once through
 * updateSettings. Holding the back button fills a one-second timer; when it is full, the screen
 * switches to the title. render scales the layout to the screen's aspect ratio and draws each
 * named widget as a textured sprite, and dispose unsets the option texture keys.
 */
package net.jalvovel.abcd;

import static android.opengl.GLES20.*;
import static net.jalvovel.abcd.util.GLUtils.checkGlError;

import android.opengl.Matrix;
import android.util.Log;

import net.jalvovel.abcd.util.GUITextures;
import net.jalvovel.mingui.Gui;

public class ScreenOptions extends GameScreen {
	
	private final GameSettings settings;
	
	private GameResourcesGL.GLProgramGame program;
	private GameResourcesGL.GLSprite sprite;

	private final float[] transform = new float[16];
	private final float[] transform_projection = new float[16];
	private final float[] transform_view = new float[16];
	
	private double time;
	
	/**
	 * Time in seconds that the back button has been held, from 0 to 1; any positive value also
	 * makes render show the back selection frame.
	 */
	private final float[] times = new float[1];
	
	private Gui gui;
	
	private boolean    arcade  = false;
	private boolean    quick   = false;
	private float      volume  = 0.5f;
	
	/**
	 * Down state of each pointer from the previous update, so a release shows up as down now being
	 * false while this entry is still true.
	 */
	private boolean[]  pointerStates;

	public ScreenOptions(GameApplication application) {
		super(application, 1);
		
		this.settings = new GameSettings();
		this.times[0] = 0.0f;
		this.pointerStates = new boolean[pointers()];

		if (application==null) throw new NullPointerException();
	}
	
	@Override
	protected boolean initialize() {
		
		// The saved volume can be negative, meaning muted with the level kept; the fields start as
		// copies of these values.
		application.load(this.settings);
		quick  = settings.isQuickMode();
		volume = settings.getVolume();
		arcade = settings.isArcadeMode();
		
		final GameResources resources = application.getResources();
		
		gui = resources.getLayout("json/options.layout.json");
		
		{
			final GUITextures textures = resources.getGUITextures();
			
			textures.set("/background", "img/common/background.jpg");
		
			textures.set("/options/quick/toggle", "img/options/toggle/0.png");
	
			textures.set("/options/volume/slider/background", "img/options/slider/0.png");
			textures.set("/options/volume/slider/handle", "img/options/slider/1.png");
	
			textures.set("/options/arcade/toggle", "img/options/toggle/0.png");
	
			textures.set("/options/quick/button",  "img/options/quick.png");
			textures.set("/options/volume/button", "img/options/sound.png");
			textures.set("/options/arcade/button", "img/options/arcade.png");
			textures.set("/options/back", "img/options/back.png");
			textures.set("/options/selection", "img/common/select/0.png");
		}
		
		{
			final GameResourcesGL resourcesGL = resources.getResourcesGL();
			
			program = resourcesGL.getProgramGame();
			sprite  = resourcesGL.getSprite();
		}
		
		{
			this.time = 0;
		}
		
		return false;
	}

	@Override
	protected boolean update(float dT) {
	
		time += dT;
		
		{
			final float[] pos = new float[2];
			
			final int n = pointers();
			
			for (int i=0; i<n; i++) {
				
				final boolean down = getPointer(i, pos);
				
				final Gui.Widget w = gui.pick(pos[0], pos[1]);
				
				if (w!=null) {
					
					final String name = w.name();
					
					// A tap acts when the pointer is released, on the widget under its position at
					// that moment.
					if (!down && pointerStates[i]) {
						
						if (name.equals("quick-button") || name.equals("quick-toggle")) {
							quick = !quick;
							updateSettings();
						}
						if (name.equals("volume-button")) {
							// a negative volume mutes while keeping the level
							volume = -volume;
							updateSettings();
						}
						if (name.equals("arcade-button") || name.equals("arcade-toggle")) {
							arcade = !arcade;
							updateSettings();
						}
					}
					// The slider follows the pointer while it is held and also on the frame it is
					// released.
					if ((down||pointerStates[i]) && name.equals("volume-slider")) {
						
						final float[] bounds = new float[4];
						
						gui.bounds(bounds);
						
						final float s = bounds[2];
						
						w.bounds(bounds);
						
						// Maps pos[0] from 0..1 onto -s..s in layout units. For example, with
						// s=1.5 and pos[0]=0.5, px is 0; on a slider spanning -1..1 the volume
						// becomes (0+1)/2 = 0.5, clamped to 0..1.
						final float px = (2*pos[0]-1)*s;
						
						// Dragging always gives a value of 0 or more, so it also clears a mute.
						volume = Math.max(0.0f, Math.min((px-bounds[0])/(bounds[2]-bounds[0]), 1.0f));
						
						updateSettings();
					}

					// Each pointer that is over a widget writes times[0], so one over any other
					// widget resets the hold.
					if (down) {
						if (name.equals("back-button")) {
							// The select sound plays only when the hold starts from zero.
							if (times[0]==0.0f)application.getResources().getResourcesAudio().playSelect();
							// Holding back accumulates time, capped at 1 second. Releasing it or
							// pressing any other widget resets it.
							times[0] = Math.min(times[0]+dT, 1.0f);
						}
						else times[0] = 0.0f;
					}
					else times[0] = 0.0f;
				}

				pointerStates[i] = down;
			}
		}
		
		gui.resize(-1.0f, -1.0f, 1.0f, 1.0f);
		
		// Once the hold reaches the cap, the screen plays the acknowledgement sound, switches to
		// the title screen and stops updating.
		if (times[0]>=1.0f) {
			
			Log.d("ABcD", "title");
			
			application.getResources().getResourcesAudio().playAck();
			application.setScreen(new ScreenTitle(application));
			return false;
		}
		
		return true;
	}
	
	/**
	 * All three values are written and saved whenever any one of them changes.
	 */
	private void updateSettings() {

		settings.setQuickMode(quick);
		settings.setVolume(volume);
		settings.setArcadeMode(arcade);
		
		application.save(this.settings);
	}

	@Override
	protected void render(final int width, final int height) {

		checkGlError();

		glClearColor(0.0431f, 0.0941f, 0.1176f, 1f);
		// Colour blends by source alpha, while the destination alpha is kept unchanged.
		glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ZERO, GL_ONE);

		glEnable(GL_CULL_FACE);
		glEnable(GL_BLEND);
		glViewport(0, 0, width, height);
		glClear(GL_COLOR_BUFFER_BIT);

		Matrix.setIdentityM(transform_projection, 0);

		// The shorter axis spans -1..1 and the longer axis spans the ratio. For example, at
		// 1920x1080 the ratio is 1.778, so layout x from -1.778 to 1.778 is scaled back into clip
		// -1..1.
		if (width >= height) {
			float ratio = (float) width / height;
			Matrix.scaleM(transform_projection, 0, 1f / ratio, 1f, 1f);
			gui.resize(-ratio, -1f, ratio, 1f);
		}
		else {
			float ratio = (float) height / width;
			Matrix.scaleM(transform_projection, 0, 1f, 1f / ratio, 1f);
			gui.resize(-1f, -ratio, 1f, ratio);
		}

		if (program!=null && sprite!=null) {
			
			glUseProgram(program.id);
			
			final GUITextures textures = application.getResources().getGUITextures();
			
			// The selection texture is swapped to the frame that Buttons.selectionPick picks from
			// the hold time.
			if (times[0]>0.0f) {
				final int index = Buttons.selectionPick(times[0], 6);
				textures.set("/options/selection", "img/common/select/"+index+".png");
			}
			
			if (quick) textures.set("/options/quick/toggle", "img/options/toggle/1.png");
			else textures.set("/options/quick/toggle",  "img/options/toggle/0.png");

			if (arcade) textures.set("/options/arcade/toggle", "img/options/toggle/1.png");
			else textures.set("/options/arcade/toggle",  "img/options/toggle/0.png");
			
			sprite.begin(program.attributes.position);
				
			gui.widgets(new Gui.Widgets() {
				
				final float[] bounds = new float[4];
				
				@Override
				public void widget(Gui.Widget w) {
					float off = 0.0f;
					int texture = 0;
					// A widget whose name matches no branch keeps texture 0 and is not drawn.
					if ("background".equals(w.name())) {
						texture =  textures.get("/background");
					}
					else if ("quick-toggle".equals(w.name())) {
						texture =  textures.get("/options/quick/toggle");
					}
					else if ("quick-button".equals(w.name())) {
						texture = textures.get("/options/quick/button");
					}
					else if ("volume-slider".equals(w.name())) {
						texture =  textures.get("/options/volume/slider/background");
					}
					else if ("volume-handle".equals(w.name())) {
						// Shifts the handle by up to 7 widget widths: volume 0 gives -7, 1 gives
						// +7, and 0.5 gives 0, so no shift; a muted, negative volume draws as 0.
						off = 7.0f*(2*Math.max(0.0f, volume) - 1);
						texture = textures.get("/options/volume/slider/handle");
					}
					else if ("volume-button".equals(w.name())) {
						texture = textures.get("/options/volume/button");
					}
					else if ("arcade-toggle".equals(w.name())) {
						texture =  textures.get("/options/arcade/toggle");
					}
					else if ("arcade-button".equals(w.name())) {
						texture = textures.get("/options/arcade/button");
					}
					else if ("back-button".equals(w.name())) {
						texture = textures.get("/options/back");
					}
					else if (w.name().endsWith("-selection")) {
						// Of the selection widgets, only the back one is drawn, and only while
						// back is held.
						if (w.name().startsWith("back") && times[0]>0.0f) {
							texture = textures.get("/options/selection");
						}
					}
					if (texture!=0) {
						Matrix.setIdentityM(transform_view, 0);
						
						w.bounds(bounds);
						
						if (off!=0.0f) offset(bounds, off);
						
						// Places the sprite at the widget's centre, scaled by half its width and
						// height.
						Matrix.translateM(transform_view, 0, (bounds[0]+bounds[2])*0.5f, (bounds[1]+bounds[3])*0.5f, 0.0f);
						Matrix.scaleM(transform_view, 0, (bounds[2]-bounds[0])*0.5f, (bounds[3]-bounds[1])*0.5f, 1f);

						// The final transform is projection times view.
						Matrix.multiplyMM(transform, 0, transform_projection, 0, transform_view, 0);
						glUniformMatrix4fv(program.uniforms.transform, 1, false, transform, 0);
						
						glBindTexture(GL_TEXTURE_2D, texture);
						sprite.render();
					}
				}
				
				private void offset(float[] bounds, float off) {
					off = off * (bounds[2]-bounds[0]);
					bounds[0]+=off;
					bounds[2]+=off;
				}
			});

			sprite.end();

			// Resets the clear colour, blending and culling changed at the start of render.
			glClearColor(0f, 0f, 0f, 0f);
			glBlendFunc(GL_ONE, GL_ZERO);
			glDisable(GL_CULL_FACE);
			glDisable(GL_BLEND);
		}
	}
	
	@Override
	protected void dispose() {
		
		// The background key set in initialize is not unset here.
		GUITextures textures = application.getResources().getGUITextures();
		
		textures.unset("/options/quick/toggle");
		textures.unset("/options/arcade/toggle");

		textures.unset("/options/volume/slider/background");
		textures.unset("/options/volume/slider/handle");

		textures.unset("/options/quick/button");
		textures.unset("/options/volume/button");
		textures.unset("/options/arcade/button");

		textures.unset("/options/back");
		
		textures.unset("/options/selection");
	}
}
