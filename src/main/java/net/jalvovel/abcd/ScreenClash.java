/*
 * Plays the animated clash between two players as a timed sequence of phases, then hands over to
 * the result or planning screen. update moves a 0-to-1 progress through SETUP and the optional
 * coin-toss phases (TOSS_PRE, TOSS, TOSS_POST), first for player 0 and then, unless it is skipped,
 * for player 1. It ends with FIGHT and calls simulate once on entering FIGHT. render reads the
 * same phase, player and progress fields to choose each layout widget's texture, offset, zoom,
 * coin lift and desaturation. initialize registers the texture keys and fetches the GL program and
 * sprite that render needs, and dispose unregisters the clash-only keys.
 */
package net.jalvovel.abcd;

import static android.opengl.GLES20.*;
import static net.jalvovel.abcd.util.GLUtils.checkGlError;

import android.opengl.Matrix;
import android.util.Log;

import net.jalvovel.abcd.util.GUITextures;
import net.jalvovel.mingui.Gui;

public class ScreenClash extends GameScreen {

    /**
     * Each phase runs while progress climbs from 0 to 1. SETUP and the toss phases can repeat for
     * each player, and FIGHT runs once at the end.
     */
    private enum Phase {
        SETUP, TOSS_PRE, TOSS, TOSS_POST, FIGHT
    }
    /**
     * Combined projection-times-view matrix sent to the shader for each widget. The projection is
     * rebuilt on every render from the aspect ratio, and the view is rebuilt for each widget from
     * its bounds.
     */
    private final float[] transform = new float[16];
    private final float[] transform_projection = new float[16];
    private final float[] transform_view = new float[16];
    private Gui gui;
    private GameResourcesGL.GLProgramGame program;
    private GameResourcesGL.GLSprite sprite;
    /**
     * Index (0 or 1) of the player whose setup or toss is playing. It moves from 0 to 1 at most
     * once and selects the coin, the close-up and the success entry.
     */
    private int player = 0;
    private Phase phase = Phase.SETUP;
    private float time;
    /**
     * Fraction of the current phase that has elapsed, reset to 0 on each phase change. A value at
     * or below 0 marks the first frame of a phase, which triggers the one-off logging and the coin
     * sound.
     */
    private float progress;
    /**
     * Result of Game.simulate, read when FIGHT ends to choose ScreenResult over ScreenPlan.
     */
    private boolean gameOver = false;
    /**
     * Per-player isSuccessful values captured in the constructor, before update calls simulate.
     * The coin duration, frames and result close-up all follow these values.
     */
    private boolean[] success = new boolean[2];

    /**
     * Builds the asset path for a player's fight sprite. The order of the checks matters: a
     * critical player shows the critical pose, then an unsuccessful player in FIGHT shows the
     * block result, then a BLOCK action keeps the setup block pose even in FIGHT, and anything
     * else uses the lowercased action name. Poses come from the setup folder until FIGHT and from
     * the result folder after. Example: player 1 in SETUP with a BLOCK action gives
     * img/clash/1/setup/block.png.
     */
    private static String clash(Game game, Phase phase, int player) {
        String action;
        boolean diceRolled = Phase.FIGHT.equals(phase);

        Game.Player p = game.getPlayer(player);
        if (p.isCritical())
            action = "img/clash/" + player + '/' + (diceRolled ? "result" : "setup") + "/critical";
        else if (diceRolled && !p.isSuccessful())
            action = "img/clash/" + player + "/result/block";
        else if (Game.Action.BLOCK.equals(p.getAction()))
            action = "img/clash/" + player + "/setup/block";
        else
            action = "img/clash/" + player + '/' + (diceRolled ? "result" : "setup") + '/' + p.getAction().name().toLowerCase();

        return action + ".png";
    }

    /**
     * Tracks no pointers: the clash plays without input.
     */
    public ScreenClash(GameApplication application) {
        super(application, 0);
        Game sim = application.getSimulation();
        success[0] = sim.getPlayer(0).isSuccessful();
        success[1] = sim.getPlayer(1).isSuccessful();
    }

    /**
     * Registers every texture key that render looks up, with the fight, coin and close-up paths
     * starting from phase SETUP and player 0. It also fetches the program and sprite whose
     * presence gates drawing in render. It returns false after one pass, whereas
     * ScreenLoading.initialize returns true until its core load is done.
     */
    @Override
    protected boolean initialize() {
        GameResources res = application.getResources();
        gui = res.getLayout("json/clash.layout.json");
        GUITextures textures = res.getGUITextures();
        textures.set("/background", "img/common/background.jpg");
        Bars.load(textures);
        textures.set("/clash/coin", "img/clash/coin/attack/0.png");
        textures.set("/clash/fight/0", clash(application.getSimulation(), phase, 0));
        textures.set("/clash/fight/1", clash(application.getSimulation(), phase, 1));
        textures.set("/clash/dust/0", "img/clash/0/dust.png");
        textures.set("/clash/dust/1", "img/clash/1/dust.png");
        textures.set("/clash/closeup/neutral", "img/clash/" + player + "/closeup/0.png");
        textures.set("/clash/closeup/result", "img/clash/" + player + "/failure/0.png");
        GameResourcesGL resGL = res.getResourcesGL();
        program = resGL.getProgramGame();
        sprite = resGL.getSprite();
        time = 0;
        return false;
    }

