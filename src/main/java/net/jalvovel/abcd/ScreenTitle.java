/*
 * Runs the title menu: it loads the title layout and button textures, turns pointer holds into
 * menu choices, and draws the layout with OpenGL. update tracks how long a pointer has rested on
 * each of three buttons. That shared times array also drives render, which swaps button and
 * selection images to show which choice is being held. Holding a button until its accumulated dT
 * reaches 1 starts play, opens options or shows the help video. dispose releases most of the
 * texture names set in initialize and render.
 */
package net.jalvovel.abcd;

import static android.opengl.GLES20.*;

import android.opengl.Matrix;
import android.util.Log;

import net.jalvovel.abcd.util.GLUtils;
import net.jalvovel.abcd.util.GUITextures;
import net.jalvovel.mingui.Gui;

public class ScreenTitle extends GameScreen {
    /**
     * Scratch matrices reused every frame: projection corrects the aspect ratio, view places one
     * widget, and transform is their product sent to the shader.
     */
    private final float[] transform = new float[16], transform_projection = new float[16],
                    transform_view = new float[16];

    /**
     * Accumulated dT each button has been held without a break, in the order play, options, help;
     * 0 means not held this frame.
     */
    private final float[] times = new float[3];
    private GameResourcesGL.GLProgramGame program;
    private GameResourcesGL.GLSprite sprite;
    private Gui gui;
    private double time;

    public ScreenTitle(GameApplication application) {
        super(application, 1);
        if(application == null) throw new NullPointerException();
    }

    protected boolean initialize() {
        GameResources res = application.getResources();

        // The texture keys registered below are the names render looks up per widget; each value
        // is an asset path handed to the GUITextures bitmap provider.
        gui = res.getLayout("json/title.layout.json");

        GUITextures textures = res.getGUITextures();
        textures.set("/background",   "img/common/background.jpg");
        textures.set("/title/logo",   "img/title/logo.png");
        textures.set("/title/play",   "img/title/play/0.png");
        textures.set("/title/options",   "img/title/options/0.png");
        textures.set("/title/help",   "img/title/help/0.png");
        textures.set("/title/selection",   "img/common/select/0.png");
        textures.set("/title/promo",   "img/title/promo.png");


        GameResourcesGL resGL = res.getResourcesGL();
        program = resGL.getProgramGame();
        sprite = resGL.getSprite();

        time = 0.0;

        return false;
    }

    protected boolean update(float dT) {
        time += dT;

        // A button counts as hit if any active pointer is over it, so two fingers on the same
        // button do not make it fire sooner.
        boolean[] hit = new boolean[3];
        float[] pos = new float[2];
        for(int i = 0, n = pointers(); i < n; ++i) {
            if(getPointer(i, pos)) {
                Gui.Widget picked = gui.pick(pos[0], pos[1]);
                hit[0] |= "play-button".equals(picked.name());
                hit[1] |= "options-button".equals(picked.name());
                hit[2] |= "help-button".equals(picked.name());
            }
        }

        // The select sound plays only on the first held frame, while the timer is still 0, and
        // releasing resets the timer, so pressing again needs the full hold. Example: with dT of
        // 0.25 each frame, times goes 0.25, 0.5, 0.75, 1.0 and the action fires on the fourth held
        // frame.
        for(int i = 0; i < times.length; ++i) {
            if(hit[i]) {
                if(times[i] == 0.0f) {
                    application.getResources().getResourcesAudio().playSelect();
                }
                times[i] += dT;
            } else {
                times[i] = 0.0f;
            }
        }

        // The checks run in the order play, options, help, so if several reach 1 in the same frame
        // only the first one acts.
        if(times[0] >= 1.0f) {
            Log.d("ABcD", "play");
            application.getSimulation().restart();
            application.getResources().getResourcesAudio().playAck();
            application.setScreen(new ScreenPlan(application));
            // Returning false after setScreen disposes this screen, while help returns true and
            // the title stays active behind the video.
            return false;
        } else if(times[1] >= 1.0f) {
            Log.d("ABcD", "options");
            application.getResources().getResourcesAudio().playAck();
            application.setScreen(new ScreenOptions(application));
            return false;
        } else if(times[2] >= 1.0f) {
            Log.d("ABcD", "help");
            application.getResources().getResourcesAudio().playAck();
            application.showVideo("fVoORIY2W_k");
            return true;
        }

        return true;
    }

    protected void render(int width, int height) {
        GLUtils.checkGlError();

        glClearColor(0.0431f, 0.0941f, 0.1176f, 1f);
        // Colour uses ordinary alpha blending while the destination alpha is kept as it was
        // (source factor zero, destination factor one).
        glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA,
                            GL_ZERO, GL_ONE);

        glEnable(GL_CULL_FACE);
        glEnable(GL_BLEND);
        glViewport(0, 0, width, height);

        glClear(GL_COLOR_BUFFER_BIT);

