/*
 * Starts MainActivity the way a device would and drives its menus for the tests. The constructor
 * clears the save data, sets the device id and the game server endpoint, resets the static world
 * and weapon state left by earlier runs, builds the activity, ends the intro video by hand, and
 * idles until the main menu shows. The helpers click or touch views and then wait on the main
 * looper or on a SaveFixture.waitFor condition. playOut, play and back hand a level over to
 * LevelRun and return its result code; pointSdkAtStandIn and agree handle the SDK's sign-in; close
 * stops both servers.
 */
package com.aldemex.velraro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;
import com.a.a.help.WeaponCarousel;
import com.a.a.net.GameServer;
import com.a.a.storage.AndroidDeviceInfo;
import com.aldemex.velraro.billing.BillingHelper;
import com.game.engine.common.GameConstants;
import com.velraro.data.PurchaseStore;
import com.velraro.data.SaveFixture;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.auth.AgreementDialog;
import net.talveren.asdk.stub.SdkServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program started as a device starts it, its game server setting pointed at the test's
 * server; the first start's intro plays to its end and the main menu shows.
 */
final class MenuRun {
    final GameServer server;
    final ActivityController<MainActivity> controller;
    /**
     * The activity built by the controller; every view lookup goes through it.
     */
    final MainActivity main;
    /** The address the intro video played from. */
    final String intro;
    /**
     * The intent of the last GameActivity start, kept so back can answer that same request.
     */
    Intent levelIntent;
    /** The social SDK's stand-in server, once pointSdkAtStandIn started it. */
    SdkServer sdk;

    MenuRun() throws IOException {
        // Every default run uses the same device id, so the runs are comparable.
        this(new GameServer(), "3A5F0C1D2E4B6789");
    }