    /**
     * Adds dT divided by the phase's duration to progress and moves to the next phase when
     * progress reaches 1. It returns true while the clash continues and false once it has set
     * another screen.
     */
    @Override
    protected boolean update(float dT) {
        time += dT;

        Game sim = application.getSimulation();
        switch (phase) {

        case SETUP:
            if (progress <= 0)
                Log.d("ABCD", "SETUP_" + player);
            // Example: at 60 frames a second, dT is about 0.0167, so each frame adds about 0.0083
            // and SETUP lasts about 120 frames.
            progress += dT / 2F; // DUR=2s
            if (progress >= 1) {
                progress = 0;
                Game.Player p = sim.getPlayer(player);
                // A certain or critical player skips the coin toss. After player 0, player 1 gets
                // its own SETUP only if it is neither certain nor critical. Otherwise, or when
                // player 1 has just been set up, the fight starts at once and simulate runs; a
                // player who needs the toss goes on to TOSS_PRE.
                if (p.isCertain() || p.isCritical()) {
                    if (player == 0 && (!sim.getPlayer(1).isCertain()) && (!sim.getPlayer(1).isCritical())) {
                        player = 1;
                        phase = Phase.SETUP;
                    } else {
                        phase = Phase.FIGHT;
                        gameOver = sim.simulate();
                    }
                } else
                    phase = Phase.TOSS_PRE;
            }
            break;

        case TOSS_PRE:
            if (progress <= 0)
                Log.d("ABCD", "CLOSE_UP_PRE_" + player);
            progress += dT / 2F; // DUR=2s
            if (progress >= 1) {
                progress = 0;
                phase = Phase.TOSS;
            }
            break;

        case TOSS:
            if (progress <= 0) {
                Log.d("ABCD", "FLIP_COIN" + player);
                application.getResources().getResourcesAudio().playCoin();
            }
            // The toss length comes from the captured outcome through Coin, so the per-frame step
            // is dT divided by that outcome's duration.
            progress += dT / Coin.from(success[player]).duration();
            if (progress >= 1) {
                progress = 0;
                phase = Phase.TOSS_POST;
            }
            break;

        case TOSS_POST:
            if (progress <= 0)
                Log.d("ABCD", "CLOSE_UP_POST_" + player);
            progress += dT / 2F; // DUR=2s
            if (progress >= 1) {
                progress = 0;
                // After player 0's toss, player 1 always enters SETUP, and that SETUP decides
                // whether player 1 tosses or goes straight to FIGHT.
                if (player == 0) {
                    player = 1;
                    phase = Phase.SETUP;
                } else {
                    phase = Phase.FIGHT;
                    gameOver = sim.simulate();
                }
            }
            break;

        case FIGHT:
            if (progress <= 0)
                Log.d("ABCD", "FIGHT_" + player);
            progress += dT / 3F; // DUR=3s
            // progress is not reset here because the screen is replaced and update returns false
            // right after.
            if (progress >= 1) {
                if (gameOver)
                    application.setScreen(new ScreenResult(application));
                else
                    application.setScreen(new ScreenPlan(application));
                return false;
            }
            break;
        }
        return true;
    }

