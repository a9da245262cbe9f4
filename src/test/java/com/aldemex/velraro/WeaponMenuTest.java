/*
 * Drives the weapon menu the way a player would, through a MenuRun that opens it at a given level
 * index, clicks, touches, lets time pass and settles the carousel. The static helpers read the
 * carousel's cards as they stand: each card is a child of the carousel view, its shown text is its
 * name plus its visible buttons, and the first card's left margin stands for the scroll position.
 * Equipped weapons, the balance and the purchase history live in static fields of MainActivity and
 * in the shared PurchaseStore. So each test sets the coins it needs before it opens the menu, and
 * reads those fields afterwards.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.a.a.help.WeaponCarousel;
import com.a.a.help.WeaponMenu;
import com.app.audio.SoundManager;
import com.velraro.data.PurchaseStore;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The weapon menu, opened from the stage screen of the started program, by clicks and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WeaponMenuTest {
    /**
     * ARGB text color a tab button has while its tab is open; the tests compare it with
     * getCurrentTextColor to tell which tab is shown.
     */
    static final int ACTIVE_TAB = 0xFF315E23;

    /**
     * Cards are the carousel's direct children in order, so index 0 is the first card of the open
     * tab; the index is not checked against the child count.
     */
    static ViewGroup card(MenuRun run, int i) {
        return (ViewGroup) ((ViewGroup) run.view(R.id.carousel_weapon)).getChildAt(i);
    }

    /** A card's name and the words of its buttons that show. */
    static String cardText(MenuRun run, int i) {
        // Only VISIBLE buttons add text, each with a leading space, so an owned card reads "Cutter
        // Use i", one for sale reads "Chainsaw 150 i", and an unknown card reads just "?".
        String text = ((TextView) card(run, i).findViewById(R.id.weapon_text)).getText().toString();
        for (int id : new int[] {R.id.use_weapon, R.id.buy_weapon, R.id.info_weapon}) {
            Button button = card(run, i).findViewById(id);
            text += button.getVisibility() == View.VISIBLE ? " " + button.getText() : "";
        }
        return text;
    }

    /** Where the first card stands; the indicator is at 198, and the cards come every 98 pixels. */
    static int firstCard(MenuRun run) {
        // A smaller margin means the cards have moved left; the tests compare it before and after
        // a drag or a click to see whether the carousel moved.
        return ((LinearLayout.LayoutParams) card(run, 0).getLayoutParams()).leftMargin;
    }

    static void clickCard(MenuRun run, int i, int button) {
        // The second of idle time lets the click's animations run, and lets any dialog it opens
        // appear, before the caller asserts.
        card(run, i).findViewById(button).performClick();
        run.idle(1000);
    }

    /** Answers the dialog the click opened with its first button. */
    static String confirm(MenuRun run) {
        // Only the most recent dialog is read, so this must follow the click that opened it;
        // called twice in a row, the second call answers the dialog that the first answer opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle(1000);
        return message;
    }

    static void drag(MenuRun run, int fromX, int toX) throws InterruptedException {
        View carousel = run.view(R.id.carousel_weapon);
        long t = SystemClock.uptimeMillis();
        // All events share one down time and y=50, with event times 10 ms apart; the carousel's
        // settling after the up is left to run.carousel.
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 5; i++) {
            // The moves split the distance into fifths with integer math: from 400 to 250 they
            // land at 370, 340, 310, 280 and 250.
            carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 50, 0));
        }
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 50, 0));
        run.carousel();
    }

    static int[] equipped() {
        // Slots in cut, fire, launch order; -1 marks an empty slot, as in {0, 0, -1} at level
        // index 4.
        return new int[] {MainActivity.cutWeaponIndex, MainActivity.fireWeaponIndex, MainActivity.launchWeaponIndex};
    }

    @Test
    public void theMenuShowsEachTabsCardsScrollsAndOpensACardsDescription() throws Exception {
        MenuRun run = new MenuRun();
        run.weaponMenu(0);
        // the balance, the one tab that has weapons; its cards: the cutter owned, the chainsaw for
        // sale and under the indicator, the others unknown
        assertEquals("Balance: 0 zcash", MenuTest.text(run, R.id.saldo_text_weapon));
        assertEquals("Select 1 weapon", MenuTest.text(run, R.id.select_text_weapon));
        assertEquals(ACTIVE_TAB, ((TextView) run.view(R.id.button_cut_weapon)).getCurrentTextColor());
        // The cut tab holds 11 cards, counted whether each weapon is known or not.
        assertEquals(11, ((ViewGroup) run.view(R.id.carousel_weapon)).getChildCount());
        assertEquals("Cutter Use i", cardText(run, 0));
        assertEquals("Chainsaw 150 i", cardText(run, 1));
        assertEquals("? ", cardText(run, 2) + " ");
        assertEquals(198 - 100, firstCard(run));

        // a fling to the left: the cards run on and a card stops under the indicator
        drag(run, 400, 250);
        // A 150-pixel drag carries the cards past two card widths, so they keep moving after the
        // finger lifts; the remainder check shows they stopped exactly on a card position.
        assertTrue(firstCard(run) < 198 - 2 * 98);
        assertEquals(0, (198 - firstCard(run)) % 98);

        // the cutter's description and bars; the carousel holds still meanwhile; closed again
        int at = firstCard(run);
        clickCard(run, 0, R.id.info_weapon);
        // Opening the description adds views to the card: it goes from 5 children to 16, and back
        // to 5 when the view tagged 100012 is clicked.
        assertEquals(16, card(run, 0).getChildCount());
        assertEquals(run.main.getString(R.string.CutWeaponInfo0),
                ((TextView) card(run, 0).findViewWithTag(100011)).getText().toString());
        assertEquals("Autonomy", ((TextView) card(run, 0).findViewWithTag(10021)).getText().toString());
        // A drag while the description is open must not scroll, which the unchanged first-card
        // margin checked below confirms.
        drag(run, 400, 250);
        card(run, 0).findViewWithTag(100012).performClick();
        run.idle(500);
        assertEquals(5, card(run, 0).getChildCount());
        assertEquals("Cutter Use i", cardText(run, 0));
        assertEquals(at, firstCard(run));

        // the gun tab: its nine cards, none known yet
        run.touch(R.id.button_fire_weapon);
        run.carousel();
        assertEquals(ACTIVE_TAB, ((TextView) run.view(R.id.button_fire_weapon)).getCurrentTextColor());
        assertEquals(9, ((ViewGroup) run.view(R.id.carousel_weapon)).getChildCount());
        assertEquals("?", cardText(run, 0));
        run.close();
    }

    @Test
    public void useEquipsAndMovesOnPlayHandsTheWeaponsToTheLevelBackReturns() throws Exception {
        MenuRun run = new MenuRun();
        // 150 coins are exactly the chainsaw's price, so buying it later leaves nothing.
        PurchaseStore.getSharedInstance().addCredits(150);
        // the fifth level gives the first gun: equipped, its tab open; play is on
        run.weaponMenu(4);
        assertArrayEquals(new int[] {0, 0, -1}, equipped());
        assertEquals(ACTIVE_TAB, ((TextView) run.view(R.id.button_fire_weapon)).getCurrentTextColor());
        assertEquals("Select 2 weapons", MenuTest.text(run, R.id.select_text_weapon));
        assertTrue(run.view(R.id.play_weapon).isClickable());
        assertEquals(View.INVISIBLE, run.view(R.id.play_mask).getVisibility());

        // back: the stage screen, where the menu was opened; opened again, its carousel is a new
        // one, and the old one's timer has stopped
        Timer oldTimer = ReflectionHelpers.getField(WeaponCarousel.instance, "timer");
        run.click(R.id.button_back_weapon);
        assertNotNull(run.view(R.id.stageLayout));
        run.worlds();
        run.click(R.id.stage_5);
        run.carousel();
        assertThrows(IllegalStateException.class, () -> oldTimer.schedule(new TimerTask() {
            public void run() {}
        }, 0));

        // with the chainsaw bought (and so equipped), use on the cutter puts it back in the cut
        // slot and moves on to the gun tab
        run.touch(R.id.button_cut_weapon);
        run.carousel();
        clickCard(run, 1, R.id.buy_weapon);
        confirm(run);
        // The purchase equips at once: the cut slot moves from 0 to 1.
        assertEquals(1, MainActivity.cutWeaponIndex);
        run.touch(R.id.button_cut_weapon);
        run.carousel();
        clickCard(run, 0, R.id.use_weapon);
        run.carousel();
        assertEquals(0, MainActivity.cutWeaponIndex);
        // assertSame checks that the slot shows the very drawable cached in cutIconsSmall, not
        // merely an equal one.
        assertSame(WeaponMenu.cutIconsSmall.get(0), ((ImageView) run.view(R.id.cut_weapon)).getDrawable());
        // Use on a cut weapon switches the menu to the fire tab.
        assertEquals(ACTIVE_TAB, ((TextView) run.view(R.id.button_fire_weapon)).getCurrentTextColor());
        assertEquals(9, ((ViewGroup) run.view(R.id.carousel_weapon)).getChildCount());

        // play: the level starts with the cutter and the first gun, no launcher
        run.click(R.id.play_weapon);
        assertEquals(GameActivity.class.getName(),
                shadowOf(run.main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Stage and level counters, then the three slots chosen in the menu, with -1 for the empty
        // launch slot.
        assertArrayEquals(new int[] {4, 1, 0, 0, -1}, new int[] {MainActivity.counters.stage, MainActivity.counters.level,
                MainActivity.counters.cutWeapon, MainActivity.counters.fireWeapon, MainActivity.counters.launchWeapon});
        run.close();
    }

    @Test
    public void buyingSpendsTheCoinsOrLeadsToTheStore() throws Exception {
        MenuRun run = new MenuRun();
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // 200 coins buy the 150-coin yo-yo and leave 50, which is too few for the 150-coin
        // chainsaw later on.
        store.addCredits(200);
        run.weaponMenu(4);
        assertEquals("Balance: 200 zcash", MenuTest.text(run, R.id.saldo_text_weapon));
        assertEquals("Yo-yo 150 i", cardText(run, 1));

        // bought after the question: owned, equipped, the coins spent and kept, the purchase counted
        clickCard(run, 1, R.id.buy_weapon);
        assertEquals("Buy this weapon?", confirm(run));
        assertEquals("Yo-yo Use i", cardText(run, 1));
        assertEquals(1, MainActivity.fireWeaponIndex);
        // The history holds fire entry 1 once the yo-yo is bought; at the end, cut entry 1 reads
        // false because that purchase did not go through.
        assertTrue(store.getHistory().getAndSetValue(1, 1));
        assertEquals(50, store.getCredits());
        assertEquals("Balance: 50 zcash", MenuTest.text(run, R.id.saldo_text_weapon));
        // Exactly one purchase is counted under op 12 in the prefs.
        assertEquals(1, store.getPrefs().sumCountByOp(12));
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.clin));
        // its use button, shown now, answers: the carousel moves to its card
        int at = firstCard(run);
        // Pressing use on the yo-yo scrolls the carousel, since the first card's margin changes.
        clickCard(run, 1, R.id.use_weapon);
        run.carousel();
        assertNotEquals(at, firstCard(run));

        // too few coins for the chainsaw: the answer leads to the zcash store
        run.touch(R.id.button_cut_weapon);
        run.carousel();
        clickCard(run, 1, R.id.buy_weapon);
        // The first confirm answers "Buy this weapon?". With too few coins, that answer opens a
        // second dialog; its positive button opens the store layout and leaves the 50 coins
        // untouched.
        confirm(run);
        assertEquals(run.main.getString(R.string.buy_zcash), confirm(run));
        assertNotNull(run.view(R.id.storeLayout));
        assertEquals(50, store.getCredits());
        assertFalse(store.getHistory().getAndSetValue(0, 1));
        run.close();
    }

    @Test
    public void aWonLevelGrantsTheNextLevelsWeaponsAndTheSaveDataTheAchievements() throws Exception {
        MenuRun run = new MenuRun();
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // three weapons bought in earlier days, for 6000 zcash each
        for (int i = 0; i < 3; i++) {
            // Three records of 6000 are in place before the menu opens; the asserts that follow
            // read achievement states by id, two done and one not.
            store.getStats().recordScore(0, i, 6000);
        }
        run.weaponMenu(4);
        assertTrue(run.main.isAchievementDone(store, "ce46656deaf99c4f1af0c88e9cd8c3a0"));
        assertTrue(run.main.isAchievementDone(store, "acf1886b60497d98bb6870d85b506cfa"));
        assertFalse(run.main.isAchievementDone(store, "e1f064a84b333e95b762e2b4f406dba3"));

        // the scissors unknown; the level won, next: the next level's menu offers them, on their card
        run.touch(R.id.button_cut_weapon);
        run.carousel();
        assertEquals("?", cardText(run, 3));
        // The level is played out as won, and next on the game-over screen opens the following
        // level's menu.
        run.playOut(true);
        run.click(R.id.next_gameover);
        run.carousel();
        // The stage counter moves from 4 to 5.
        assertEquals(5, MainActivity.counters.stage);
        assertEquals(ACTIVE_TAB, ((TextView) run.view(R.id.button_cut_weapon)).getCurrentTextColor());
        assertEquals("Scissors 200 i", cardText(run, 3));
        // The scissors' card, index 3, stands three steps of 100 from the indicator: 198 - 300 =
        // -102.
        assertEquals(198 - 3 * 100, firstCard(run));
        // The history bit for cut entry 3 is set once the scissors are offered.
        assertTrue(store.getHistory().takeBit(0, 3));
        run.close();
    }

    @Test
    public void textsAreFittedAllNineGunsCountAndTheFirstCardComesBack() throws Exception {
        MenuRun run = new MenuRun();
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // Fire entries 0 to 8 are cleared in the history before the menu opens; the achievement
        // check below follows from that state.
        for (int i = 0; i < 9; i++) {
            store.getHistory().clearValue(1, i);
        }
        run.weaponMenu(0);
        // all nine guns known: their achievement
        assertTrue(run.main.isAchievementDone(store, "86e72170ea3418a961c80da71efc3615"));
        // the menu hears the zcash, more and select texts come in, to fit them
        for (String fit : new String[] {"zcashAnim", "moreAnim", "selectAnim"}) {
            // Reads each private Animation field of the menu, and inside each Animation its
            // private mListener, which must be the menu itself so that the menu gets that
            // animation's callbacks.
            Animation animation = ReflectionHelpers.getField(WeaponMenu.instance, fit);
            assertSame(WeaponMenu.instance, ReflectionHelpers.getField(animation, "mListener"));
        }
        // the chainsaw's description hides the first card; closed, the first card is back
        clickCard(run, 1, R.id.info_weapon);
        // Card 0 is INVISIBLE while card 1's description is open, and VISIBLE again after the
        // close view is clicked and half a second passes.
        assertEquals(View.INVISIBLE, card(run, 0).getVisibility());
        card(run, 1).findViewWithTag(100012).performClick();
        run.idle(500);
        assertEquals(View.VISIBLE, card(run, 0).getVisibility());
        run.close();
    }
}
