/*
 * Base for screens that defers setup to the first frames, then updates and renders each frame and
 * disposes when the update asks to stop. Touch events pass to a Pointers tracker whose capacity is
 * set in the constructor; subclasses read positions through pointers and getPointer.
 */
package net.jalvovel.abcd;

import net.jalvovel.abcd.util.Pointers;
import net.jalvovel.games.Screen;

public abstract class GameScreen implements Screen {

    protected final GameApplication application;
    private final Pointers pointers;
    private boolean init = false;

    protected GameScreen(GameApplication application, int pointers) {
        if (application == null)
            throw new NullPointerException();
        this.application = application;
        this.pointers = new Pointers(pointers);
    }

    protected abstract boolean initialize();

    protected abstract boolean update(float dT);

    protected abstract void render(int width, int height);

    protected abstract void dispose();

    public int pointers() {
        return this.pointers.count();
    }

    public boolean getPointer(int index, float[] position) {
        return this.pointers.get(index, position);
    }

    @Override
    public void update(float dT, int width, int height) {
        // A true result from initialize means it is not finished: the frame ends and initialize
        // runs again on the next call. Only false marks the screen as set up.
        if (!this.init) {
            if (this.initialize())
                return;
            this.init = true;
        }
        // A false update skips render and calls dispose; it happens again on each later frame in
        // which update returns false.
        if (this.update(dT))
            this.render(width, height);
        else
            this.dispose();
    }

    @Override
    public void pointerDown(int id, float x, float y) {
        this.pointers.onDown(id, x, y);
    }

    @Override
    public void pointerMove(int id, float x, float y) {
        this.pointers.onMove(id, x, y);
    }

    @Override
    public void pointerUp(int id, float x, float y) {
        this.pointers.onUp(id, x, y);
    }
}
