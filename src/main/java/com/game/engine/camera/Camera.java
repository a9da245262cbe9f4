/*
 * Keeps the single camera's view and projection matrices for the renderer. setTilt rebuilds the
 * view matrix each frame from the pitch and the shake counter, while the constructor and setup
 * fill the projection and copy it into a buffer for the GL uniform. screenToWorld and toWorld turn
 * pixel positions and sizes into screen coordinates using the width and height that setup stores,
 * so setup must run first for them to match the display.
 */
package com.game.engine.camera;

import android.util.DisplayMetrics;

import com.a.a.at.MatrixMath;
import com.aldemex.velraro.MainActivity;
import com.game.engine.common.Geometry;

import java.nio.FloatBuffer;

/**
 * The player's camera, one for the whole game. It stands at the origin and looks down -z, pitched
 * by the device tilt and jolted while it shakes. The view matrix turns world space into view
 * space; the projection maps view space to the screen, where x and y run from -1 to 1 across its
 * width and height (the space the 2D sprites and the stroke are drawn in).
 */
public class Camera implements Geometry {
    /**
     * Sixty degrees, the field of view passed to setPerspective.
     */
    private static final float FIELD_OF_VIEW = (float) (Math.PI / 3);
    private static Camera instance = null;

    /** Frames left to shake. */
    public int shake;
    /** The pitch set by setTilt, in radians. */
    public float pitch;

    private final Point3 position = new Point3();
    private final float[] view = new float[16];
    private final float[] projection = new float[16];
    private final FloatBuffer projectionBuffer = MainActivity.newFloatBuffer(64);
    /**
     * Both start at 1 so the pixel conversions never divide by zero before setup runs.
     */
    private int width = 1;
    private int height = 1;

    private Camera() {
        MatrixMath.getInstance().setIdentity(view);
        // Fills the projection before any setup, so getProjectionBuffer is usable right away.
        setProjection();
    }

    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    /** Sets the screen size in pixels. */
    public void setup(DisplayMetrics metrics, int width, int height) {
        this.width = width;
        this.height = height;
        setProjection();
        // Rebuilds the view level; this also uses up one frame of any shake.
        setTilt(0);
    }

    private void setProjection() {
        MatrixMath.getInstance().setPerspective(FIELD_OF_VIEW, 1f, 1f, 5000f, projection);
        MainActivity.copyToBuffer(projection, projectionBuffer, 16, 0);
    }

    /** Pitches the camera; called once a frame, it also plays one frame of the shake. */
    public void setTilt(double tilt) {
        MatrixMath math = MatrixMath.getInstance();
        pitch = (float) tilt;
        // Rebuilt from identity on every call, so pitches and jolts never add up across frames.
        math.setIdentity(view);
        math.rotateX(view, -pitch);
        if (shake > 0) {
            shake--;
            // Each jolt is a random whole offset from -4 to 4 in x and y, applied after the
            // rotation.
            math.translate(view, MainActivity.random.nextInt(9) - 4, MainActivity.random.nextInt(9) - 4, 0);
        }
        math.translate(view, -position.x, -position.y, -position.z);
    }

    /** Stops the shake. */
    public void pause() {
        shake = 0;
    }

    /** Stops the shake and levels the camera. */
    public void stop() {
        shake = 0;
        // Consumes no shake frame, since shake is already zero.
        setTilt(0);
    }

    public Point3 getPosition() {
        // A copy, so callers cannot move the camera through it.
        return new Point3(position.x, position.y, position.z);
    }

    /** World space to view space. */
    public float[] getViewMatrix() {
        // The live array: the next setTilt overwrites it in place.
        return view;
    }

    /** View space to the screen, for glUniformMatrix4fv. */
    public FloatBuffer getProjectionBuffer() {
        // Rewinds so each caller reads from the first element.
        projectionBuffer.position(0);
        return projectionBuffer;
    }

    /**
     * The point in view space that shows at pixel (x, y): its x and y are the screen coordinates
     * (-1 to 1), so its direction from the camera is the ray through that pixel.
     */
    public Point3 screenToWorld(int x, int y) {
        // Example: on an 800 by 600 screen, pixel (400, 150) gives x 0 and y 0.5; y is flipped
        // because pixel rows grow downwards.
        return new Point3(2f * x / width - 1f, 1f - 2f * y / height, -projection[5]);
    }

    /** A size in pixels as a size in screen coordinates. */
    public void toWorld(float pixelWidth, float pixelHeight, Point2 out) {
        // Example: 80 by 60 pixels on an 800 by 600 screen gives 0.2 by 0.2.
        out.set(2f * pixelWidth / width, 2f * pixelHeight / height);
    }
}
