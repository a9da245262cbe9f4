/*
 * Drives a level through LevelRun and checks its pause menu. The back key and the HUD's pause
 * button both open the menu. Its buttons switch music and sound off, continue the level, or leave
 * for the stage screen. A pause and a resume also show up in the statistics sent to the game
 * server. The tests read and set static fields of MainActivity, GameActivity and SoundManager, so
 * each test sets the values it relies on before it checks them. Clicks that change screens are
 * followed by idle time, so their posted work has run before the assertions.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import com.app.audio.SoundManager;
import com.game.engine.scene.GameScene;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    /**
     * Clicks the view with the given id in the running game, then idles the run for 500 ms so the
     * click's posted work has run before the caller asserts.
     */
    private static void press(LevelRun run, int id) {
        run.game.findViewById(id).performClick();
        run.idle(500);
    }

    @Test
    public void pauseContinuesTogglesSoundAndLeavesForTheStages() throws Exception {
        LevelRun run = new LevelRun(0, 0, 0, 0, 0);
        run.begin();
        // A few frames run first so the level is in play before the back key is pressed.
        run.frames(5);
        run.game.onBackPressed();
        run.idle(300);
        // gameState reads 10 while the pause menu shows, and the menu's continue button exists
        // only then.
        assertEquals(10, MainActivity.gameState);
        assertFalse(GameActivity.gameRunning);
        assertNotNull(run.game.findViewById(R.id.continue_pause));

        // Both flags are set true first, so each click is shown to turn its flag off rather than
        // toggle it on.
        SoundManager.musicEnabled = true;
        SoundManager.soundEnabled = true;
        run.game.findViewById(R.id.music_pause).performClick();
        run.game.findViewById(R.id.sound_pause).performClick();
        assertFalse(SoundManager.musicEnabled || SoundManager.soundEnabled);
        // The music button's background is checked by the drawable resource it was created from,
        // which the shadow reports.
        assertEquals(R.drawable.button_music, shadowOf(run.game.findViewById(R.id.music_pause).getBackground()).getCreatedFromResId());

        // Continuing removes the menu from the view tree, so findViewById returns null, and it
        // brings gameState back to 1 with the game running.
        press(run, R.id.continue_pause);
        assertNull(run.game.findViewById(R.id.continue_pause));
        assertEquals(1, MainActivity.gameState);
        assertTrue(GameActivity.gameRunning);

        // the notification shade pulled down and back: the level plays on
        GameScene scene = GameActivity.gameEngine;
        run.controller.windowFocusChanged(false).windowFocusChanged(true);
        // The same GameScene instance must remain, so a focus change neither rebuilds the scene
        // nor pauses it.
        assertSame(scene, GameActivity.gameEngine);
        assertTrue(GameActivity.gameRunning && MainActivity.gameState == 1);

        // the HUD's pause button, top left, opens it too, once when tapped twice in a row
        run.tap(50, 70);
        // The second tap at the same spot must not add a second menu; the child count below checks
        // that.
        run.tap(50, 70);
        run.idle(300);
        assertEquals(10, MainActivity.gameState);
        // the game's view and one menu
        assertEquals(2, run.game.<ViewGroup>findViewById(android.R.id.content).getChildCount());
        press(run, R.id.menu_pause);
        assertTrue(run.game.isFinishing());
        // Leaving through the menu button finishes GameActivity with result code -4 and leaves
        // MainActivity set to show the stage layout in stageLayout.
        assertEquals(-4, shadowOf(run.game).getResultCode());
        assertEquals(R.layout.stage, MainActivity.layoutId);
        assertEquals(R.id.stageLayout, MainActivity.containerId);
        assertEquals(MainActivity.stageScreen, MainActivity.currentScreen);
        run.close();
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void aLevelsCourseGoesToTheGameServerAtItsEnd() throws Exception {
        // The level is started from the weapon menu of stage 4 through MenuRun, so its statistics
        // reach menu.server.
        MenuRun menu = new MenuRun();
        menu.weaponMenu(4);
        menu.click(R.id.play_weapon);
        LevelRun run = menu.play();
        run.begin();
        run.game.onBackPressed();
        run.idle(300);
        // One pause and one resume, then two taps at the screen's centre fire two shots.
        press(run, R.id.continue_pause);
        run.tap(400, 240);
        run.frames(2);
        run.tap(400, 240);
        // 1000 frames let the level run to its end before the run goes back to the menus.
        run.frames(1000);
        menu.back(run);

        // the round of world 0, stage 4: passed (1) with two shots; one run, no retry, one pause,
        // one resume, no quit
        List<String> stats = menu.server.take("STATS").params;
        // startsWith compares only the leading fields, so later values in each entry are not
        // checked; the list's text serves as the failure message.
        assertTrue(stats.toString(), stats.stream().anyMatch(param -> param.startsWith("R1=0,4,1,2,0,")));
        assertTrue(stats.toString(), stats.stream().anyMatch(param -> param.startsWith("M0=1,0,1,1,0,")));
        menu.close();
    }
}
