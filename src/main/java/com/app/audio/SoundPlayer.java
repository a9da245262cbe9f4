package com.app.audio;

import android.media.AudioManager;

/**
 * Has no player of its own. Every instance plays the shared SoundManager.musicPlayer, that is,
 * whatever music was loaded last.
 */
public class SoundPlayer {

    /** Режим повторения эффекта. */
    boolean looping;

    /**
     * Конструктор класса.
     * @param loop - Режим повторения эффекта.
     */
    public SoundPlayer(boolean loop) { looping = loop; }

    /**
     * Проигрывает музыку.
     */
    public void play() {

        AudioManager audioManager = SoundManager.audioManager;

        // получаем текущий уровень громкости
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Half the system music volume. Example: level 10 of 15 gives 0.33 per channel.
        SoundManager.musicPlayer.setVolume(volume / 2f, volume / 2f);
        // если нужно - зацикливаем проигрываемый звук
        SoundManager.musicPlayer.setLooping(looping);
        // запускаем звук на проигрывание
        SoundManager.musicPlayer.start();
    }
}
