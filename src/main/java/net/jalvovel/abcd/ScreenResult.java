/*
 * Runs the end-of-fight result screen. The constructor reads which players died and picks the
 * fight and victory image variants. initialize loads the layout and registers texture keys, and
 * update advances a three-second animation and times how long a pointer rests on the rematch or
 * quit button. render draws each layout widget as a sprite whose texture is chosen by widget name.
 * update and render share progress, victory and times, and a one-second hold restarts the
 * simulation and opens the plan or title screen.
 */
package net.jalvovel.abcd;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import net.jalvovel.abcd.util.GLUtils;
import net.jalvovel.abcd.util.GUITextures;
import net.jalvovel.mingui.Gui;

//======================================================================================================================
// SCREEN
//======================================================================================================================

public class ScreenResult extends GameScreen {

  //----------------------------------------------------------------------------------------------------------------------
  // PRIVATE
  //----------------------------------------------------------------------------------------------------------------------

  private final float transform[] = new float[16];
  /**
   * render rebuilds the projection each frame from the aspect ratio. It is multiplied by the
   * per-widget transform_view into transform, which is uploaded as the shader's transform uniform.
   */
  private final float transform_projection[] = new float[16];
  private final float transform_view[] = new float[16];

  private Gui gui;
  private GameResourcesGL.GLProgramGame program;
  private GameResourcesGL.GLSprite sprite;

  // per player fight image (0 alive, 1 dead, 2 both dead) and the victory image
  private final int states[] = new int[3];
  /**
   * Hold time in seconds per button, index 0 for rematch and 1 for quit. It is clamped at 1 and
   * reset to 0 as soon as no pointer is over the button, so a hold must be unbroken.
   */
  private final float times[] = new float[2];
  /**
   * Seconds since initialize; it is only compared with 0 to play the death sound on the first
   * update.
   */
  private float time;
  /**
   * Climbs from 0 to 1 over three seconds and drives the sliding offsets of the background, fight
   * and dust widgets.
   */
  private float progress;
  /**
   * Latches true once progress reaches 1. From then on the fight and dust widgets are skipped and
   * the victory widget is drawn.
   */
  private boolean victory;

  //----------------------------------------------------------------------------------------------------------------------

  public ScreenResult(final GameApplication application) {
    super(application, 1);

    final Game sim = application.getSimulation();
    final boolean p1_dead = sim.getPlayer(0).isDead();
    final boolean p2_dead = sim.getPlayer(1).isDead();

    // Both dead gives 2 for all three entries. Otherwise a fight entry is 1 when that player died,
    // and the victory entry is 0 while player one lives and 1 when only player one died. For
    // example, player one dead and player two alive gives 1, 0, 1.
    states[0] = p1_dead && p2_dead ? 2 : p1_dead ? 1 : 0;
    states[1] = p1_dead && p2_dead ? 2 : p2_dead ? 1 : 0;
    states[2] = p1_dead && p2_dead ? 2 : !p1_dead ? 0 : 1;
  }

  //----------------------------------------------------------------------------------------------------------------------

  @Override
  protected boolean initialize() {
    final GameResources res = application.getResources();

    // Widget names compared in update and render have to exist in this layout for the buttons and
    // images to appear.
    gui = res.getLayout("json/result.layout.json");

    final GUITextures textures = res.getGUITextures();
    textures.set("/background", "img/common/background.jpg");
    Bars.load(textures);
    textures.set("/result/rematch", "img/result/rematch/0.png");
    textures.set("/result/quit", "img/result/quit/0.png");
    // Both selection keys start at frame 0; render swaps in later frames while a button is held.
    textures.set("/result/selection/0", "img/common/select/0.png");
    textures.set("/result/selection/1", "img/common/select/0.png");
    // The numbers from states pick the image file, so each outcome loads its own variant.
    textures.set("/result/fight/0", "img/result/0/" + states[0] + ".png");
    textures.set("/result/fight/1", "img/result/1/" + states[1] + ".png");
    textures.set("/clash/dust/0", "img/clash/0/dust.png");
    textures.set("/clash/dust/1", "img/clash/1/dust.png");
    textures.set("/result/victory", "img/result/victory/" + states[2] + ".png");

    final GameResourcesGL resGL = res.getResourcesGL();
    program = resGL.getProgramGame();
    sprite = resGL.getSprite();

    // Resetting time here makes the first update play the death sound once.
    time = 0.0f;

    return false;
  }

  //----------------------------------------------------------------------------------------------------------------------

