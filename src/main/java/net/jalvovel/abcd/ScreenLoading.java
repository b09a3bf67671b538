/*
 * Shows a loading background while resources load in two stages, then switches to the title
 * screen. The constructor starts the core load. initialize polls it and, once it is done, starts
 * the game load and fetches the layout, background texture, GL program and sprite. update polls
 * the game load and sets ScreenTitle when it finishes, and render draws only the background
 * widget.
 */
package net.jalvovel.abcd;

import static android.opengl.GLES20.*;
import static net.jalvovel.abcd.util.GLUtils.checkGlError;

import android.opengl.Matrix;

import net.jalvovel.abcd.util.GUITextures;
import net.jalvovel.mingui.Gui;

public class ScreenLoading extends GameScreen {
    private final float[] transform = new float[16];
    private final float[] transform_projection = new float[16];
    private final float[] transform_view = new float[16];
    private Gui gui;
    private GameResourcesGL.GLProgramGame program;
    private GameResourcesGL.GLSprite sprite;
    private GameResources.Progress loading;

    public ScreenLoading(GameApplication application) {
        super(application, 0);
        loading = application.getResources().loadCore();
    }

    /**
     * Returns true while loading.update() reports the core load unfinished. Once the core load is
     * done, it starts the game load and returns false.
     */
    @Override
    protected boolean initialize() {
        if (!loading.update())
            return true;

        GameResources res = application.getResources();
        loading = res.loadGame();
        gui = res.getLayout("json/loading.layout.json");
        res.getGUITextures().set("/background", "img/loading/background.jpg");
        GameResourcesGL resGL = res.getResourcesGL();
        program = resGL.getProgramGame();
        sprite = resGL.getSprite();
        return false;
    }

    @Override
    protected boolean update(float dT) {
        // loading is cleared once its update reports completion, so a finished load is never
        // polled again and the screen switch below happens on that same call.
        if (loading != null && loading.update())
            loading = null;

        if (loading != null)
            return true;

        application.setScreen(new ScreenTitle(application));
        return false;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void render(int width, int height) {
        checkGlError();
        glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ZERO, GL_ONE);

        glEnable(GL_CULL_FACE);
        glEnable(GL_BLEND);

        glViewport(0, 0, width, height);

        // Before initialize finishes, program and sprite are null and only the blend, cull and
        // viewport state gets set.
        if (program == null || sprite == null)
            return;

        Matrix.setIdentityM(transform_projection, 0);
        if (width >= height) {
            float ratio = (float) width / height;
            Matrix.scaleM(transform_projection, 0, 1 / ratio, 1, 1);
            gui.resize(-ratio, -1, ratio, 1);
        } else {
            float ratio = (float) height / width;
            Matrix.scaleM(transform_projection, 0, 1, 1 / ratio, 1);
            gui.resize(-1, -ratio, 1, ratio);
        }
        // A program id of 0 also means nothing can be drawn.
        if (program == null || sprite == null || program.id == 0)
            return;

        glUseProgram(program.id);

        final GUITextures textures = application.getResources().getGUITextures();

        sprite.begin(program.attributes.position);
        gui.widgets(new Gui.Widgets() {
            final float[] bounds = new float[4];

            @Override
            public void widget(Gui.Widget widget) {
                // Only the background widget is drawn, and every other widget in the layout is
                // ignored.
                if ("background".equals(widget.name())) {
                    int texture = textures.get("/background");
                    if (texture != 0) {
                        Matrix.setIdentityM(transform_view, 0);
                        widget.bounds(bounds);
                        Matrix.translateM(transform_view, 0, (bounds[0] + bounds[2]) * 0.5f, (bounds[1] + bounds[3]) * 0.5f, 0);
                        Matrix.scaleM(transform_view, 0, (bounds[2] - bounds[0]) * 0.5f, (bounds[3] - bounds[1]) * 0.5f, 1);
                        Matrix.multiplyMM(transform, 0, transform_projection, 0, transform_view, 0);
                        if (program.uniforms.transform >= 0)
                            glUniformMatrix4fv(program.uniforms.transform, 1, false, transform, 0);
                        glBindTexture(GL_TEXTURE_2D, texture);
                        sprite.render();
                    }
                }
            }
        });
        sprite.end();

        glBlendFunc(GL_ONE, GL_ZERO);

        glDisable(GL_CULL_FACE);
        glDisable(GL_BLEND);
    }

    /**
     * Releases nothing, and the /background entry set in initialize stays registered.
     */
    @Override
    protected void dispose() {

    }
}