        // Example for landscape: 1920x1080 gives a ratio of about 1.78, so widgets laid out with x
        // from -1.78 to 1.78 are scaled by 1/1.78 into clip space -1 to 1 without distortion.
        // Portrait swaps the roles of x and y.
        Matrix.setIdentityM(transform_projection, 0);
        if(width >= height) {
            float ratio = width / (float)height;
            Matrix.scaleM(transform_projection, 0, 1.0f / ratio, 1.0f, 1.0f);
            gui.resize(-ratio, -1.0f, ratio, 1.0f);
        } else {
            float ratio = height / (float)width;
            Matrix.scaleM(transform_projection, 0, 1.0f, 1.0f / ratio, 1.0f);
            gui.resize(-1.0f, -ratio, 1.0f, ratio);
        }

        // Drawing is skipped entirely when initialize did not obtain a program and a sprite.
        if(program != null && sprite != null) {
            glUseProgram(program.id);

            final GUITextures textures = application.getResources().getGUITextures();

            String[] actions = new String[] {"play", "options", "help"};

            // Variant 1 goes to every button whose held time equals the largest one. With nothing
            // held all times are 0 and all three show variant 1; while play is held, play shows
            // variant 1 and the others show 0.
            float max = 0;
            for(int i = 0; i < actions.length; ++i) max = Math.max(max, times[i]);

            for(int i = 0; i < actions.length; ++i) {
                String action = actions[i];
                int variant = times[i] < max ? 0 : 1;
                textures.set("/title/" + action, "img/title/" + action + "/" + variant + ".png");

                // All three buttons share one selection texture key, so if several are held the
                // last one in this loop sets the frame, which Buttons.selectionPick derives from
                // the held time and 6.
                if(times[i] > 0.0f) {
                    int index = Buttons.selectionPick(times[i], 6);
                    textures.set("/title/selection", "img/common/select/" + index + ".png");
                }
            }

            sprite.begin(program.attributes.position);
            // Widgets are matched by name; unknown names, and any selection widget whose button is
            // not held, are skipped.
            gui.widgets(new Gui.Widgets() {
                // Reused for every widget, so the callback allocates nothing per widget.
                final float[] bounds = new float[4];

                public void widget(Gui.Widget widget) {
                    int texture;
                    if("background".equals(widget.name())) {
                        texture = textures.get("/background");
                    } else if("logo".equals(widget.name())) {
                        texture = textures.get("/title/logo");
                    } else if("promo".equals(widget.name())) {
                        texture = textures.get("/title/promo");
                        return;
                    } else if("play-button".equals(widget.name())) {
                        texture = textures.get("/title/play");
                    } else if("options-button".equals(widget.name())) {
                        texture = textures.get("/title/options");
                    } else if("help-button".equals(widget.name())) {
                        texture = textures.get("/title/help");
                    } else if(widget.name().endsWith("-selection")) {
                        if(widget.name().startsWith("play") && times[0] > 0.0f) {
                            texture = textures.get("/title/selection");
                        } else if(widget.name().startsWith("options") && times[1] > 0.0f) {
                            texture = textures.get("/title/selection");
                        } else if(widget.name().startsWith("help") && times[2] > 0.0f) {
                            texture = textures.get("/title/selection");
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    // A texture id of 0 means the key is unset or not loaded, so that widget is
                    // not drawn.
                    if(texture != 0) {
                        Matrix.setIdentityM(transform_view, 0);
                        widget.bounds(bounds);
                        // The view matrix moves the sprite to the widget centre and scales it by
                        // half the width and height, so a quad spanning -1 to 1 fills the bounds.
                        // Example: bounds (-0.5, 0.2, 0.5, 0.4) give centre (0, 0.3) and scale
                        // (0.5, 0.1).
                        Matrix.translateM(transform_view, 0,
                                          .5f * (bounds[0] + bounds[2]), .5f * (bounds[1] + bounds[3]), 0.0f);
                        Matrix.scaleM(transform_view, 0, .5f * (bounds[2] - bounds[0]), .5f * (bounds[3] - bounds[1]), 1.0f);
                        Matrix.multiplyMM(transform, 0, transform_projection, 0, transform_view, 0);
                        glUniformMatrix4fv(program.uniforms.transform, 1, false, transform, 0);

                        glBindTexture(GL_TEXTURE_2D, texture);

                        sprite.render();
                    }
                }});
            sprite.end();

            // Puts clear colour, blending and culling back to the GL defaults, so whatever is
            // drawn next starts from a known state.
            glClearColor(0f, 0f, 0f, 0f);
            glBlendFunc(GL_ONE, GL_ZERO);

            glDisable(GL_CULL_FACE);
            glDisable(GL_BLEND);
        }
    }

    protected void dispose() {
        final GUITextures textures = application.getResources().getGUITextures();

        // /background is left registered here.
        textures.unset("/title/logo");
        textures.unset("/title/play");
        textures.unset("/title/options");
        textures.unset("/title/help");
        textures.unset("/title/selection");
        textures.unset("/title/promo");

    }

}
