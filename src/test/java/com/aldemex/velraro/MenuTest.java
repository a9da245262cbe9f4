/*
 * Drives the program's menu screens through MenuRun, each test starting MainActivity afresh on a
 * landscape 800 x 480 mdpi screen. The tests check layouts, images, sounds, web pages, started
 * activities and the save data in PurchaseStore. text, image and lastUrl read what a view
 * currently shows, and GameOverTest reuses them. begin and leaveBy play the open level through
 * LevelRun and leave it by a pause menu button. The SDK and leaderboard state is static, so it is
 * reset after every test.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.a.a.help.MainScreen;
import com.a.a.msg.Message;
import com.a.a.net.GameServer;
import com.app.audio.SoundManager;
import com.renvatec.main.Renvatec;
import com.tapjoy.b;
import com.tapjoy.k;
import com.velraro.data.PurchaseStore;
import com.velraro.data.SaveFixture;
import java.io.File;
import net.talveren.asdk.api.ui.Dashboard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;

/** The menu screens, from the program's start on, by clicks and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {
    /**
     * Runs after each test so that no sign-in or leaderboard score carries over.
     */
    @After
    public void signOut() {
        MenuRun.resetSocialService();
    }

    static String text(MenuRun run, int id) {
        // Returns the text as a String, so an assertion compares it with a plain literal.
        return ((TextView) run.view(id)).getText().toString();
    }

    /** The drawable resource an image shows (decoded or set from the layout). */
    static int image(MenuRun run, int id) {
        Drawable drawable = ((ImageView) run.view(id)).getDrawable();
        // A BitmapDrawable decoded from a bitmap reports -1 as its own resource, so the id is read
        // from its bitmap's shadow instead; any other drawable reports the id itself.
        return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1
                ? shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId()
                : shadowOf(drawable).getCreatedFromResId();
    }

    static String lastUrl(MenuRun run, int id) {
        // The last address loaded into the WebView with that id.
        return shadowOf((WebView) run.view(id)).getLastLoadedUrl();
    }

    @Test
    public void launchSetsUpTheProgramAndShowsTheMenuAfterTheIntro() throws Exception {
        MenuRun run = new MenuRun();
        // The intro plays from an android.resource address whose last part is R.raw.intro's value,
        // as the next check shows.
        assertEquals("android.resource://com.aldemex.velraro/2131099716", run.intro);
        assertEquals(2131099716, R.raw.intro);
        assertSame(run.main, MainActivity.instance);
        // 800 x 480 follows from the w800dp-h480dp mdpi qualifiers, where one dp is one pixel.
        assertEquals(800, MainActivity.screenWidth);
        assertEquals(480, MainActivity.screenHeight);
        assertTrue(MainActivity.isLandscape && MainActivity.screenMusicEnabled);
        // the weapon menu gives the first cut weapon from the start, and equips it
        assertArrayEquals(new int[] {0, -1, -1},
                new int[] {MainActivity.cutWeaponIndex, MainActivity.fireWeaponIndex, MainActivity.launchWeaponIndex});
        // The version name comes from the package, the same 1.0 that AndroidDeviceInfoTest reads.
        assertEquals("1.0", MainActivity.versionName);

        // the save data, reaching the game server the setting names; the first start opens the
        // first level and arms the tutorials
        PurchaseStore store = PurchaseStore.getSharedInstance();
        store.sendSync();
        // sendSync makes the save data send a REGISTER message, and that message's target is this
        // device's id.
        assertEquals(store.getDeviceId(), run.server.take("REGISTER").target);
        assertTrue(store.getHistory().isWorldUnlocked(0) && store.getHistory().isLevelUnlocked(0, 0));
        // Only world 0 and its level 0 are open on a first start; world 1 and level 1 stay locked.
        assertFalse(store.getHistory().isWorldUnlocked(1) || store.getHistory().isLevelUnlocked(0, 1));
        assertEquals(-1, store.getPrefs().getSettings().getInt("tuto0"));

        // the menu: its music, its font, its entry animations ended, the walking figures
        assertNotNull(run.view(R.id.mainLayout));
        assertTrue(SoundManager.musicPlayer.isPlaying());
        assertSame(MainActivity.typeface, ((TextView) run.view(R.id.play_main)).getTypeface());
        // Nobody has used the player's code yet, so the ticker shows 0.
        assertEquals("Your code was used 0 times", text(run, R.id.ticker_main));
        assertTrue(run.main.featured.firstShown > 0);
        // These checks run after the constructor's one second of idling, by which time the entry
        // animations have ended.
        assertTrue(run.view(R.id.particles_image).getBackground() instanceof AnimationDrawable);
        View zombie = run.view(R.id.zombie_down);
        assertTrue(zombie.getBackground() instanceof AnimationDrawable);
        // -1 is Animation.INFINITE, so the zombie's animation repeats without end.
        assertEquals(-1, zombie.getAnimation().getRepeatCount());
        assertTrue(run.view(R.id.granny_down).getAnimation().hasStarted());
        run.close();
    }

    @Test
    public void menuButtonsLeaveForTheirScreensOrCallTheirServices() throws Exception {
        MenuRun run = new MenuRun();
        run.click(R.id.play_main);
        assertNotNull(run.view(R.id.stageLayout));
        // Play switches the current screen to stageScreen as well as the layout.
        assertEquals(MainActivity.stageScreen, MainActivity.currentScreen);
        run.click(R.id.button_back);
        run.click(R.id.settings_main);
        assertNotNull(run.view(R.id.helpLayout));
        run.click(R.id.button_back_help);
        run.click(R.id.free_zcash_main);
        assertNotNull(run.view(R.id.zcodeLayout));
        run.click(R.id.button_back_zcode);
        // Each back button leads to the main layout.
        assertNotNull(run.view(R.id.mainLayout));

        // the social dashboard and leaderboard wait for the sign-in (GameOverTest signs in); the
        // offers open at once
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // lastType is cleared first, so a 0 after both clicks shows that neither dashboard opened
        // while signed out.
        Dashboard.lastType = 0;
        run.click(R.id.feint_main);
        run.click(R.id.feint_leaderboard_main);
        assertEquals(0, Dashboard.lastType);
        int offers = Renvatec.started;
        run.click(R.id.renvatec_main);
        // The offers button adds one to Renvatec.started and is counted once in the prefs under op
        // 22, id 3.
        assertEquals(offers + 1, Renvatec.started);
        assertEquals(1, store.getPrefs().sumCountByOpAndId(22, 3));

        run.click(R.id.get_zcash_main);
        assertNotNull(run.view(R.id.storeLayout));
        run.close();
    }

    @Test
    public void stageScreenShowsLocksAndStarsAndStartsAnOpenLevel() throws Exception {
        MenuRun run = new MenuRun();
        // saved progress: the second world open, its first level won with two stars
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // The progress is saved before the stage screen opens, so the screen is drawn from it.
        store.getHistory().unlockWorld(1);
        store.getHistory().unlockLevel(1, 0);
        store.saveLevelResult(1, 0, 5000, 2);
        run.click(R.id.play_main);
        run.worlds();
        assertEquals(View.VISIBLE, run.view(R.id.park_image).getVisibility());
        // World 2's padlock image shows stage_on once that world is open, while world 3's still
        // shows padlock.
        assertEquals(R.drawable.stage_on, image(run, R.id.padlock_world_2));
        assertEquals(R.drawable.padlock, image(run, R.id.padlock_world_3));
        // Only level 0 is open in the first world, so padlock_1 is hidden and padlock_2 is shown.
        assertEquals(View.INVISIBLE, run.view(R.id.padlock_1).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.padlock_2).getVisibility());
        // Level 0 of the first world has no saved result, so its first star shows estrella_negra.
        assertEquals(R.drawable.estrella_negra, image(run, R.id.star_1_1));

        // a locked world or level: the error sound
        ShadowSoundPool sounds = shadowOf(SoundManager.soundPool);
        run.touch(R.id.park_image);
        assertTrue(sounds.wasResourcePlayed(R.raw.error));
        // The played sounds are cleared, so the next check sees only the locked level's error
        // sound.
        sounds.clearPlayed();
        run.click(R.id.stage_2);
        // stage_2 is locked, as padlock_2 showed above.
        assertTrue(sounds.wasResourcePlayed(R.raw.error));

        // an open world: its name, locks and stars
        run.touch(R.id.guetto_image);
        // Touching the open second world makes it the current world.
        assertEquals(1, MainActivity.currentWorld);
        // The world name is waited for rather than read at once, since it is not yet set when the
        // touch returns.
        SaveFixture.waitFor(() -> text(run, R.id.world_name_text).equals("Ghetto"));
        // Two stars were saved for this world's first level: star_1_2 shows estrella_roja and
        // star_1_3 estrella_negra.
        assertEquals(R.drawable.estrella_roja, image(run, R.id.star_1_2));
        assertEquals(R.drawable.estrella_negra, image(run, R.id.star_1_3));

        // an open level: the weapon menu first, then the level
        run.click(R.id.stage_1);
        // Clicking an open level opens the weapon menu, not the level itself.
        assertNotNull(run.view(R.id.weaponLayout));
        assertEquals(0, MainActivity.counters.stage);
        assertEquals(3, MainActivity.counters.level);
        // startLevel copies cutWeaponIndex into counters.cutWeapon. Weapon 2 is set only around
        // that call and put back to -1 at once, since the field is static.
        MainActivity.cutWeaponIndex = 2;
        run.main.startLevel();
        MainActivity.cutWeaponIndex = -1;
        // The level is started for a result; the intent is taken from the shadow's queue.
        Intent level = shadowOf(run.main).getNextStartedActivityForResult().intent;
        assertEquals(GameActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(2, MainActivity.counters.cutWeapon);
        // The unequipped launcher is passed on as -1.
        assertEquals(-1, MainActivity.counters.launchWeapon);
        run.close();
    }

    /** The open level, begun, its stage info's own timer run out. */
    static LevelRun begin(MenuRun run) {
        // startLevel is called directly, without going through the weapon menu's play button.
        run.main.startLevel();
        LevelRun level = run.play();
        level.begin();
        level.idle(5000);
        return level;
    }

    /** Plays the open level and leaves it by the pause menu's button. */
    static void leaveBy(MenuRun run, int button) {
        LevelRun level = begin(run);
        // Back opens the pause menu, and 300 ms let it show before its button is clicked.
        level.game.onBackPressed();
        level.idle(300);
        level.game.findViewById(button).performClick();
        level.idle(500);
        // The result code set by the pause button goes back to MainActivity, which picks the next
        // screen from it.
        run.back(level);
    }

    @Test
    public void theGamesResultsLeadToTheirScreens() throws Exception {
        MenuRun run = new MenuRun();
        run.click(R.id.play_main);
        run.worlds();
        run.click(R.id.stage_1);
        // Cut and fire weapons 0 are equipped so that the taps shoot; both are put back to -1 at
        // the end because they are static.
        MainActivity.cutWeaponIndex = 0;
        MainActivity.fireWeaponIndex = 0;

        // -2, the level won: the result saved, the next level open, the game over screen's turn
        LevelRun level = begin(run);
        level.tap(400, 240);
        level.frames(2);
        level.tap(400, 240);
        level.frames(1000);
        // The won level finishes with -2 even before back hands the result over.
        assertEquals(-2, shadowOf(level.game).getResultCode());
        run.back(level);
        assertNotNull(run.view(R.id.gameOverLayout));
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // Two hits, no harm taken and the human saved give three stars; the saved score is the
        // result's score.
        assertEquals(3, store.getLevelStars(0, 0));
        assertEquals(MainActivity.levelResult.score, store.getLevelScore(0, 0));
        assertTrue(store.getHistory().isLevelUnlocked(0, 1));

        // -4, the stages: the level's stars, the next level open
        leaveBy(run, R.id.menu_pause);
        run.worlds();
        assertNotNull(run.view(R.id.stageLayout));
        // The third star of the first level now shows estrella_roja, and level 1's padlock is
        // gone.
        assertEquals(R.drawable.estrella_roja, image(run, R.id.star_1_3));
        assertEquals(View.INVISIBLE, run.view(R.id.padlock_2).getVisibility());

        // -3, the weapons: the weapon menu's turn; -1, exit: the main menu
        leaveBy(run, R.id.weapons_pause);
        // The weapons button of the pause menu leads to the weapon menu.
        assertNotNull(run.view(R.id.weaponLayout));
        // between two plays of the level: play, no back, no zcash store
        assertEquals(View.INVISIBLE, run.view(R.id.button_back_weapon).getVisibility());
        assertEquals(View.INVISIBLE, run.view(R.id.zcash_weapon).getVisibility());
        // The pause menu's reset button, which the test names exit, leads to the main layout.
        leaveBy(run, R.id.reset_pause);
        assertNotNull(run.view(R.id.mainLayout));
        MainActivity.cutWeaponIndex = -1;
        MainActivity.fireWeaponIndex = -1;
        run.close();
    }

    @Test
    public void helpShowsTheTutorialAndCreditsAndSwitchesMusicAndSound() throws Exception {
        MenuRun run = new MenuRun();
        run.click(R.id.settings_main);
        String device = PurchaseStore.getSharedInstance().getDeviceId();
        // The tutorial page gets the device id and lang=en appended with ?, because its address
        // has no query of its own.
        assertEquals("http://www.studio.example/iphone/velraro/tutorial/?id=" + device + "&lang=en",
                lastUrl(run, R.id.webview_help));
        assertEquals("Version 1.0", text(run, R.id.version_help));
        run.click(R.id.credits_help);
        // Credits swaps the tutorial WebView for the scrolling credits and relabels its own button
        // Help.
        assertEquals(View.INVISIBLE, run.view(R.id.webview_help).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.scrollview_help).getVisibility());
        assertEquals("Help", text(run, R.id.credits_help));

        // music and sound, switched at once
        assertTrue(SoundManager.musicPlayer.isPlaying());
        run.click(R.id.music_help);
        // Switching the music off clears musicEnabled, stops the player, and changes the button's
        // background to button_music.
        assertFalse(SoundManager.musicEnabled || SoundManager.musicPlayer.isPlaying());
        assertEquals(R.drawable.button_music, shadowOf(run.view(R.id.music_help).getBackground()).getCreatedFromResId());
        run.click(R.id.music_help);
        // Switching it on again restarts the same player at once.
        assertTrue(SoundManager.musicEnabled && SoundManager.musicPlayer.isPlaying());
        run.click(R.id.sound_help);
        assertFalse(SoundManager.soundEnabled);

        // a link opens the browser
        run.touch(R.id.policy_help);
        assertEquals("http://www.studio.example/iphone/velraro/privacy/",
                shadowOf(run.main).getNextStartedActivity().getDataString());
        run.click(R.id.button_back_help);
        assertNotNull(run.view(R.id.mainLayout));
        run.close();
    }

    static void enter(EditText field, String code) {
        field.setText(code);
        // Only the ENTER key's up event is sent, with no down event before it, and that is enough
        // to submit the code.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static String dialog() {
        // The message of the latest AlertDialog, which is where redeem results are shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void zcodeScreenRedeemsAFriendsCodeAndSharesOnesOwn() throws Exception {
        // a friend's game, on another device, has started and opened its zcode screen
        GameServer server = new GameServer();
        // Both runs share one GameServer, so the friend's code is known to the server that the
        // player's run talks to.
        MenuRun friend = new MenuRun(server, "F0E1D2C3B4A59687");
        friend.click(R.id.free_zcash_main);
        String friendCode = text(friend, R.id.my_zcode_value);
        // Opening the zcode screen sends an FPB message to the server.
        assertNotNull(server.take("FPB"));
        // the player's device: its own save data and code
        new File(RuntimeEnvironment.getApplication().getFilesDir(), ".info.properties").delete();
        MenuRun run = new MenuRun(server, "3A5F0C1D2E4B6789");
        PurchaseStore store = PurchaseStore.getSharedInstance();
        run.click(R.id.free_zcash_main);
        // The code shown on the screen is the device id itself.
        assertEquals(store.getDeviceId(), text(run, R.id.my_zcode_value));
        int balance = store.getCredits();

        // a code nobody has: the error, the field cleared; the friend's code: the reward shown, credited
        EditText field = (EditText) run.view(R.id.edit_zcode);
        enter(field, "NOBODY");
        assertEquals("That code is not valid", dialog());
        // A rejected code empties the field, and the balance has not changed.
        assertEquals("", field.getText().toString());
        enter(field, friendCode);
        assertEquals("Code accepted: you win 20 zcash", dialog());
        // The accepted code adds exactly 20 to the balance read before either code was entered.
        assertEquals(balance + 20, store.getCredits());
        // Redeeming the code also completes the achievement stored under that key.
        assertTrue(run.main.isAchievementDone(store, "5b05be332738018184f8b524c9d1d939"));

        // the own code by mail; the rating page
        run.click(R.id.mail_zcode);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent does.
        Intent mail = shadowOf(run.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(store.getDeviceId()));
        run.click(R.id.rate_zcode);
        assertEquals("http://studio.example/game/pzar?v=1", shadowOf(run.main).getNextStartedActivity().getDataString());

        // shared on Facebook through the web page, whose back returns here
        run.click(R.id.facebook_zcode);
        assertEquals(run.main.getString(R.string.share_facebook), lastUrl(run, R.id.webview_navweb));
        run.click(R.id.button_back_navweb);
        // Back from the web page returns to the zcode screen as it was after the accepted code,
        // with zcode_entered still shown.
        assertEquals(View.VISIBLE, run.view(R.id.zcode_entered).getVisibility());
        run.click(R.id.button_back_zcode);
        assertNotNull(run.view(R.id.mainLayout));
        run.close();
    }

    @Test
    public void webPageAlertsOffersAndTheGameEndPanel() throws Exception {
        MenuRun run = new MenuRun();
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // the game end panel, where the game over screen leads after the last level
        MainActivity.chooseScreen(-1, R.layout.gameend, R.id.gameendLayout);
        // The screen chosen statically is shown directly, without playing to the last level, and
        // then given a second of idling.
        run.main.showCurrentScreen();
        run.idle(1000);
        assertEquals("To be continued…", text(run, R.id.continuara_gameend));
        assertTrue(SoundManager.musicPlayer.isPlaying());
        // its share: the web page, its progress shown until the page is loaded; back returns
        run.click(R.id.twitter_gameend);
        WebView page = (WebView) run.view(R.id.webview_navweb);
        assertEquals(run.main.getString(R.string.share_twitter), shadowOf(page).getLastLoadedUrl());
        // The progress view stays visible until onPageFinished, which is called by hand because
        // Robolectric loads no page.
        assertEquals(View.VISIBLE, run.view(R.id.progress_navweb).getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, run.view(R.id.progress_navweb).getVisibility());
        run.click(R.id.button_back_navweb);
        run.click(R.id.button_menu_gameend);
        assertNotNull(run.view(R.id.mainLayout));

        // a server message for the main menu: counted (a notification) on the next screen, shown
        // over the menu on the one after, closed by back
        run.server.give(new Message("ALERT", "@NEWS", "1", "http://127.0.0.1/news"));
        store.flushQueue();
        SaveFixture.waitForSavedAlerts(1);
        run.click(R.id.play_main);
        ShadowNotificationManager notices = shadowOf((NotificationManager)
                run.main.getSystemService(Context.NOTIFICATION_SERVICE));
        // The next screen counts the saved alert as number 1 in the notification with id 1338.
        assertEquals(1, notices.getNotification(1338).number);
        run.click(R.id.button_back);
        // The alert page has no query of its own, so id and lang are appended with ?.
        assertEquals("http://127.0.0.1/news?id=" + store.getDeviceId() + "&lang=en", lastUrl(run, R.id.webview_alert));
        assertTrue(MainScreen.transitioning);
        // Showing the alert over the menu removes the notification.
        assertNull(notices.getNotification(1338));
        run.click(R.id.button_back_alert);
        // Closing the alert removes its WebView from the layout, and transitioning returns to
        // false.
        assertNull(run.view(R.id.webview_alert));
        assertFalse(MainScreen.transitioning);

        // the offer service's featured app, asked for on every fifth showing for the game over
        store.getBilling("YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        k app = new k();
        app.c = "Another game";
        b.a().setFeaturedApp(app);
        // Five calls with index 4 reach the fifth showing; 500 ms of idling then let the page be
        // built.
        for (int i = 0; i < 5; i++) {
            run.main.featured.show((RelativeLayout) run.view(R.id.mainLayout), 4);
        }
        run.idle(500);
        // The page is loaded as data rather than from an address, and it contains the featured
        // app's name.
        assertTrue(shadowOf((WebView) run.view(R.id.webview_alert)).getLastLoadData().data.contains("Another game"));
        run.close();
    }
}
