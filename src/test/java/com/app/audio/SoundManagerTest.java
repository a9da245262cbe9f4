/*
 * Exercises SoundManager's static switches against Robolectric's SoundPool and MediaPlayer
 * shadows. Short sounds are loaded by name and play only while soundEnabled is set. Music is
 * loaded by name into the static musicPlayer, which plays, pauses, resumes and stops only as
 * musicEnabled allows. The second test covers music loaded and played while off, which must still
 * start looping once music is switched on and resumed. Both tests init the shared instance first.
 */
package com.app.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import com.game.engine.common.GameData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest implements GameData {
    @Test
    public void playsSoundsAndMusicAsTheSettingsAllow() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric decodes no audio: it is told the length of each music file it opens
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundManager sounds = SoundManager.getInstance();
        sounds.init(context);
        // The name is the key for play and stop, and soundIds[4] is the raw resource; the sound
        // flag is read at play time, not at load.
        sounds.loadSound("cutsound", soundIds[4], 1);
        ShadowSoundPool pool = shadowOf(SoundManager.soundPool);

        SoundManager.soundEnabled = false;
        sounds.playSound("cutsound", 1f);
        assertFalse(pool.wasResourcePlayed(soundIds[4]));
        SoundManager.soundEnabled = true;
        sounds.playSound("cutsound", 1f);
        assertTrue(pool.wasResourcePlayed(soundIds[4]));
        // a name never loaded plays nothing
        sounds.playSound("chainsawsound", 1f);
        // Stopping one sound and stopping all sounds have no assert; they only have to run without
        // throwing.
        sounds.stopSound("cutsound");
        sounds.stopAllSounds();

        sounds.loadMusic("loopsound", true, soundIds[0], true);
        SoundManager.musicEnabled = false;
        // With music off, playMusic leaves the player stopped.
        sounds.playMusic("loopsound");
        assertFalse(SoundManager.musicPlayer.isPlaying());
        SoundManager.musicEnabled = true;
        sounds.playMusic("loopsound");
        assertTrue(SoundManager.musicPlayer.isLooping() && SoundManager.musicPlayer.isPlaying());
        sounds.pauseMusic();
        assertFalse(SoundManager.musicPlayer.isPlaying());
        SoundManager.musicEnabled = false;
        // Resume obeys the flag too: while music is off it does nothing, and once music is on it
        // restarts the paused music.
        sounds.resumeMusic();
        assertFalse(SoundManager.musicPlayer.isPlaying());
        SoundManager.musicEnabled = true;
        sounds.resumeMusic();
        assertTrue(SoundManager.musicPlayer.isPlaying());
        sounds.stopMusic();
        assertFalse(SoundManager.musicPlayer.isPlaying());
        sounds.releaseAll();
        // releaseAll drops the static musicPlayer to null, which is why the second test calls init
        // before loading.
        assertNull(SoundManager.musicPlayer);
    }

    @Test
    public void musicLoadedWhileOffLoopsOnceSwitchedOn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundManager sounds = SoundManager.getInstance();
        sounds.init(RuntimeEnvironment.getApplication());
        SoundManager.musicEnabled = false;
        sounds.loadMusic("loopsound", true, soundIds[0], true);
        // Played while off, the music does not start, yet the later resumeMusic starts it, looping
        // as it was loaded.
        sounds.playMusic("loopsound");
        SoundManager.musicEnabled = true;
        sounds.resumeMusic();
        assertTrue(SoundManager.musicPlayer.isLooping() && SoundManager.musicPlayer.isPlaying());
        sounds.releaseAll();
    }
}
