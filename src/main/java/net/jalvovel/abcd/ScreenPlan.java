/*
 * Runs the screen where each player in turn picks an action and, in arcade mode, may play a short
 * tap-the-target minigame. update advances a phase machine: a one-second slide-in, then PICK,
 * where holding one of five buttons for one second commits the choice, then optional arcade
 * phases, then a one-second slide-out. Each pass handles player 0, then player 1, and then hands
 * control to ScreenSync. render reads the same shared fields (phase, progress, times, point, hit,
 * player) to choose textures and to animate widgets. initialize has to run before update or
 * render, because it assigns gui.
 */
package net.jalvovel.abcd;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.util.Arrays;

import net.jalvovel.abcd.util.GLUtils;
import net.jalvovel.abcd.util.GUITextures;
import net.jalvovel.mingui.Gui;

public class ScreenPlan extends GameScreen {

    /**
     * PICK has no case of its own and is handled by the default branch of update; the arcade
     * phases run only between PICK and MOVE_OUT.
     */
    private enum Phase {MOVE_IN, PICK, ARCADE_PRE, ARCADE_PLAY, ARCADE_RESULT, ARCADE_POST, MOVE_OUT}

    private Gui gui;
    private Phase phase = Phase.MOVE_IN;
    private GameResourcesGL.GLProgramGame program;
    private GameResourcesGL.GLSprite sprite;
    /**
     * Target position inside the arcade widget's inset area, each coordinate in [0,1]; it gets a
     * new random value at the start of each round.
     */
    private final float[] point = new float[2];
    private final float[] transform = new float[16];
    private final float[] transform_projection = new float[16];
    private final float[] transform_view = new float[16];
    /**
     * Seconds each button has been held without a break, indexed attack, block, dodge, random, ai;
     * this order matches the pick array in update and the actions array in render.
     */
    private final float[] times = new float[5];
    /**
     * Phase-local timer that runs from 0 to 1 and is reset on every phase change; it also drives
     * the slide animation.
     */
    private float progress = 0;
    private double time;
    /**
     * Half the side of the square target, as a fraction of the smaller side of the arcade widget.
     */
    private static final float POINT_SIZE = 0.15f;
    /**
     * Player whose turn it is, 0 or 1.
     */
    private int player;
    private boolean hit;
    /**
     * Number of arcade rounds played so far, and how many of them were hits; both range from 0 to
     * 10.
     */
    private int round;
    private int hits;

    public ScreenPlan(final GameApplication application) {
        super(application, 1);
        application.getSimulation().updateCritical();
    }

    @Override
    protected boolean initialize() {
        GameResources res = application.getResources();
        // Widget names tested in update and render ("attack-button", "arcade", the "-frame" and
        // "-selection" names) must exist in this layout.
        gui = res.getLayout("json/plan.layout.json");
        GUITextures textures = res.getGUITextures();
        textures.set("/background", "img/common/background.jpg");
        Bars.load(textures);
        textures.set("/plan/arcade", "img/plan/arcade/0.png");
        textures.set("/plan/attack", "img/plan/attack/0.png");
        textures.set("/plan/block", "img/plan/block/0.png");
        textures.set("/plan/dodge", "img/plan/dodge/0.png");
        textures.set("/plan/random", "img/plan/random/0.png");
        textures.set("/plan/ai", "img/plan/ai/0.png");
        textures.set("/plan/selection", "img/common/select/0.png");
        textures.set("/plan/comic", "img/plan/" + player + "/neutral.png");
        // Loads the three action poses for the current player ahead of time, so the comic texture
        // chosen in render can switch between them.
        res.loadAsync("img/plan/" + player + "/attack.png", "img/plan/" + player + "/block.png", "img/plan/" + player + "/dodge.png");
        GameResourcesGL resGL = res.getResourcesGL();
        program = resGL.getProgramGame();
        sprite = resGL.getSprite();
        time = 0;
        return false;
    }

