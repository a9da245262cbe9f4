/*
 * Drives the whole program through MenuRun: it opens the weapon menu for level 4 of the first
 * world, plays that level out with or without shots, and then checks the game over screen. The
 * checks cover its texts and star images, where its buttons lead, the coins added to the balance,
 * the scores sent to the game server, and the SDK's leaderboards and achievements before and after
 * sign-in. The SDK and Leaderboard state is static, so every test signs out afterwards.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import com.a.a.msg.Message;
import com.app.audio.SoundManager;
import com.velraro.data.PurchaseStore;
import java.util.HashMap;
import java.util.Map;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.api.ui.Dashboard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The game over screen after levels played from the started program, by clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameOverTest {
    /**
     * Delegates to MenuTest.text, so both classes read a TextView's shown text the same way.
     */
    static String text(MenuRun run, int id) {
        return MenuTest.text(run, id);
    }

    /**
     * Runs after each test, whether it passed or failed, so that no sign-in or leaderboard score
     * carries over into the next test.
     */
    @After
    public void signOut() {
        MenuRun.resetSocialService();
    }

    @Test
    public void theResultShowsAndTheButtonsLeadOn() throws Exception {
        MenuRun run = new MenuRun();
        run.weaponMenu(4);
        // The balance is 5 before play, so the 5 + 7 check below isolates the 7 coins that the
        // level gave.
        PurchaseStore.getSharedInstance().addCredits(5);
        run.playOut(true);
        // won unhurt, every shot a hit, the human saved: three stars; the score without the
        // bonuses, the human, the coins (now in the balance), the total
        assertEquals("Excellent!", text(run, R.id.result_gameover));
        for (int star : new int[] {R.id.star1_gameover, R.id.star2_gameover, R.id.star3_gameover}) {
            assertEquals(R.drawable.star_yellow, MenuTest.image(run, star));
        }
        assertEquals("100", text(run, R.id.score_gameover));
        assertEquals("3 x 2000", text(run, R.id.stars_gameover));
        assertEquals("1 x 1000", text(run, R.id.saved_gameover));
        assertEquals("7", text(run, R.id.zcash_gameover));
        // Worked total: the score of 100, plus 3 stars x 2000 = 6000, plus 1 human x 1000 = 1000,
        // gives 7100. The 7 coins are shown but are not added to the total.
        assertEquals("7100", text(run, R.id.totalscore_gameover));
        assertEquals(5 + 7, PurchaseStore.getSharedInstance().getCredits());
        assertEquals("Next", text(run, R.id.next_gameover));
        // The stamp stays hidden on a win; the boss level below shows it once the player is dead.
        assertEquals(View.INVISIBLE, run.view(R.id.stamp_gameover).getVisibility());

        // weapons: the weapon menu without play, whose back returns here
        run.click(R.id.weapons_gameover);
        // Opened from the game over screen, the weapon menu hides its play button, and its back
        // button leads to the unchanged result.
        assertEquals(View.INVISIBLE, run.view(R.id.play_weapon).getVisibility());
        run.click(R.id.button_back_weapon);
        assertEquals("Excellent!", text(run, R.id.result_gameover));

        // repeat: the weapon menu, then the same level; lost (the human eaten): menu, the stage screen
        run.click(R.id.repeat_gameover);
        run.playOut(false);
        // counters.stage is still 4 after the repeat, so the same level was replayed.
        assertEquals(4, MainActivity.counters.stage);
        assertEquals("All the humans are lost", text(run, R.id.result_gameover));
        assertEquals(R.drawable.star_white, MenuTest.image(run, R.id.star1_gameover));
        assertEquals("Menu", text(run, R.id.next_gameover));
        // Level 3 of the first world is unlocked before Menu is clicked, for the stage_4 click
        // below.
        PurchaseStore.getSharedInstance().getHistory().unlockLevel(0, 3);
        run.click(R.id.next_gameover);
        run.worlds();

        // the boss's level, the player killed: the stamp; share, and back
        run.click(R.id.stage_4);
        run.carousel();
        run.playOut(false);
        assertEquals("You are dead", text(run, R.id.result_gameover));
        assertEquals(View.VISIBLE, run.view(R.id.stamp_gameover).getVisibility());
        // The stamp's sound is checked on the shadow of the shared SoundPool.
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.stamp));
        run.click(R.id.facebook_gameover);
        // The share button loads the address held in the share_facebook string into the navweb
        // WebView.
        assertEquals(run.main.getString(R.string.share_facebook),
                shadowOf((WebView) run.view(R.id.webview_navweb)).getLastLoadedUrl());
        run.click(R.id.button_back_navweb);
        assertEquals("You are dead", text(run, R.id.result_gameover));
        run.close();
    }

    @Test
    public void theWeaponMenuSignsThePlayerInThroughTheSdk() throws Exception {
        MenuRun run = new MenuRun();
        // This must run before weaponMenu, because opening the weapon menu starts the SDK's
        // sign-in.
        run.pointSdkAtStandIn();
        run.weaponMenu(4);
        run.agree();
        assertTrue(Authorizer.isAuthorized());

        // the main menu's social dashboard and leaderboard open
        run.click(R.id.button_back_weapon);
        run.click(R.id.button_back);
        run.click(R.id.feint_main);
        // Dashboard.lastType holds the kind of the last dashboard opened: 4 from the main button,
        // 3 from the leaderboard button, and the leaderboard id travels as a parameter.
        assertEquals(4, Dashboard.lastType);
        run.click(R.id.feint_leaderboard_main);
        assertEquals(3, Dashboard.lastType);
        assertEquals("10002082", Dashboard.lastParams.get("leaderboard_id"));
        // Each of the two opens is counted exactly once in the prefs, under op 22 with ids 1 and
        // 2.
        for (int event = 1; event <= 2; event++) {
            assertEquals(1, PurchaseStore.getSharedInstance().getPrefs().sumCountByOpAndId(22, event));
        }

        // a won level's score goes to the leaderboard
        run.weaponMenu(4);
        run.playOut(true);
        // The leaderboard receives the same total that the game over screen shows, parsed as a
        // Long.
        assertEquals(Long.valueOf(text(run, R.id.totalscore_gameover)), Leaderboard.scores.get("10002082"));
        run.close();
    }

    @Test
    public void scoresAndPendingAchievementsAreSentOnceSignedIn() throws Exception {
        MenuRun run = new MenuRun();
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // an achievement the game raised in an earlier level; three stars on every other level of
        // the cemetery
        store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.jazon.up", true);
        for (int level = 0; level < 12; level++) {
            if (level != 4) {
                // Worked sum: the eleven other levels give 11 x 1000 = 11000, and level 4's total
                // of 7100 brings the cemetery to the 18100 checked below.
                store.saveLevelResult(0, level, 1000, 3);
            }
        }
        run.weaponMenu(4);
        PurchaseStore.getSharedInstance().addCredits(5);
        run.playOut(true);

        // the scores to the game server: the total and the cemetery's
        Map<String, String> scores = new HashMap<String, String>();
        for (int i = 0; i < 2; i++) {
            // Each PUN message carries the board name in params 1 and the score in params 2; one
            // is taken for each of the two boards.
            Message score = run.server.take("PUN");
            scores.put(score.params.get(1), score.params.get(2));
        }
        assertEquals("7100", scores.get("default"));
        assertEquals("18100", scores.get("cemeteryPoints"));

        // signed out: the leaderboards and achievements wait; the cemetery's three stars everywhere
        // raised its achievement
        String[] pending = {"totalpoints", "cemeterypoints", "jazon.up", "buried.up"};
        for (String flag : pending) {
            assertTrue(store.getPrefs().getSettings().getBoolean("com.aldemex.velraro." + flag));
        }
        // While signed out, the cemetery achievement stays locked in achievementMap even though
        // its flag is set.
        assertFalse(run.main.achievementMap.get("10005497").unlocked);

        // signed in by the weapon menu (the SDK's sign-in, against its stand-in server), the game
        // over screen again: all sent
        run.pointSdkAtStandIn();
        // Opening the weapon menu from the game over screen starts the sign-in, and agree waits
        // until it has ended.
        run.click(R.id.weapons_gameover);
        run.agree();
        run.click(R.id.button_back_weapon);
        // Going back to the game over screen signed in sends both pending scores to their
        // leaderboards and clears all four flags.
        assertEquals(Long.valueOf(7100), Leaderboard.scores.get("10002082"));
        assertEquals(Long.valueOf(18100), Leaderboard.scores.get("10002083"));
        for (String flag : pending) {
            assertFalse(store.getPrefs().getSettings().getBoolean("com.aldemex.velraro." + flag));
        }
        assertTrue(run.main.achievementMap.get("10005478").unlocked);
        assertTrue(run.main.achievementMap.get("10005497").unlocked);
        assertTrue(ShadowToast.showedToast("New achievement: Buried"));
        // The achievement mark on the game over screen shows once the new achievement has been
        // sent.
        assertEquals(View.VISIBLE, run.view(R.id.achiv_gameover).getVisibility());
        run.close();
    }
}
