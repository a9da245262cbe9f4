/*
 * Starts the first level and follows its opening: the stage info panel with a first-time tutorial,
 * then play once the panel hides itself. The text helper reads a TextView's shown text by id. The
 * test mixes frames, which advance the game, with idle time, which lets the panel's delayed
 * actions run.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.game.engine.level.LevelCache;
import com.velraro.data.PurchaseStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLevelTest {
    /**
     * Casts to TextView, so the id must name one.
     */
    private static String text(LevelRun run, int id) {
        return ((TextView) run.game.findViewById(id)).getText().toString();
    }

    @Test
    public void aLevelStartsWithItsStageInfoAndATutorialTheFirstTime() throws Exception {
        LevelRun run = new LevelRun(0, 0, 0, 0, 0);
        // Before any frame, gameState is 11, the value it keeps while the stage info shows, and
        // the level has two paths.
        assertEquals(11, MainActivity.gameState);
        assertEquals(0, MainActivity.textureFormat);
        assertEquals(2, LevelCache.getInstance().getLevel(0).getPathCount());

        run.frames(30);
        run.idle(600);
        // the first start: tutorial 0 (the stroke) covers the stage info, and is shown only once
        assertEquals(View.VISIBLE, run.game.findViewById(R.id.tutoImage).getVisibility());
        assertEquals(View.INVISIBLE, run.game.findViewById(R.id.numFase).getVisibility());
        // The tuto0 setting reads 0 once the tutorial has been shown.
        assertEquals(0, PurchaseStore.getSharedInstance().getPrefs().getSettings().getInt("tuto0"));
        // After a click on the panel and 500 ms, the texts read stage 1 with one human, one zombie
        // and no boss; gameState stays 11, so the click alone does not start play.
        run.game.findViewById(R.id.stageInfoLayout).performClick();
        run.idle(500);
        assertEquals("Stage 1", text(run, R.id.numFase));
        assertEquals("1", text(run, R.id.numHumans));
        assertEquals("1", text(run, R.id.numZombies));
        assertEquals(View.INVISIBLE, run.game.findViewById(R.id.numBoss).getVisibility());
        assertEquals(11, MainActivity.gameState);

        // left alone, the stage info hides itself after 5 s and play begins
        run.idle(5500);
        assertNull(run.game.findViewById(R.id.stageInfoLayout));
        assertEquals(1, MainActivity.gameState);
        assertTrue(GameActivity.gameRunning);
        run.close();
    }
}