  @Override
  protected boolean update(final float dT) {
    if( time == 0.0f ) application.getResources().getResourcesAudio().playDeath();

    time += dT;
    // Each update adds a third of dT, so after 1.5 seconds progress is 0.5 and after 3 seconds it
    // stays at 1.
    progress = Math.min(progress + dT / 3.0f, 1.0f);

    if( !victory && progress >= 1.0f ) {
      victory = true;
    }

    // Flags whether any active pointer is over each button this frame. The OR means two pointers
    // on one button count once.
    final boolean currents[] = new boolean[2];
    {
      final float pointer[] = new float[2];

      for( int i = 0, c = pointers(); i < c; ++i ) {
        if( getPointer(i, pointer) ) {
          final Gui.Widget widget = gui.pick(pointer[0], pointer[1]);

          currents[0] |= "rematch-button".equals(widget.name());
          currents[1] |= "quit-button".equals(widget.name());
        }
      }
    }

    // The select sound plays on the first frame of a hold, because times is 0 only before the hold
    // starts.
    for( int i = 0; i < times.length; ++i ) {
      if( currents[i] ) {
        if( times[i] == 0.0f ) application.getResources().getResourcesAudio().playSelect();

        times[i] = Math.min(times[i] + dT, 1.0f);
      }
      else {
        times[i] = 0.0f;
      }
    }

    // Rematch is checked first, so if both holds reach 1 on the same update, rematch wins.
    if( times[0] >= 1.0f ) {
      Log.d("ABcD", "rematch");

      application.getResources().getResourcesAudio().playAck();

      // The simulation is restarted on both paths before the next screen is created.
      application.getSimulation().restart();
      application.setScreen(new ScreenPlan(application));

      return false;
    }
    else if( times[1] >= 1.0f ) {
      Log.d("ABcD", "quit");

      application.getResources().getResourcesAudio().playAck();

      application.getSimulation().restart();
      application.setScreen(new ScreenTitle(application));

      return false;
    }

    return true;
  }

  //----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void render(final int width, final int height) {
    GLUtils.checkGlError();

