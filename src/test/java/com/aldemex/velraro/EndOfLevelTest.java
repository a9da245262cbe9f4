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
    private static Geometry.Settings2 playOut(LevelRun run) {
        run.frames(1000);
        assertTrue(run.game.isFinishing());
        assertEquals(-2, shadowOf(run.game).getResultCode());
        assertEquals(R.layout.gameover, MainActivity.layoutId);
        assertEquals(R.id.gameOverLayout, MainActivity.containerId);
        assertEquals(MainActivity.gameOverScreen, MainActivity.currentScreen);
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
        Geometry.Settings2 result = playOut(run);
        assertEquals(1, result.width);
        assertEquals(1, result.maxFrames);
        assertEquals(0, result.frame);
        assertEquals(1, result.y);
        assertTrue(result.height > 0);
        assertTrue(result.flipped && result.visible && result.active);
        assertEquals(0, MainActivity.counters.paperCount);
        assertEquals(1, MainActivity.counters.zombieCount);
        assertNull(LevelCache.getInstance().getLevel(1));
        assertNull(SoundManager.musicPlayer);

        // left alone, the zombie eats the human: lost, with nothing scored
        run = new LevelRun(0, 0, 0, 0, 0);
        run.begin();
        run.frames(150);
        assertTrue(GameActivity.gameEngine.zombies.get(1).isEating());
        result = playOut(run);
        assertEquals(2, result.width);
        assertEquals(0, result.height);
        assertFalse(result.visible);

        // the boss's paper balls take all the player's health: lost
        run = new LevelRun(3, 0, 0, 0, 0);
        run.begin();
        assertEquals(3, playOut(run).width);
    }
}
