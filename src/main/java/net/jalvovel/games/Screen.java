/*
 * Receives pointer down, move and up events per pointer index, plus per-frame updates with the
 * viewport size.
 */
package net.jalvovel.games;

public interface Screen {

    void pointerDown(int pointer, float x, float y);

    void pointerMove(int pointer, float x, float y);

    void pointerUp(int pointer, float x, float y);

    void update(float delta, int viewportWidth, int viewportHeight);

}
