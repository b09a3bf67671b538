/*
 * Holds the current Screen, which can be read and replaced.
 */
package net.jalvovel.games;

public interface Application {

    Screen getScreen();

    void setScreen(Screen screen);

}
