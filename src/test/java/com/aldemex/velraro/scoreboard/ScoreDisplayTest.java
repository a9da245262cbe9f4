/*
 * Draws the score display with no gun and checks that the launcher row's color sits at half the
 * base color values, the middle of its pulse.
 */
package com.aldemex.velraro.scoreboard;

import static org.junit.Assert.assertEquals;

import com.game.engine.EngineFixture;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreDisplayTest implements GameData {
    /** No gun and a launcher with one shot left, whose count pulses half way (tick 20 of 40). */
    @Test
    public void drawsTheLauncherRowWithoutAGunInItsPulse() {
        EngineFixture.start();
        ScoreDisplay hud = new ScoreDisplay();
        Geometry.Emitter noGun = new Geometry.Emitter();
        // Kind -1 leaves the gun row empty.
        noGun.kind = -1;
        hud.setInfo(noGun, new Geometry.Particle(), new Geometry.Sprite());
        hud.update(20, 1, -1, -1, 3, 1, 100, 0.5f);
        hud.draw();
        hud.draw();
        // Each of the first two components equals half of its colorValues entry, the pulse's
        // midpoint value.
        assertEquals(colorValues[0] / 2, hud.launcherColor.x, 1e-6f);
        assertEquals(colorValues[1] / 2, hud.launcherColor.y, 1e-6f);
        // release frees what the display holds after the draws.
        hud.release();
    }
}
