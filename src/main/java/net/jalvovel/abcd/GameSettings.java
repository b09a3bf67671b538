package net.jalvovel.abcd;

/**
 * The player's options: quick mode, the volume (negative while muted, keeping its level) and
 * arcade mode. GameApplication.load fills them and GameApplication.save applies and stores them.
 */
public final class GameSettings {

	private boolean quick;
	/**
	 * Until GameApplication.load replaces it, the volume is 1.0: full level and not muted.
	 */
	private float volume = 1.0F;
	private boolean arcade;

	public boolean isQuickMode() {
		return quick;
	}

	public void setQuickMode(boolean quick) {
		this.quick = quick;
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * Stored as given, sign included, so muting keeps the level.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	public boolean isArcadeMode() {
		return arcade;
	}

	public void setArcadeMode(boolean arcade) {
		this.arcade = arcade;
	}

}
