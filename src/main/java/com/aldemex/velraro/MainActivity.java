package com.aldemex.velraro;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.app.audio.SoundManager;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.level.LevelCache;
import com.velraro.data.PurchaseStore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

/**
 * The launcher activity. It holds the shared state the engine reads: the running activity, its
 * resources, one random generator, the texture format and the direct buffers GL is fed from.
 */
public class MainActivity extends Activity {

    /** The running activity. */
    public static MainActivity instance;

    /** The application's resources (raw models, shaders, drawables, strings). */
    public static Resources fixScreenWidth;

    /** The one random generator of the game. */
    public static Random random = new Random();

    /** Compressed textures the GPU takes: 0 none (bitmaps), 1 PVRTC, 2 ETC1. */
    public static int textureFormat;

    /** 1 while the unit textures are full size, so their cell offsets are used as they are; else halved. */
    public static int resolutionMode = 1;

    /** The screen in pixels: GameActivity keeps the longer side in getFontSize, the shorter in screenHeight. */
    public static int getFontSize;
    public static int screenHeight;
    /** The screen's size class: "small", "normal", "large" or "xlarge". */
    public static String screenSizeName;
    public static String deviceModel;
    public static String deviceManufacturer;
    /** The game font; null draws the system font. */
    public static Typeface typeface;

    /**
     * The level to play. The level start fills stage, level and the three weapon indexes before it
     * starts GameActivity; the stage info overlay adds what the level holds (GameScene.saveCounts).
     */
    public static Geometry.Counters counters = new Geometry.Counters();
    /** GameActivity's state: 11 preparing a level, 1 playing, 10 paused. */
    public static int gameState;
    /**
     * The result of the level just played, handed over before GameActivity finishes with -2: width
     * 1 passed, 2 humans lost, 3 no health left; height score, y humans saved, stage in maxFrames,
     * level in frame, stars in flipped (unhurt), visible (no human lost), active (accuracy).
     */
    public static Geometry.Settings2 inputState;
    /**
     * The screen to show after GameActivity, as it chose it: -4 (stage screen) and -3 (weapon menu)
     * and -2 (game over, with inputState) name it here, -1 (exit) leaves currentScreen and layoutId -1.
     */
    public static int currentScreen = -1;
    public static int layoutId = -1;
    public static int containerId = -1;
    public static final int stageScreen = 1;
    public static final int weaponScreen = 2;
    public static final int gameOverScreen = 3;

    /** The name each sound of soundIds is played under; null for the music and the menus' sounds. */
    static final String[] soundNames = {null, "shotgunsound", "shotgunreloadsound", "thundersound", "cutsound",
            "explosionsound", "chainsawendsound", "chainsawloopsound", "chainsawfailsound", "glovesound", null, null,
            null, null, null, "ballsound", "balldestroy", "attacksound", "eatsound", "shotgunempty", "neontubesound",
            "rollercoaster", null, null, "lasercannonendsound", "lasercannonloopsound", "lasercannonfailsound",
            "radialsound", "radialfailsound", "barretsound", "coltreloadsound", "lightsabersound", "cannonsound",
            "katanasound", "scissorsloopsound", "flutesound", "groungsound", "axesound", "disketesound"};

    /**
     * Where the program starts. The save data (PurchaseStore) must be open before this runs:
     * LevelCache copies the stage files into its storage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        fixScreenWidth = getResources();
        DisplayMetrics metrics = fixScreenWidth.getDisplayMetrics();
        getFontSize = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenSizeName = new String[] {"undefined", "small", "normal", "large", "xlarge"}
                [fixScreenWidth.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK];
        deviceModel = Build.MODEL;
        deviceManufacturer = Build.MANUFACTURER;

        // The game's sounds; the last argument is the loop count, -1 for those stopped by name.
        SoundManager.getInstance().init(this);
        for (int i = 0; i < soundNames.length; i++) {
            if (soundNames[i] != null) {
                boolean loop = soundNames[i].contains("loop") || soundNames[i].equals("radialsound")
                        || soundNames[i].equals("eatsound");
                SoundManager.getInstance().loadSound(soundNames[i], GameData.soundIds[i], loop ? -1 : 0);
            }
        }
        LevelCache.getInstance().initialize();

        // The first start arms the three tutorials, which the stage info then shows once each.
        PurchaseStore store = PurchaseStore.getSharedInstance();
        if (store.isFirstTime()) {
            for (int i = 0; i < 3; i++) {
                store.getPrefs().getLogTable().putInt("tuto" + i, -1);
            }
        }
    }

    /** Loads the animation, starts it on the view and returns it (a new one on every call). */
    public static Animation startAnimation2(Object view, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(instance, animationId);
        ((View) view).startAnimation(animation);
        return animation;
    }

    /** A direct, native-order buffer of one int, for a GL name or status. */
    public static IntBuffer newIntBuffer() {
        return ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    /** A direct, native-order float buffer of the given size in bytes. */
    public static FloatBuffer newFloatBuffer(int bytes) {
        return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /** Copies count floats of src, from offset on, to the start of dst and rewinds dst. */
    public static void copyToBuffer(float[] src, FloatBuffer dst, int count, int offset) {
        dst.position(0);
        dst.put(src, offset, count);
        dst.position(0);
    }

    public static ShortBuffer toShortBuffer(short[] values) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = newFloatBuffer(values.length * 4);
        buffer.put(values).position(0);
        return buffer;
    }

    /** Scales a horizontal length given for an 800 pixels wide landscape screen to this screen. */
    public static int scaleX(int value) {
        DisplayMetrics metrics = fixScreenWidth.getDisplayMetrics();
        return value * Math.max(metrics.widthPixels, metrics.heightPixels) / 800;
    }

    /** Scales a vertical length given for a 480 pixels high landscape screen to this screen. */
    public static int scaleY(int value) {
        DisplayMetrics metrics = fixScreenWidth.getDisplayMetrics();
        return value * Math.min(metrics.widthPixels, metrics.heightPixels) / 480;
    }
}
