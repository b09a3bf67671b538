/*
 * Loads four sound effects into one SoundPool when constructed and plays them at a shared volume.
 * The volume is read at play time, so setVolume affects only later plays.
 */
package net.jalvovel.abcd;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public final class GameResourcesAudio {

    private float volume = 1.0f;

    private final SoundPool soundPool;
    private final int ack;
    private final int select;
    private final int coin;
    private final int death;

    public GameResourcesAudio(Context ctx, float volume) {
        // Allows up to four streams at once on the music stream; the last argument is the
        // sample-rate quality value 0.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // Each load returns the id that play needs later; 1 is the load priority.
        ack = soundPool.load(ctx, R.raw.ack, 1);
        select = soundPool.load(ctx, R.raw.select, 1);
        coin = soundPool.load(ctx, R.raw.coin, 1);
        death = soundPool.load(ctx, R.raw.death, 1);
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void playAck() {
        play(ack);
    }

    public void playSelect() {
        play(select);
    }

    public void playCoin() {
        play(coin);
    }

    public void playDeath() {
        play(death);
    }

    private void play(int id) {
        // Same volume on the left and right channels, priority 1, no looping (0) and normal
        // playback rate (1).
        soundPool.play(id, this.volume, this.volume, 1, 0, 1);
    }
}
