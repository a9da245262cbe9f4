package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.app.audio.SoundManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    private static void press(LevelRun run, int id) {
        run.game.findViewById(id).performClick();
        run.idle(500);
    }

    @Test
    public void pauseContinuesTogglesSoundAndLeavesForTheStages() throws Exception {
        LevelRun run = new LevelRun(0, 0, 0, 0, 0);
        run.begin();
        run.frames(5);
        run.game.onBackPressed();
        run.idle(300);
        assertEquals(10, MainActivity.gameState);
        assertFalse(GameActivity.gameRunning);
        assertNotNull(run.game.findViewById(R.id.continue_pause));

        SoundManager.musicEnabled = true;
        SoundManager.soundEnabled = true;
        run.game.findViewById(R.id.music_pause).performClick();
        run.game.findViewById(R.id.sound_pause).performClick();
        assertFalse(SoundManager.musicEnabled || SoundManager.soundEnabled);
        assertEquals(R.drawable.button_music, shadowOf(run.game.findViewById(R.id.music_pause).getBackground()).getCreatedFromResId());

        press(run, R.id.continue_pause);
        assertNull(run.game.findViewById(R.id.continue_pause));
        assertEquals(1, MainActivity.gameState);
        assertTrue(GameActivity.gameRunning);

        // the HUD's pause button, top left, opens it too
        run.tap(50, 70);
        run.idle(300);
        assertEquals(10, MainActivity.gameState);
        press(run, R.id.menu_pause);
        assertTrue(run.game.isFinishing());
        assertEquals(-4, shadowOf(run.game).getResultCode());
        assertEquals(R.layout.stage, MainActivity.layoutId);
        assertEquals(R.id.stageLayout, MainActivity.containerId);
        assertEquals(MainActivity.stageScreen, MainActivity.currentScreen);
        run.close();
    }
}
