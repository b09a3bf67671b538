/*
 * Runs the pre-clash sync screen, where each player must accumulate one second on their own clash
 * button. update adds frame time to a per-button total while it is pressed, and treats both
 * buttons as pressed when both players are AI. Once both totals reach 1 it tosses a coin in the
 * simulation and switches to ScreenClash. render draws the layout widgets, sliding two comic
 * frames from outside the centre toward their layout positions as elapsed time and hold time grow.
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

public class ScreenSync extends GameScreen {

  //----------------------------------------------------------------------------------------------------------------------
  // PRIVATE
  //----------------------------------------------------------------------------------------------------------------------

  private final float transform[] = new float[16];
  private final float transform_projection[] = new float[16];
  private final float transform_view[] = new float[16];

  private Gui gui;
  private GameResourcesGL.GLProgramGame program;
  private GameResourcesGL.GLSprite sprite;
  /**
   * Seconds since initialize. It feeds half of the frame slide, which it completes after two
   * seconds.
   */
  private double time;
  /**
   * Accumulated press time per player. It is never reset on release and never clamped, so presses
   * may be split across several touches.
   */
  private final float times[] = new float[2];

  //----------------------------------------------------------------------------------------------------------------------

  public ScreenSync(final GameApplication application) {
    // Two pointers, one for each player's clash button.
    super(application, 2);
  }

  //----------------------------------------------------------------------------------------------------------------------

  @Override
  protected boolean initialize() {
    final GameResources res = application.getResources();

    // The names compared below, such as p1-clash-button and the frame and selection widgets, must
    // exist in this layout.
    gui = res.getLayout("json/sync.layout.json");

    final GUITextures textures = res.getGUITextures();
    textures.set("/background", "img/common/background.jpg");
    Bars.load(textures);
    textures.set("/sync/clash", "img/sync/clash.png");
    textures.set("/sync/selection/0", "img/common/select/0.png");
    textures.set("/sync/selection/1", "img/common/select/0.png");
    // Each player's comic frame uses that player's neutral image from the plan screen's folder.
    textures.set("/sync/comic/p/0", "img/plan/0/neutral.png");
    textures.set("/sync/comic/p/1", "img/plan/1/neutral.png");

    final GameResourcesGL resGL = res.getResourcesGL();
    program = resGL.getProgramGame();
    sprite = resGL.getSprite();

    time = 0.0;

    return false;
  }

  //----------------------------------------------------------------------------------------------------------------------

  @Override
  protected boolean update(final float dT) {
    time += dT;

    final boolean currents[] = new boolean[2];
    {
      final float pointer[] = new float[2];

      for( int i = 0, c = pointers(); i < c; ++i ) {
        if( getPointer(i, pointer) ) {
          final Gui.Widget widget = gui.pick(pointer[0], pointer[1]);

          // Any pointer over a player's button marks it pressed; several pointers on one button
          // count once.
          currents[0] |= "p1-clash-button".equals(widget.name());
          currents[1] |= "p2-clash-button".equals(widget.name());
        }
      }
    }

    {
      // two AI players press both buttons on their own
      final boolean cpu = application.getSimulation().getPlayer(0).isAI() && application.getSimulation()
                                                                                       .getPlayer(1)
                                                                                       .isAI();
      // With two AI players both buttons count as held every frame, so the screen advances after
      // one second.
      currents[0] |= cpu;
      currents[1] |= cpu;
    }

    for( int i = 0; i < times.length; ++i ) {
      if( currents[i] ) {
        // Since times is never reset, the select sound plays only on a player's very first press.
        if( times[i] == 0.0f ) application.getResources().getResourcesAudio().playSelect();

        final float old = times[i];
        times[i] += dT;

        // Comparing the old and new totals plays the acknowledge sound once, on the update that
        // crosses 1.
        if( times[i] >= 1.0f && old < 1.0f ) {
          application.getResources().getResourcesAudio().playAck();
        }
      }
    }

    // Both totals must reach 1, in either order, before the screen moves on.
    if( times[0] < 1.0f || times[1] < 1.0f ) return true;

    Log.d("ABcD", "sync");

    // The coin toss happens before ScreenClash is created.
    application.getSimulation().tossCoin();
    application.setScreen(new ScreenClash(application));

    return false;
  }

  //----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void render(final int width, final int height) {
    GLUtils.checkGlError();

    GLES20.glClearColor(0.0431f, 0.0941f, 0.1176f, 1.0f);
    GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE);
    GLES20.glEnable(GLES20.GL_CULL_FACE);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glViewport(0, 0, width, height);

    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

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

      // Selection frames advance with the accumulated press time and stay at their last frame
      // after release.
      for( int i = 0; i < 2; ++i ) {
        if( times[i] > 0.0f ) {
          final int index = Buttons.selectionPick(times[i], 6);
          textures.set("/sync/selection/" + i, "img/common/select/" + index + ".png");
        }
      }

      application.getResources().update();

      GLES20.glUseProgram(program.id);

      sprite.begin(program.attributes.position);
      {
        gui.widgets(new Gui.Widgets() {
          final float bounds[] = new float[4];

          @Override
          public void widget(final Gui.Widget widget) {
            final Game sim = application.getSimulation();
            boolean transition = false;
            int texture_id = 0;

            if( "background".equals(widget.name()) ) {
              texture_id = textures.get("/background");
            }
            else if( widget.name().contains("frame") ) {
              transition = true;
              texture_id = textures.get("/sync/comic/p/" + (widget.name().contains("1") ? 0 : 1));
            }
            else if( widget.name().endsWith("-selection") ) {
              if( widget.name().startsWith("p1") && times[0] > 0.0f ) {
                texture_id = textures.get("/sync/selection/0");
              }
              else if( widget.name().startsWith("p2") && times[1] > 0.0f ) {
                texture_id = textures.get("/sync/selection/1");
              }
              else return;
            }
            else if( widget.name().endsWith("-button") ) {
              texture_id = textures.get("/sync/clash");
            }
            else {
              texture_id = Bars.texture(textures, widget.path(), sim);
              if( texture_id < 0 ) return;
            }

            if( texture_id != 0 ) {
              Matrix.setIdentityM(transform_view, 0);

              widget.bounds(bounds);

              if( transition ) {
                // frames slide in from the screen edges and move back out while the button is held
                final int index = widget.name().contains("p1") ? 0 : 1;
                // total is half from elapsed time (0.5 after two seconds) plus half the squared
                // hold time (0.5 after one second held). For example, one second elapsed with no
                // hold gives total 0.25, value 0.75 and a squared factor of 0.5625.
                final float total = 0.5f * Math.min(0.5f * (float) time, 1.0f) + 0.5f * times[index] * times[index];
                final float value = 1.0f - Math.min(total, 1.0f);

                // At value 1, player one's frame is moved so its right edge sits at x = -1 and
                // player two's so its left edge sits at x = 1. At value 0 the offset is 0 and the
                // frame rests at its layout bounds.
                final float offset = index == 0
                                     ? -(bounds[2] + 1.0f) * value * value
                                     : (1.0f - bounds[0]) * value * value;

                bounds[0] += offset;
                bounds[2] += offset;
              }

              Matrix.translateM(transform_view, 0, 0.5f * (bounds[0] + bounds[2]), 0.5f * (bounds[1] + bounds[3]), 0.0f);
              Matrix.scaleM(transform_view, 0, 0.5f * (bounds[2] - bounds[0]), 0.5f * (bounds[3] - bounds[1]), 1.0f);

              Matrix.multiplyMM(transform, 0, transform_projection, 0, transform_view, 0);

              GLES20.glUniformMatrix4fv(program.uniforms.transform, 1, false, transform, 0);

              GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_id);

              sprite.render();
            }
          }
        });
      }
      sprite.end();

      // Restores default clear colour, blending and culling for the next draw; this happens only
      // when program and sprite were present.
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

    // Releases the sync-specific keys registered in initialize.
    textures.unset("/sync/comic/p/0");
    textures.unset("/sync/comic/p/1");
    textures.unset("/sync/clash");
    textures.unset("/sync/selection/0");
    textures.unset("/sync/selection/1");
  }

  //----------------------------------------------------------------------------------------------------------------------
}
