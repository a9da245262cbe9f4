/*
 * Checks that impact sprites spawned by a looping emitter use both texture cells, by reading the y
 * translation at index 13 of each sprite's model transform. The shared static generator is swapped
 * for a seeded one so the run repeats, and it is put back after each test.
 */
package com.app.sprite;

import static org.junit.Assert.assertEquals;

import com.aldemex.velraro.MainActivity;
import com.game.engine.EngineFixture;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedSpriteTest implements com.game.engine.common.Geometry {
    /**
     * Captured when JUnit builds the test instance, before the test replaces the shared generator.
     */
    private final Random random = MainActivity.random;

    @After
    public void restoreRandom() {
        MainActivity.random = random;
    }

    /** The impact sprite took its second texture cell (8 higher) only when nextInt(1) returned 1: never. */
    @Test
    public void impactSpritesUseBothTextureCells() {
        EngineFixture.start();
        MainActivity.random = new Random(5);
        Emitter gun = new Emitter();
        gun.looping = true;
        Set<Float> heights = new TreeSet<>();
        for (int i = 0; i < 20; i++) {
            AnimatedSprite sprite = new AnimatedSprite(new ValuedPoint(), gun);
            heights.add(sprite.model.getTransform()[13]);
            sprite.dispose();
        }
        assertEquals("[0.0, 8.0]", heights.toString());
    }
}
