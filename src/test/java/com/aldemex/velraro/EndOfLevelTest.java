/*
 * Plays single levels through LevelRun and checks how each one ends. In every case GameActivity
 * finishes with result code -2, MainActivity switches to the gameover layout, and a LevelResult is
 * left in MainActivity.levelResult. The outcome tells the cases apart: 1 when the zombie is
 * killed, 2 when the human is eaten, 3 when the boss's paper balls take the player's health.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.app.audio.SoundManager;
import com.game.engine.common.Geometry;
import com.game.engine.level.LevelCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndOfLevelTest {
    /** Plays until the level ends; the result record and the result code the host gets. */
    private static Geometry.LevelResult playOut(LevelRun run) {
        // LevelRun.frames stops once GameActivity.gameRunning turns false, so 1000 is only an
        // upper bound on the frames drawn.
        run.frames(1000);
        assertTrue(run.game.isFinishing());
        assertEquals(-2, shadowOf(run.game).getResultCode());
        assertEquals(R.layout.gameover, MainActivity.layoutId);
        assertEquals(R.id.gameOverLayout, MainActivity.containerId);
        assertEquals(MainActivity.gameOverScreen, MainActivity.currentScreen);
        // close only stops the game server, so the result is still there to read from
        // MainActivity's static field afterwards.
        run.close();
        return MainActivity.levelResult;
    }

    @Test
    public void allZombiesGoneIsPassedWithStarsAllHumansOrHealthLostIsLost() throws Exception {
        // two shots at the zombie: passed, unhurt, no human lost, every shot a hit
        LevelRun run = new LevelRun(1, 0, 0, 0, 0);
        run.begin();
        run.tap(400, 240);
        run.frames(2);
        run.tap(400, 240);
        Geometry.LevelResult result = playOut(run);
        assertEquals(1, result.outcome);
        assertEquals(1, result.stage);
        assertEquals(0, result.level);
        assertEquals(1, result.humansLeft);
        // Every assertion here reads the same LevelResult record, which MainActivity's counters
        // mirror.
        assertTrue(result.score > 0);
        assertTrue(result.healthy && result.intact && result.accurate);
        assertEquals(0, MainActivity.counters.paperCount);
        assertEquals(1, MainActivity.counters.humanCount);
        // The finished level leaves no level 1 in LevelCache and no music player behind.
        assertNull(LevelCache.getInstance().getLevel(1));
        assertNull(SoundManager.musicPlayer);

        // left alone, the zombie eats the human: lost, with nothing scored
        run = new LevelRun(0, 0, 0, 0, 0);
        run.begin();
        run.frames(150);
        // Index 1 of zombies is the zombie and index 0 the human (MendedFaultsTest reads them the
        // same way); 150 frames are enough for the zombie to reach the human.
        assertTrue(GameActivity.gameEngine.zombies.get(1).isEating());
        result = playOut(run);
        assertEquals(2, result.outcome);
        // A lost level scores 0, unlike the won one above, and intact is false because the human
        // was lost.
        assertEquals(0, result.score);
        assertFalse(result.intact);

        // the boss's paper balls take all the player's health: lost
        run = new LevelRun(3, 0, 0, 0, 0);
        run.begin();
        // Stage 3 with no input at all ends on its own with outcome 3.
        assertEquals(3, playOut(run).outcome);
    }
}