    GLES20.glClearColor(0.0431f, 0.0941f, 0.1176f, 1.0f);
    // Colour is alpha-blended while the destination alpha is kept unchanged (source factor zero,
    // destination factor one).
    GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE);
    GLES20.glEnable(GLES20.GL_CULL_FACE);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glViewport(0, 0, width, height);

    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    // The longer side is scaled down and the layout spans -aspect to aspect on it. For 1920x1080
    // the aspect is 1.778, x is scaled by 0.5625, and the layout covers -1.778 to 1.778 by -1 to
    // 1.
    Matrix.setIdentityM(transform_projection, 0);

    if( width >= height ) {
      final float aspect = (float) width / height;
      Matrix.scaleM(transform_projection, 0, 1.0f / aspect, 1.0f, 1.0f);

      gui.resize(-aspect, -1.0f, aspect, 1.0f);
    }
    else {
      final float aspect = (float) height / width;
      Matrix.scaleM(transform_projection, 0, 1.0f, 1.0f / aspect, 1.0f);

      gui.resize(-1.0f, -aspect, 1.0f, aspect);
    }

    if( program != null && sprite != null ) {
      final GUITextures textures = application.getResources().getGUITextures();

      final String names[] = {"rematch", "quit"};
      {
        float current = 0.0f;

        // current is the longest hold time. The button below it gets image 0 and the one at it
        // gets image 1. With rematch at 0.4 and quit at 0, rematch shows 1 and quit shows 0; with
        // neither held both are at 0 and both show 1.
        for( int i = 0; i < names.length; ++i ) current = Math.max(current, times[i]);

        for( int i = 0; i < names.length; ++i ) {
          final String name = names[i];
          final int state = times[i] < current ? 0 : 1;
          textures.set("/result/" + name, "img/result/" + name + "/" + state + ".png");
          if( times[i] > 0.0f ) {
            // Buttons.selectionPick maps the hold time to one of the six selection frame images.
            final int index = Buttons.selectionPick(times[i], 6);
            // Only held buttons get a new selection frame. A released button keeps its old frame,
            // but the widget callback skips its selection widget while its time is 0.
            textures.set("/result/selection/" + i, "img/common/select/" + index + ".png");
          }
        }
      }

      // Runs after this frame's texture key changes and before the widgets fetch texture ids.
      application.getResources().update();

      GLES20.glUseProgram(program.id);

      sprite.begin(program.attributes.position);
      {
        // Called per layout widget. An early return or a texture id of 0 leaves that widget
        // undrawn.
        gui.widgets(new Gui.Widgets() {
          final float bounds[] = new float[4];

          @Override
          public void widget(final Gui.Widget widget) {
            final Game sim = application.getSimulation();
            float transition = 0.0f;
            int texture_id = 0;

            if( "background".equals(widget.name()) ) {
              // The background shift grows from 0.05 to 0.1 of its width as progress goes from 0
              // to 1.
              transition = 0.05f * (1.0f + progress);
              texture_id = textures.get("/background");
            }
            else if( widget.name().startsWith("p1-fight") && !victory ) {
              // The -lose widget is drawn only when this player died and the -win widget only when
              // they lived; both use the same fight texture.
              if( widget.name().endsWith("-lose") && states[0] == 0 ) return;
              if( widget.name().endsWith("-win") && states[0] != 0 ) return;

              // Player one's fight image moves from 0.35 to 0.25 widths right, and player two's
              // mirrors it from -0.35 to -0.25.
              transition = 0.35f - progress * 0.1f;
              texture_id = textures.get("/result/fight/0");
            }
            else if( widget.name().startsWith("p2-fight") && !victory ) {
              if( widget.name().endsWith("-lose") && states[1] == 0 ) return;
              if( widget.name().endsWith("-win") && states[1] != 0 ) return;

              transition = -0.35f + progress * 0.1f;
              texture_id = textures.get("/result/fight/1");
            }
            else if( "p1-dust".equals(widget.name()) && !victory ) {
              // The dust offsets grow apart, player one from 0.1 to 0.2 widths and player two from
              // -0.1 to -0.2.
              transition = 0.1f + progress * 0.1f;
              texture_id = textures.get("/clash/dust/0");
            }
            else if( "p2-dust".equals(widget.name()) && !victory ) {
              transition = -0.1f - progress * 0.1f;
              texture_id = textures.get("/clash/dust/1");
            }
            else if( "victory".equals(widget.name()) && victory ) {
              texture_id = textures.get("/result/victory");
            }
            else if( widget.name().endsWith("-selection") ) {
              if( widget.name().startsWith("rematch") && times[0] > 0.0f ) {
                texture_id = textures.get("/result/selection/0");
              }
              else if( widget.name().startsWith("quit") && times[1] > 0.0f ) {
                texture_id = textures.get("/result/selection/1");
              }
              else return;
            }
            else if( widget.name().equals("rematch-button") ) {
              texture_id = textures.get("/result/rematch");
            }
            else if( widget.name().equals("quit-button") ) {
              texture_id = textures.get("/result/quit");
            }
            else {
              // Any remaining widget is handed to Bars.texture. A negative result skips it, and 0
              // is skipped by the check below.
              texture_id = Bars.texture(textures, widget.path(), sim);
              if( texture_id < 0 ) return;
            }

            // Translating to the bounds centre and scaling by half the extents puts a sprite
            // spanning -1 to 1 onto the widget. Bounds 0,0,2,1 give centre 1,0.5 and scale 1,0.5.
            if( texture_id != 0 ) {
              Matrix.setIdentityM(transform_view, 0);

              widget.bounds(bounds);
              if( transition != 0.0f ) {
                offset(bounds, transition);
              }

              Matrix.translateM(transform_view, 0, (bounds[0] + bounds[2]) * 0.5f, (bounds[1] + bounds[3]) * 0.5f, 0.0f);
              Matrix.scaleM(transform_view, 0, (bounds[2] - bounds[0]) * 0.5f, (bounds[3] - bounds[1]) * 0.5f, 1.0f);

              // Projection times view, so the aspect correction is applied after the widget
              // placement.
              Matrix.multiplyMM(transform, 0, transform_projection, 0, transform_view, 0);

              GLES20.glUniformMatrix4fv(program.uniforms.transform, 1, false, transform, 0);

              GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_id);

              sprite.render();
            }
          }

          // shifts the bounds horizontally by a fraction of their width
          private void offset(final float bounds[], final float amount) {
            // The shift is relative to the widget width: width 0.8 and amount 0.35 move both edges
            // by 0.28.
            final float width = bounds[2] - bounds[0];
            final float offset = amount * width;

            bounds[0] += offset;
            bounds[2] += offset;
          }
        });
      }
      sprite.end();

      // Restores default clear colour, blending and culling for whatever draws next. This only
      // happens when program and sprite were present.
      GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
      GLES20.glDisable(GLES20.GL_CULL_FACE);
      GLES20.glDisable(GLES20.GL_BLEND);
    }
  }

  //----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void dispose() {
    final GUITextures textures = application.getResources().getGUITextures();

    // Releases the keys set up in initialize, with Bars.unload paired to Bars.load.
    Bars.unload(textures);
    textures.unset("/result/rematch");
    textures.unset("/result/quit");
    textures.unset("/result/selection/0");
    textures.unset("/result/selection/1");
    textures.unset("/result/fight/0");
    textures.unset("/result/fight/1");
    textures.unset("/clash/dust/0");
    textures.unset("/clash/dust/1");
    textures.unset("/result/victory");
  }

  //----------------------------------------------------------------------------------------------------------------------
}
