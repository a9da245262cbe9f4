package com.aldemex.velraro;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        fixScreenWidth = getResources();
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