    /** The program started on the device with this id (which the player's code is made from). */
    MenuRun(GameServer server, String deviceId) throws IOException {
        // the device plays the music files (Robolectric decodes none: it is told their length)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        this.server = server;
        // The earlier save data is forgotten before the new id and endpoint are set.
        SaveFixture.forget();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        // The endpoint goes into AndroidDeviceInfo's cache under WB_COMM_ENDPOINT before the
        // activity is built, so the program reaches this server from its first start.
        new AndroidDeviceInfo(RuntimeEnvironment.getApplication(), "PZOMBIE").getCache()
                .putString("WB_COMM_ENDPOINT", server.getEndpoint());
        MainActivity.currentWorld = 0;
        // These statics outlive earlier runs; world 0 and -1 for all three weapons are the values
        // of a fresh program.
        MainActivity.cutWeaponIndex = MainActivity.fireWeaponIndex = MainActivity.launchWeaponIndex = -1;
        // the programs of earlier tests were never destroyed: their billing observers go, as onDestroy does
        ReflectionHelpers.<List<?>>getStaticField(BillingHelper.class, "observers").clear();
        // setup takes MainActivity to resumed and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        VideoView video = main.findViewById(R.id.video_main);
        // The address is read while the intro is still set up on the VideoView.
        intro = shadowOf(video).getVideoURIString();
        // Robolectric plays no video, so the completion listener is called directly, and one
        // second of idling then lets the main menu appear.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle(1000);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the stage screen's book to open on the worlds (a timer shows them 1.5 s after it slid in). */
    void worlds() throws InterruptedException {
        // SaveFixture.waitFor checks the condition repeatedly until bookopened_image is visible.
        SaveFixture.waitFor(() -> view(R.id.bookopened_image).getVisibility() == View.VISIBLE);
    }

    /** Waits for the weapon menu's carousel, which its timer's ticks move, to come to rest. */
    void carousel() throws InterruptedException {
        // At rest means offset 0 and a state other than 2, both read by reflection from
        // WeaponCarousel.instance.
        SaveFixture.waitFor(() -> ReflectionHelpers.<Integer>getField(WeaponCarousel.instance, "offset") == 0
                && ReflectionHelpers.<Integer>getField(WeaponCarousel.instance, "state") != 2);
    }

    View view(int id) {
        return main.findViewById(id);
    }

    /** Clicks the view and waits for the screen's animations to end. */
    void click(int id) {
        view(id).performClick();
        // One second of the main looper's clock covers the screen change's animations.
        idle(1000);
    }

    void touch(int id) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5), in the view's own coordinates, with no ACTION_UP
        // following it.
        view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(100);
    }

    /** Opens the weapon menu on the stage screen for a level of the first world, open by then. */
    void weaponMenu(int level) throws InterruptedException {
        // The level is unlocked first, so clicking it opens the weapon menu instead of playing the
        // error sound the stage screen gives a locked level.
        PurchaseStore.getSharedInstance().getHistory().unlockLevel(0, level);
        click(R.id.play_main);
        worlds();
        click(GameConstants.STAGE_IDS[level]);
        carousel();
    }

    /**
     * The weapon menu's play, and the level played to its end: with two shots at the zombie (the
     * gun) or none. The game over screen shows its result.
     */
    void playOut(boolean shoot) {
        // The weapon menu's play starts GameActivity for a result, and play picks up that request.
        click(R.id.play_weapon);
        LevelRun level = play();
        level.begin();
        if (shoot) {
            // Two taps at the centre of the 800 x 480 screen, two frames apart.
            level.tap(400, 240);
            level.frames(2);
            level.tap(400, 240);
        }
        // At most 1000 frames; frames stops early once the level has ended.
        level.frames(1000);
        back(level);
    }

    /** The level the program started. */
    LevelRun play() {
        // getNextStartedActivityForResult takes the request from the shadow's queue, and its
        // intent is kept for back.
        levelIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return new LevelRun(server, levelIntent);
    }

    /** GameActivity has finished: its result goes back to the program. */
    void back(LevelRun level) {
        // The result code GameActivity set is delivered with no data intent, and then the screen
        // that follows is given a second.
        shadowOf(main).receiveResult(levelIntent, shadowOf(level.game).getResultCode(), null);
        idle(1000);
    }

    void close() throws IOException {
        server.stop();
        // sdk exists only if pointSdkAtStandIn ran.
        if (sdk != null) {
            sdk.close();
        }
    }

    /**
     * Starts the social SDK's stand-in server and points the game's SDK settings at it: the file
     * that the game writes from its assets on its first sign-in, once an earlier one has ended.
     */
    void pointSdkAtStandIn() throws Exception {
        // The wait comes first so that no sign-in is still running while the settings file is
        // replaced.
        SaveFixture.waitFor(() -> !main.signingIn);
        sdk = new SdkServer();
        Properties settings = new Properties();
        // The bundled asdk.properties is loaded, only its serverUrl is changed to the SdkServer's
        // url, and it is stored under the files directory.
        settings.load(main.getAssets().open("asdk.properties"));
        settings.setProperty("serverUrl", sdk.url());
        try (OutputStream out = new FileOutputStream(new File(main.getFilesDir(), "asdk.properties"))) {
            settings.store(out, null);
        }
    }

    /** The SDK's sign-in, which the weapon menu started, shows the terms: the player agrees and is signed in. */
    void agree() throws InterruptedException {
        SaveFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        // Dismissing the AgreementDialog counts as agreeing; the wait then lasts until signingIn
        // clears.
        ShadowDialog.getLatestDialog().dismiss();
        SaveFixture.waitFor(() -> !main.signingIn);
    }

    /** The social service as at a device's start: its SDK not set up (so nobody signed in), no scores taken. */
    static void resetSocialService() {
        // Nulling Core's and Injector's static instances by reflection means the next run sets the
        // SDK up again, signed out; Leaderboard.scores is a static map and is emptied as well.
        ReflectionHelpers.setStaticField(Core.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Injector.class, "sInstances", null);
        Leaderboard.scores.clear();
    }
}
