package com.app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.game.engine.common.GameData;
import com.game.engine.common.GameData.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * All state is static and the singleton only gives access to it. init must run before any load or
 * play, since it creates the pool and the maps.
 */
public class SoundManager implements GameData {

    /** Пул для воспроизведения коротких звуков. */
    public static SoundPool soundPool;

    /** Системный диспетчер звука. */
    public static AudioManager audioManager;

    /** Объект для "фонового" проигрывания музыки. */
    public static MediaPlayer musicPlayer;

    /** Флаги звуковых настроек. */
    public static boolean musicEnabled;
    public static boolean soundEnabled;

    /** Внутренние данные звукового диспетчера. */
    boolean musicActive;
    private static HashMap<String, SoundPlayer> musicMap;
    private static HashMap<String, Pair> soundMap;
    private static Context context;

    /** "Архитектурные" переменные. */
    private static SoundManager instance = null;
    private SoundManager() {}

    /**
     * Возвращает экземпляр диспетчера.
     * @return - Экземпляр диспетчера.
     */
    public static SoundManager getInstance() {
        if (instance == null) instance = new SoundManager();
        return instance;
    }

    /**
     * Выполняет инициализацию диспетчера.
     * @param ctx - Контекст приложения.
     */
    public void init(Context ctx) {

        context = ctx;
        // At most five sound streams play at once.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        // создается карта для хранения кэша коротких звуков
        musicMap = new HashMap<String, SoundPlayer>();
        soundMap = new HashMap<String, Pair>();

        // получаем системный диспетчер звука
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Проигрывает музыку по заданному ключу.
     * @param name - Ключ по которому будет проигрываться музыка.
     */
    public void playMusic(String name) {

        if (musicEnabled) {

            final SoundPlayer music = musicMap.get(name);
            if (music != null) music.play();
        }
    }

    /**
     * Проигрывает звук по заданному ключу.
     * @param name - Ключ по которому будет проигрываться звук.
     */
    public void playSound(String name, float rate) {

        if (soundEnabled && soundMap != null) {
            if (name != null) {

                Pair sounds = soundMap.get(name);
                // A name never loaded plays nothing, as stopSound stops nothing for it.
                if (sounds == null) return;
                // The stream ID returned by play is kept in tag, so stopSound and stopAllSounds
                // stop only the latest stream of each name.
                sounds.tag = soundPool.play(sounds.first, 1, 1, 0, sounds.second, 1);

                soundMap.put(name, sounds);
            }
        }
    }

    /**
     * Загружает звуковой эффект в память.
     * @param name - Ключ для регистрации звука в библиотеке.
     * @param id - Идентификатор, по которому он лежит в ресурсах.
     * @param loop - Число повторов (-1 — без конца).
     */
    public void loadSound(String name, int id, int loop) {

        // A name already loaded is ignored, and the first resource stays bound to it.
        if (soundMap.get(name) == null) {

            // загрузка звука
            int soundId = soundPool.load(context, id, 1);

            Pair sounds = new Pair(soundId, loop);
            if (sounds != null) soundMap.put(name, sounds);
        }
    }

    /**
     * Загружает музыку.
     * @param name - Ключ для регистрации музыки в библиотеке.
     * @param looping - Режим повторения музыки.
     * @param id - Идентификатор, по которому она лежит в ресурсах.
     * @param enabled - Загружать ли музыку.
     */
    public void loadMusic(String name, boolean looping, int id, boolean enabled) {

        // Does nothing unless enabled is true.
        if (enabled) {

            // если перед этим уже была загружена другая музыка - освобождаем
            // занятую ею память
            if (musicPlayer != null) musicPlayer.release();

            // Only one MediaPlayer exists at a time. Every SoundPlayer in musicMap plays this
            // newest one, whatever name it was registered under.
            musicPlayer = MediaPlayer.create(context, id);
            musicPlayer.setLooping(looping);
            musicActive = true;

            SoundPlayer music = new SoundPlayer(looping);
            if (music != null) musicMap.put(name, music);
        }
    }

    /**
     * Останавливает проигрывание всех звуков.
     */
    public void stopAllSounds() {

        // soundMap is created in the same init call as soundPool, so it is non-null here as well.
        if (soundPool != null) {

            Set<Map.Entry<String, Pair>> entrySet = soundMap.entrySet();
            Iterator<Map.Entry<String, Pair>> itr = entrySet.iterator();

            // проходим в цикле по списку всех зарегистрированных в
            // двиге звуков, и останавливаем воспроизведение
            while (itr.hasNext()) {

                Map.Entry<String, Pair> item = itr.next();
                Pair sounds = item.getValue();

                if (sounds != null) soundPool.stop(sounds.tag);
            }
        }
    }

    /**
     * Останавливает проигрывание звукового эффекта по ключу name.
     * @param name - Ключ для регистрации звука в библиотеке.
     */
    public void stopSound(String name) {

        if (soundPool != null) {

            Pair sounds = soundMap.get(name);
            if (sounds != null) soundPool.stop(sounds.tag);
        }
    }

    /**
     * Останавливает текущую музыку.
     */
    public void stopMusic() {

        if (musicPlayer != null)
            if (musicPlayer.isPlaying())
                musicPlayer.stop();
    }

    /**
     * Приостанавливает проигрывание текущей музыки.
     */
    public void pauseMusic() {

        if (musicPlayer != null)
            if (musicPlayer.isPlaying())
                musicPlayer.pause();
    }

    /**
     * Воспроизводит ранее приостановленную музыку.
     */
    public void resumeMusic() {

        // Resume is refused while music is disabled.
        if (musicPlayer != null && musicEnabled)
            if (!musicPlayer.isPlaying())
                musicPlayer.start();
    }

    /**
     * Освобождает используемые диспетчером звуков ресурсы.
     */
    public void releaseAll() {

        // soundPool and soundMap are kept, so short sounds still play after this.
        if (musicMap != null) musicMap.clear();

        if (audioManager != null)
            audioManager.unloadSoundEffects();

        // Nulling the player turns stop, pause and resume into no-ops until the next loadMusic.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }
}