    @Override
    protected boolean update(final float dT) {
        time += dT;
        // An AI player skips picking. If that player is 1, or player 1 is also AI, the screen goes
        // straight to ScreenSync. Otherwise the turn moves to player 1. Example: player 0 is AI
        // and player 1 is human, so player becomes 1 and MOVE_IN continues.
        if ( phase.equals(Phase.MOVE_IN) && application.getSimulation().getPlayer(player).isAI() ) {
            if ( player == 1 || application.getSimulation().getPlayer(1).isAI() ) {
                application.setScreen(new ScreenSync(application));
                return true;
            }
            else {
                player = 1;
                GameResources res = application.getResources();
                // Drops player 0's poses before loading the same three poses for player 1.
                res.clearTemporary();
                res.loadAsync("img/plan/" + player + "/attack.png", "img/plan/" + player + "/block.png", "img/plan/" + player + "/dodge.png");
            }
        }
        switch ( phase ) {
            case MOVE_IN:
                progress += dT;
                if ( progress >= 1 ) {
                    progress = 0;
                    phase = Phase.PICK;
                }
                break;
            case MOVE_OUT:
                // At the end of the slide-out, times is cleared so the next player starts with no
                // button held. After player 1, player is reset to 0 and the screen hands over to
                // ScreenSync; after player 0, the pass repeats for player 1.
                progress += dT;
                if ( progress >= 1 ) {
                    phase = Phase.MOVE_IN;
                    progress = 0;
                    Arrays.fill(times, 0);
                    if ( player != 0 ) {
                        player = 0;
                        application.setScreen(new ScreenSync(application));
                        return false;
                    }
                    else {
                        player = 1;
                        GameResources res = application.getResources();
                        res.clearTemporary();
                        res.loadAsync("img/plan/" + player + "/attack.png", "img/plan/" + player + "/block.png", "img/plan/" + player + "/dodge.png");
                    }
                }
                break;
            case ARCADE_PRE:
                // Halving dT makes the lead-in last two seconds. The round counters and the first
                // target are set only once this lead-in ends.
                progress += dT/2;
                if ( progress >= 1 ) {
                    progress = 0;
                    round = 0;
                    hits = 0;
                    hit = false;
                    point[0] = (float)(Math.random());
                    point[1] = (float)(Math.random());
                    phase = Phase.ARCADE_PLAY;
                }
                break;
            case ARCADE_POST:
                progress += dT;
                // The score is the hit ratio over ten rounds. For example, 7 hits gives 0.7, which
                // is stored with setArcade.
                if ( progress >= 1 ) {
                    progress = 0;
                    phase = Phase.MOVE_OUT;
                    Log.d("ABcD", "Arcade[" + player + "] = " + (hits / 10f));
                    application.getSimulation().getPlayer(player).setArcade(hits / 10f);
                }
                break;
            case ARCADE_PLAY:
                // The player's stored arcade value sets the round speed. A value of 0.5 gives a
                // two-second timeout. A value of 0 never advances progress, so only a touch can
                // end the round.
                progress += application.getSimulation().getPlayer(player).getArcade() * dT;
                if ( progress >= 1 ) {
                    progress = 0;
                    phase = Phase.ARCADE_RESULT;
                }
                // Converts pointer positions from [0,1] into layout coordinates, using the
                // layout's right and top edges as half-extents. Example: at 1920x1080 the
                // half-width is 1.778, so pos x 0.75 maps to 0.889.
                float[] bounds = new float[4];
                gui.bounds(bounds);
                float scaleX = bounds[2];
                float scaleY = bounds[3];
                Gui.Widget widget = gui.widget("/comic/arcade");
                widget.bounds(bounds);
                // Uses the same target square that render draws, so the touch test matches what is
                // on screen.
                pointBounds(bounds);
                float x, y;
                float[] pos = new float[2];
                int n = pointers();
                for ( int i = 0; i < n; i++ ) {
                    if ( getPointer(i, pos) ) {
                        x = (2 * pos[0] - 1) * scaleX;
                        y = (2 * pos[1] - 1) * scaleY;
                        // The touch test runs after the timeout check, so a touch in the frame
                        // where time runs out still counts as a hit.
                        if ( x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3] ) {
                            hit = true;
                            phase = Phase.ARCADE_RESULT;
                        }
                    }
                }
                break;
            case ARCADE_RESULT:
                // The result is shown for half as long as a round's timeout.
                progress += application.getSimulation().getPlayer(player).getArcade() * dT * 2;
                if ( progress >= 1 ) {
                    progress = 0;
                    if ( hit ) {
                        hits++;
                    }
                    round += 1;
                    // After the tenth round, control moves to ARCADE_POST; otherwise a new target
                    // is placed and hit is cleared.
                    if ( round < 10 ) {
                        point[0] = (float)(Math.random());
                        point[1] = (float)(Math.random());
                        hit = false;
                        phase = Phase.ARCADE_PLAY;
                    }
                    else {
                        phase = Phase.ARCADE_POST;
                    }
                }
                break;
            default:
                // This local array hides the hit field, which this branch leaves untouched. A
                // button counts as pressed if any pointer is over it.
                boolean[] hit = new boolean[5];
                pos = new float[2];
                n = pointers();
                for ( int i = 0; i < n; i++ ) {
                    if ( getPointer(i, pos) ) {
                        widget = gui.pick(pos[0], pos[1]);
                        hit[0] |= "attack-button".equals(widget.name());
                        hit[1] |= "block-button".equals(widget.name());
                        hit[2] |= "dodge-button".equals(widget.name());
                        hit[3] |= "random-button".equals(widget.name());
                        hit[4] |= "ai-button".equals(widget.name());
                    }
                }
                // The select sound plays only on the first frame of a press. Releasing a button
                // resets its time, so a choice needs one continuous one-second hold.
                for ( int i = 0; i < times.length; i++ ) {
                    if ( hit[i] ) {
                        if ( times[i] == 0 )
                            application.getResources().getResourcesAudio().playSelect();
                        times[i] += dT;
                    } else
                        times[i] = 0;
                }
                // If several buttons reach one second in the same frame, the later checks win: ai
                // beats random, which beats dodge, and so on. The initial BLOCK value matters only
                // when next stays false.
                boolean next = false;
                Game.Action action = Game.Action.BLOCK;
                if ( times[0] >= 1 ) {
                    Log.d("ABcD", "attack");
                    action = Game.Action.ATTACK;
                    application.getResources().getResourcesAudio().playAck();
                    next = true;
                }
                if ( times[1] >= 1 ) {
                    Log.d("ABcD", "block");
                    action = Game.Action.BLOCK;
                    application.getResources().getResourcesAudio().playAck();
                    next = true;
                }
                if ( times[2] >= 1 ) {
                    Log.d("ABcD", "dodge");
                    action = Game.Action.DODGE;
                    application.getResources().getResourcesAudio().playAck();
                    next = true;
                }
                if ( times[3] >= 1 ) {
                    Log.d("ABcD", "random");
                    action = null;
                    application.getResources().getResourcesAudio().playAck();
                    next = true;
                }
                if ( times[4] >= 1 ) {
                    Log.d("ABcD", "ai");
                    // Marks this player as AI, so the check at the top of update skips picking for
                    // this player whenever a MOVE_IN phase begins.
                    application.getSimulation().getPlayer(player).setAI(true);
                    action = null;
                    application.getResources().getResourcesAudio().playAck();
                    next = true;
                }
                if ( next ) {
                    Game sim = application.getSimulation();
                    sim.getPlayer(player).setAction(action);
                    // The minigame runs only in arcade mode, for a human player who chose
                    // something other than block and is not critical; every other case slides
                    // straight out.
                    if ( application.getSimulation().isArcadeMode() && !sim.getPlayer(player).isAI() && !sim.getPlayer(player).getAction().equals(Game.Action.BLOCK) && !sim.getPlayer(player).isCritical() )
                        phase = Phase.ARCADE_PRE;
                    else
                        phase = Phase.MOVE_OUT;
                }
        }
        return true;
    }

    // Shrinks the given bounds to the square arcade target around the current point.
    private void pointBounds(float[] bounds) {
        float dx = bounds[2] - bounds[0];
        float dy = bounds[3] - bounds[1];
        // Example: bounds (-0.5,-0.5,0.5,0.5) give radius 0.15 and an inset area of ±0.35. Point
        // (0.5,0.5) then yields the square (-0.15,-0.15,0.15,0.15). The inset keeps the whole
        // square inside the widget for any point in [0,1].
        float radius = POINT_SIZE * Math.min(dx, dy);
        bounds[0] += radius;
        bounds[1] += radius;
        bounds[2] -= radius;
        bounds[3] -= radius;
        float x = bounds[0] + point[0] * (bounds[2] - bounds[0]);
        float y = bounds[1] + point[1] * (bounds[3] - bounds[1]);
        bounds[0] = x - radius;
        bounds[1] = y - radius;
        bounds[2] = x + radius;
        bounds[3] = y + radius;
    }

    @Override
    protected void render(final int width, final int height) {
        GLUtils.checkGlError();
        GLES20.glClearColor(0.0431f, 0.0941f, 0.1176f, 1.f);
        // The separate alpha factors (GL_ZERO, GL_ONE) blend colour by source alpha but leave
        // destination alpha unchanged.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Matrix.setIdentityM(transform_projection, 0);
        // The longer axis is scaled by 1/ratio, and the layout spans ±ratio on that axis, so
        // widget bounds map onto clip space. Example: 1920x1080 gives ratio 1.778 and x from
        // -1.778 to 1.778.
        if ( width >= height ) {
            float ratio = (float) width / height;
            Matrix.scaleM(transform_projection, 0, 1/ratio, 1, 1);
            gui.resize(-ratio, -1, ratio, 1);
        } else {
            float ratio = (float) height / width;
            Matrix.scaleM(transform_projection, 0, 1, 1/ratio, 1);
            gui.resize(-1, -ratio, 1, ratio);
        }
        if ( program != null && sprite != null ) {
            final GUITextures textures = application.getResources().getGUITextures();
            // Arcade target frames: 0 during play, then 1 for a hit or 2 for a miss while the
            // result is shown.
            if ( phase.equals(Phase.ARCADE_PLAY) ) {
                textures.set("/plan/arcade", "img/plan/arcade/0.png");
            } else if ( phase.equals(Phase.ARCADE_RESULT) ) {
                if ( hit ) {
                    textures.set("/plan/arcade", "img/plan/arcade/1.png");
                } else {
                    textures.set("/plan/arcade", "img/plan/arcade/2.png");
                }
            }
            String[] actions = new String[]{"attack", "block", "dodge", "random", "ai"};
            float max = 0;
            // The longest-held button shows frame 1 and the others frame 0. When nothing is held,
            // max is 0 and every button shows frame 1.
            for ( int i = 0; i < actions.length; i++ )
                max = Math.max(max, times[i]);
            boolean critical = application.getSimulation().getPlayer(player).isCritical();
            for ( int i = 0; i < times.length; i++ ) {
                String path = "/plan/" + actions[i];
                // path is built before actions[i] is overwritten, so a critical player's first
                // three buttons keep their own keys but use critical images. The comic lookups
                // below then also resolve to "critical" for those indices.
                if ( critical && i<3 )
                    actions[i] = "critical";
                textures.set(path, "img/plan/" + actions[i] + "/" + (times[i] < max ? 0 : 1) + ".png");
                // All buttons share one selection texture. If several are held, the last held
                // button's frame is used.
                if ( times[i] > 0 ) {
                    int selection = Buttons.selectionPick(times[i], 6);
                    textures.set("/plan/selection", "img/common/select/" + selection + ".png");
                }
            }
            // Outside the arcade phases, the comic shows the pose of the first held button among
            // attack, block and dodge, or neutral otherwise. During the arcade phases, it indexes
            // actions by the chosen action's ordinal, so that enum's first three constants must
            // line up with attack, block and dodge.
            if ( !phase.equals(Phase.ARCADE_PLAY) && !phase.equals(Phase.ARCADE_POST) && !phase.equals(Phase.ARCADE_PRE) && !phase.equals(Phase.ARCADE_RESULT) ) {
                if ( times[0] > 0 ) {
                    textures.set("/plan/comic", "img/plan/" + player + "/" + actions[0] + ".png");
                } else if ( times[1] > 0 ) {
                    textures.set("/plan/comic", "img/plan/" + player + "/" + actions[1] + ".png");
                } else if ( times[2] > 0 ) {
                    textures.set("/plan/comic", "img/plan/" + player + "/" + actions[2] + ".png");
                } else {
                    textures.set("/plan/comic", "img/plan/" + player + "/neutral.png");
                }
            } else {
                textures.set("/plan/comic", "img/plan/" + player + "/" + actions[application.getSimulation().getPlayer(player).getAction().ordinal()] + ".png");
            }
            application.getResources().update();
            GLES20.glUseProgram(program.id);
            sprite.begin(program.attributes.position);
            // A texture of 0 means the widget is skipped; a return skips it as well.
            gui.widgets(new Gui.Widgets() {
                final float[] bounds = new float[4];
                @Override
                public void widget(Gui.Widget widget) {
                    Game sim = application.getSimulation();
                    int texture = 0;
                    boolean transition = false;
                    boolean target = false;
                    if ( "background".equals(widget.name()) ) {
                        texture = textures.get("/background");
                    } else if ( widget.name().contains("-frame") ) {
                        // p1 frames are drawn only on player 0's turn, and p2 frames only on
                        // player 1's turn.
                        if ( (widget.name().startsWith("p1") && player != 0) || (widget.name().startsWith("p2") && player != 1) ) return;
                        if ( phase.equals(Phase.MOVE_IN) || phase.equals(Phase.MOVE_OUT) ) {
                            transition = true;
                        }
                        texture = textures.get("/plan/comic");
                    } else if ( "arcade".equals(widget.name()) ) {
                        if ( !phase.equals(Phase.ARCADE_PLAY) && !phase.equals(Phase.ARCADE_RESULT) ) return;
                        texture = textures.get("/plan/arcade");
                        target = true;
                    } else if ( "attack-button".equals(widget.name()) ) {
                        if ( phase != Phase.PICK ) return;
                        texture = textures.get("/plan/attack");
                    } else if ( "block-button".equals(widget.name()) ) {
                        if ( phase != Phase.PICK ) return;
                        texture = textures.get("/plan/block");
                    } else if ( "dodge-button".equals(widget.name()) ) {
                        if ( phase != Phase.PICK ) return;
                        texture = textures.get("/plan/dodge");
                    } else if ( "random-button".equals(widget.name()) ) {
                        if ( phase != Phase.PICK ) return;
                        texture = textures.get("/plan/random");
                    } else if ( "ai-button".equals(widget.name()) ) {
                        if ( phase != Phase.PICK ) return;
                        texture = textures.get("/plan/ai");
                    } else if ( widget.name().endsWith("-selection") ) {
                        if ( phase != Phase.PICK ) return;
                        if ( widget.name().startsWith("attack") && times[0] > 0 ) {
                            texture = textures.get("/plan/selection");
                        } else if ( widget.name().startsWith("block") && times[1] > 0 ) {
                            texture = textures.get("/plan/selection");
                        } else if ( widget.name().startsWith("dodge") && times[2] > 0 ) {
                            texture = textures.get("/plan/selection");
                        } else if ( widget.name().startsWith("random") && times[3] > 0 ) {
                            texture = textures.get("/plan/selection");
                        } else if ( widget.name().startsWith("ai") && times[4] > 0 ) {
                            texture = textures.get("/plan/selection");
                        } else return;
                    } else {
                        // Any widget not named above is handled by Bars; a negative result hides
                        // it.
                        texture = Bars.texture(textures, widget.path(), sim);
                        if ( texture < 0 ) return;
                    }
                    if ( texture != 0 ) {
                        Matrix.setIdentityM(transform_view, 0);
                        widget.bounds(bounds);
                        // v runs from 1 to 0 during MOVE_IN and from 0 to 1 during MOVE_OUT, and
                        // squaring it eases the motion. At v=1, player 0's frame has its right
                        // edge moved to x=-1, and player 1's frame has its left edge moved to x=1.
                        if ( transition && progress < 1 ) {
                            float v;
                            if ( phase == Phase.MOVE_IN ) {
                                v = (1-progress);
                            } else {
                                v = progress;
                            }
                            float dx;
                            if ( player == 0 ) {
                                dx = -(bounds[2]+1)*v*v;
                            } else {
                                dx = (1-bounds[0])*v*v;
                            }
                            bounds[0] += dx;
                            bounds[2] += dx;
                        }
                        if ( target )
                            pointBounds(bounds);
                        // Moves to the center of the bounds and scales by half their width and
                        // height, then combines this with the projection.
                        Matrix.translateM(transform_view, 0, 0.5f*(bounds[0] + bounds[2]), 0.5f*(bounds[1] + bounds[3]), 0);
                        Matrix.scaleM(transform_view, 0, 0.5f*(bounds[2] - bounds[0]), 0.5f*(bounds[3] - bounds[1]), 1);
                        Matrix.multiplyMM(transform, 0, transform_projection, 0, transform_view, 0);
                        GLES20.glUniformMatrix4fv(program.uniforms.transform, 1, false, transform, 0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                        sprite.render();
                    }

                }
            });
            sprite.end();
            // Resets the clear colour, blend and culling state that were changed at the start of
            // render.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    protected void dispose() {
        GUITextures textures = application.getResources().getGUITextures();
        // Unsets only the plan keys; /background and the keys loaded by Bars are left in place.
        textures.unset("/plan/comic");
        textures.unset("/plan/attack");
        textures.unset("/plan/block");
        textures.unset("/plan/dodge");
        textures.unset("/plan/random");
        textures.unset("/plan/ai");
        textures.unset("/plan/selection");
        textures.unset("/plan/arcade");
    }

}
