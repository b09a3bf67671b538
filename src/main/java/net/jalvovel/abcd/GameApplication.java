/*
 * Adds the simulation, game resources, a help viewer and settings persistence to the base
 * application.
 */
package net.jalvovel.abcd;

import net.jalvovel.games.Application;

public interface GameApplication extends Application {

	Game getSimulation();

	GameResources getResources();

	void showVideo(String videoID);

	void load(GameSettings settings);

	void save(GameSettings settings);

}