    /**
     * Sets up blending and an aspect-correct projection, refreshes the texture paths that depend
     * on the phase, and then draws each layout widget as a sprite. Nothing is drawn until
     * initialize has provided the program and sprite.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void render(int width, int height) {
        checkGlError();
        glClearColor(0.0431F, 0.0941F, 0.1176F, 1);

        // Colour is alpha-blended, while destination alpha is kept as it is (source factor zero,
        // destination factor one).
        glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ZERO, GL_ONE);

        glEnable(GL_CULL_FACE);
        glEnable(GL_BLEND);

        glViewport(0, 0, width, height);
        glClear(GL_COLOR_BUFFER_BIT);

        Matrix.setIdentityM(transform_projection, 0);
        // Fits the layout to a box whose short side spans -1..1 and whose long side spans the
        // aspect ratio. The projection divides that long axis by the ratio to bring it back into
        // -1..1. Example: 1920x1080 gives a ratio of 1.78, so the layout's x runs from -1.78 to
        // 1.78 and x = 1.78 maps to 1.
        if (width >= height) {
            float ratio = (float) width / height;
            Matrix.scaleM(transform_projection, 0, 1 / ratio, 1, 1);
            gui.resize(-ratio, -1, ratio, 1);
        } else {
            float ratio = (float) height / width;
            Matrix.scaleM(transform_projection, 0, 1, 1 / ratio, 1);
            gui.resize(-1, -ratio, 1, ratio);
        }

        if (program != null && sprite != null) {

            GUITextures textures = application.getResources().getGUITextures();
            // These paths are resolved again on every frame because they depend on the phase and,
            // once FIGHT begins, on the critical and success flags after simulation.
            textures.set("/clash/fight/0", clash(application.getSimulation(), phase, 0));
            textures.set("/clash/fight/1", clash(application.getSimulation(), phase, 1));
            application.getResources().update();

            glUseProgram(program.id);

            sprite.begin(program.attributes.position);

            Game sim = application.getSimulation();

            // Picks the coin frame for the current progress from the captured outcome, inside the
            // folder for this player's action.
            if (Phase.TOSS.equals(phase)) {
                int frame = Coin.from(success[player]).frame(progress);
                String action = sim.getPlayer(player).getAction().name().toLowerCase();
                textures.set("/clash/coin", "img/clash/coin/" + action + '/' + frame + ".png");
            }

            // In TOSS_POST the result close-up shows success or failure. In every other phase the
            // neutral close-up follows the current player.
            if (Phase.TOSS_POST.equals(phase)) {
                if (success[player])
                    textures.set("/clash/closeup/result", "img/clash/" + player + "/success/0.png");
                else
                    textures.set("/clash/closeup/result", "img/clash/" + player + "/failure/0.png");
            } else
                textures.set("/clash/closeup/neutral", "img/clash/" + player + "/closeup/0.png");

            // Greys out the scene around the toss: the value ramps from 0 to 1 over TOSS_PRE,
            // stays at 1 through TOSS and falls back to 0 over TOSS_POST. For example, halfway
            // through TOSS_PRE it is 0.5.
            final float desaturate;
            if (Phase.TOSS_PRE.equals(phase))
                desaturate = progress;
            else if (Phase.TOSS.equals(phase))
                desaturate = 1;
            else if (Phase.TOSS_POST.equals(phase))
                desaturate = 1 - progress;
            else
                desaturate = 0;

            // Widgets are matched by name first, and only unmatched widgets are handed to Bars.
            gui.widgets(new Gui.Widgets() {
                final float[] bounds = new float[4];
                @Override
                public void widget(Gui.Widget widget) {
                    int texture;
                    // offset is the horizontal shift as a fraction of the widget's width.
                    float offset = 0;
                    float fixedDesaturation = 0;
                    boolean zoom = false;
                    boolean spin = false;
                    Game sim = application.getSimulation();
                    if ("background".equals(widget.name())) {
                        if (Phase.FIGHT.equals(phase))
                            offset = 0.05F * progress;
                        fixedDesaturation = desaturate;
                        texture = textures.get("/background");
                    } else if ("p1-fight".equals(widget.name())) {
                        // All four fight and dust layers share the zoom, which plays only during
                        // player 0's SETUP.
                        zoom = phase == Phase.SETUP && player == 0;
                        // Fighters start 0.2 widths in from their side and move a further 0.05
                        // widths outward over FIGHT. Their dust drifts 0.1 widths the opposite
                        // way.
                        offset = 0.2f;
                        if (Phase.FIGHT.equals(phase))
                            offset += 0.05F * progress;
                        fixedDesaturation = desaturate;
                        texture = textures.get("/clash/fight/0");
                    } else if ("p2-fight".equals(widget.name())) {
                        zoom = phase == Phase.SETUP && player == 0;
                        offset = -0.2f;
                        if (Phase.FIGHT.equals(phase))
                            offset -= 0.05F * progress;
                        fixedDesaturation = desaturate;
                        texture = textures.get("/clash/fight/1");
                    } else if ("p1-dust".equals(widget.name())) {
                        zoom = phase == Phase.SETUP && player == 0;
                        offset = 0.2f;
                        if (Phase.FIGHT.equals(phase))
                            offset -= 0.1F * progress;
                        fixedDesaturation = desaturate;
                        texture = textures.get("/clash/dust/0");
                    } else if ("p2-dust".equals(widget.name())) {
                        zoom = phase == Phase.SETUP && player == 0;
                        offset = -0.2f;
                        if (Phase.FIGHT.equals(phase))
                            offset += 0.1F * progress;
                        fixedDesaturation = desaturate;
                        texture = textures.get("/clash/dust/1");
                    } else if (widget.name().contains("closeup-neutral")) {
                        // Only the current player's close-up is drawn, and the neutral close-up
                        // only during TOSS_PRE and TOSS.
                        if ((player == 0 && widget.name().contains("p2")) || (player == 1 && widget.name().contains("p1")))
                            return;
                        else if (Phase.SETUP.equals(phase) || Phase.FIGHT.equals(phase) || Phase.TOSS_POST.equals(phase))
                            return;
                        else
                            texture = textures.get("/clash/closeup/neutral");
                    } else if (widget.name().contains("closeup-result")) {
                        if ((player == 0 && widget.name().contains("p2")) || (player == 1 && widget.name().contains("p1")))
                            return;
                        else if (!Phase.TOSS_POST.equals(phase))
                            return;
                        else
                            texture = textures.get("/clash/closeup/result");
                    } else if (widget.name().contains("coin")) {
                        // The coin is drawn only for the current player and only during TOSS.
                        if ((player == 0 && widget.name().contains("p2")) || (player == 1 && widget.name().contains("p1")))
                            return;
                        else if (!Phase.TOSS.equals(phase) || Phase.TOSS_POST.equals(phase))
                            return;
                        else {
                            spin = true;
                            texture = textures.get("/clash/coin");
                        }
                    } else if (Phase.FIGHT.equals(phase) && (texture = Bars.texture(textures, widget.path(), sim, progress)) >= 0) {
                        // the animated fight bar texture is already assigned
                    } else if ((texture = Bars.texture(textures, widget.path(), sim)) < 0)
                        return;

                    // A texture id of 0 is treated as nothing to draw.
                    if (texture != 0) {
                        Matrix.setIdentityM(transform_view, 0);
                        widget.bounds(bounds);
                        if (offset != 0) {
                            // Example: an offset of 0.2 on a widget 1.5 wide shifts both x edges
                            // by 0.3.
                            final float off = offset * (bounds[2] - bounds[0]);
                            bounds[0] += off;
                            bounds[2] += off;
                        }
                        if (zoom) {
                            // Enlarges each side by up to 12.5% of the size, shrinking to no
                            // enlargement as progress reaches 1. At progress 0 a width of 2 grows
                            // to 2.5.
                            float alpha = (1 - progress) * .125f;
                            float extend_x = alpha * (bounds[2] - bounds[0]);
                            float extend_y = alpha * (bounds[3] - bounds[1]);
                            bounds[0] -= extend_x;
                            bounds[1] -= extend_y;
                            bounds[2] += extend_x;
                            bounds[3] += extend_y;
                        }
                        if (spin) {
                            // Lifts the coin by sin(pi * alpha) of its height: no lift at alpha 0
                            // or 1, and a full height at 0.5.
                            float alpha = (float) Math.sin(Coin.from(success[player]).alpha(progress) * Math.PI);
                            float off = alpha * (bounds[3] - bounds[1]);
                            bounds[1] += off;
                            bounds[3] += off;
                        }
                        // Centres the quad and scales it by the half-extents, so a quad spanning
                        // -1..1 covers the bounds. The projection is then applied on the left.
                        Matrix.translateM(transform_view, 0, 0.5f * (bounds[0] + bounds[2]), 0.5f * (bounds[1] + bounds[3]), 0);
                        Matrix.scaleM(transform_view, 0, 0.5f * (bounds[2] - bounds[0]), 0.5f * (bounds[3] - bounds[1]), 1);
                        Matrix.multiplyMM(transform, 0, transform_projection, 0, transform_view, 0);
                        glUniformMatrix4fv(program.uniforms.transform, 1, false, transform, 0);
                        glBindTexture(GL_TEXTURE_2D, texture);

                        // The desaturate uniform is written only when the shader has it (location
                        // not -1). It is reset to 0 after the draw so that later widgets are not
                        // greyed.
                        if (fixedDesaturation > 0 && program.uniforms.desaturate >= 0)
                            glUniform1f(program.uniforms.desaturate, fixedDesaturation);

                        sprite.render();

                        if (fixedDesaturation > 0 && program.uniforms.desaturate >= 0)
                            glUniform1f(program.uniforms.desaturate, 0);
                    }
                }
            });

            sprite.end();

            // Undoes the clear colour, blending and culling set at the top of render.
            glClearColor(0F, 0F, 0F, 0F);
            glBlendFunc(GL_ONE, GL_ZERO);

            glDisable(GL_CULL_FACE);
            glDisable(GL_BLEND);

        }
    }

    /**
     * Unregisters the clash-only texture keys, leaving /background and anything Bars registered in
     * place.
     */
    @Override
    protected void dispose() {
        GUITextures textures = application.getResources().getGUITextures();
        textures.unset("/clash/coin");
        textures.unset("/clash/closeup/neutral");
        textures.unset("/clash/closeup/result");
        textures.unset("/clash/fight/0");
        textures.unset("/clash/fight/1");
        textures.unset("/clash/dust/0");
        textures.unset("/clash/dust/1");
    }
}
