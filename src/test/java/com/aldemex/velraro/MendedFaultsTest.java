/*
 * Checks four separate behaviours of the game: a cannon hit while no launcher is equipped, a human
 * eaten to the end, LevelCache releasing the previous level when another is loaded, and the
 * description entry for cut weapon 6. The first three each build a fresh LevelRun and stop its
 * server afterwards; the last reads only a static table.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.aldemex.velraro.paper.PaperUnit;
import com.game.engine.common.GameConstants;
import com.game.engine.level.LevelCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MendedFaultsTest {
    @Test
    public void theCannonHitsWithNoLauncherEquipped() throws Exception {
        // a cannon shot that hits throws a blast where it hit, through the launcher, if one is equipped
        LevelRun run = new LevelRun(0, 0, 0, 4, -1);
        run.begin();
        PaperUnit zombie = GameActivity.gameEngine.zombies.get(1);
        run.tap(400, 240);
        run.frames(20);
        // Within 20 frames of the one tap, the zombie's energy drops exactly to its threshold and
        // the level ends with outcome 1.
        assertEquals(zombie.threshold, zombie.energy, 0f);
        assertEquals(1, GameActivity.levelResult.outcome);
        run.close();
    }

    @Test
    public void aHumanEatenToTheEndStaysHidden() throws Exception {
        LevelRun run = new LevelRun(0, 0, 0, 0, -1);
        run.begin();
        PaperUnit human = GameActivity.gameEngine.zombies.get(0);
        PaperUnit zombie = GameActivity.gameEngine.zombies.get(1);
        // Up to 200 frames are drawn for the zombie to start eating, then up to 600 for it to
        // stop; the bounds keep a stalled level from hanging the test.
        for (int i = 0; i < 200 && !zombie.isEating(); i++) {
            run.frames(1);
        }
        for (int i = 0; i < 600 && zombie.isEating(); i++) {
            run.frames(1);
        }
        assertEquals(13, human.animState);
        run.close();
    }

    @Test
    public void loadingALevelUnloadsTheOneBefore() throws Exception {
        LevelRun run = new LevelRun(0, 0, 0, 0, 0);
        LevelCache levels = LevelCache.getInstance();
        // Building the run loads level 0. Loading level 1 must empty level 0's paths, while
        // getLevel(0) itself still returns an object.
        assertNotNull(levels.getLevel(0).getPath(0));
        levels.loadLevel(1);
        assertNull(levels.getLevel(0).getPath(0));
        run.close();
    }

    @Test
    public void weaponSixHasItsOwnDescription() {
        // CUT_WEAPON_INFOS is indexed by cut weapon, so entry 6 must be weapon 6's own string
        // resource.
        assertEquals(R.string.CutWeaponInfo6, GameConstants.CUT_WEAPON_INFOS[6]);
    }
}
