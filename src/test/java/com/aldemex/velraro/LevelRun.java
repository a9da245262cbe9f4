/*
 * Sets up the program's state for one level and then drives GameActivity by hand. The
 * five-argument path starts a GameServer, opens the save data on it, creates MainActivity, writes
 * the level and weapons into MainActivity.counters, and resets the statics an earlier run may have
 * left. The two-argument path builds GameActivity from an intent and gives the renderer an 800 x
 * 480 surface. Tests then call begin, tap and frames, read the statics, and call close to stop the
 * server.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.a.a.net.GameServer;
import com.aldemex.velraro.OpenGL.GameGLView;
import com.velraro.data.SaveFixture;
import java.io.IOException;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The program started as it starts (save data, MainActivity), then a level started as
 * MainActivity's level start does: the level record filled and GameActivity launched; or the level
 * that a started program launched. The test plays the display's part through the renderer, which
 * Robolectric never calls.
 */
final class LevelRun {
    /**
     * The server the save data was opened on; close stops it.
     */
    final GameServer server;
    final ActivityController<GameActivity> controller;
    final GameActivity game;
    final GameGLView.GameRenderer renderer;

    LevelRun(int stage, int level, int stroke, int gun, int launcher) throws IOException {
        // start runs while the arguments of this(...) are evaluated, so MainActivity and the
        // counters are set before GameActivity is built; the intent is null on this path.
        this(start(stage, level, stroke, gun, launcher), null);
    }

    private static GameServer start(int stage, int level, int stroke, int gun, int launcher) throws IOException {
        // the device plays the music files (Robolectric decodes none: it is told their length)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameServer server = new GameServer();
        // The save data is opened on this server's endpoint before MainActivity is created.
        SaveFixture.open(server.getEndpoint());
        Robolectric.buildActivity(MainActivity.class).create();
        // These are written after MainActivity's create, so the values GameActivity finds are
        // these ones.
        MainActivity.counters.stage = stage;
        MainActivity.counters.level = level;
        MainActivity.counters.cutWeapon = stroke;
        MainActivity.counters.fireWeapon = gun;
        MainActivity.counters.launchWeapon = launcher;
        // These statics outlive earlier runs in the same process; begin later loops on gameState
        // and frames on gameRunning.
        MainActivity.gameState = 0;
        GameActivity.frameCount = 0;
        return server;
    }

    /** The level the program started (MainActivity.startLevel), from the intent it started it with. */
    LevelRun(GameServer server, Intent intent) {
        this.server = server;
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // setup takes the activity to resumed and visible; window focus is given separately.
        controller.windowFocusChanged(true);
        game = controller.get();
        renderer = game.glView.renderer;
        // The renderer gets null GL arguments and the 800 x 480 size a landscape display would
        // report, before any frame is drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
    }

    /** Waits on the main thread: the stage info shows after 500 ms and hides itself after 5 s. */
    void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The frames drawn before the stage info shows, then a tap on the overlay for each of its
     * pages (a tutorial or boss hint first, then the stage info), and play begins.
     */
    void begin() {
        // Thirty frames are drawn first, then 600 ms are idled to pass the stage info's 500 ms
        // delay.
        frames(30);
        idle(600);
        // The loop goes on while gameState stays 11. Each click turns one page, and 500 ms are
        // idled after it; reaching the tenth tap fails the run rather than looping forever.
        for (int taps = 0; MainActivity.gameState == 11; taps++) {
            assertTrue("the level did not begin", taps < 10);
            game.findViewById(R.id.stageInfoLayout).performClick();
            idle(500);
        }
    }

    void frames(int count) {
        // Stops as soon as GameActivity.gameRunning is false, so a level that ends early draws no
        // further frames.
        for (int i = 0; i < count && GameActivity.gameRunning; i++) {
            renderer.onDrawFrame(null);
        }
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes to the activity's onTouchEvent
        // rather than to a view.
        game.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(float x, float y) {
        // A tap is a down and an up at the same point with no frame drawn between them.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void close() {
        server.stop();
    }
}
