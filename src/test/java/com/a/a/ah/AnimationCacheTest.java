/*
 * Checks AnimationCache end to end: clips registered under a name and a model are found by name
 * and by index, sampled into a pose, and dropped by clear.
 */
package com.a.a.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.game.engine.EngineFixture;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Skeleton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationCacheTest implements GameData {
    @Test
    public void samplesAClipIntoATwentyBonePose() {
        EngineFixture.start();
        AnimationCache cache = AnimationCache.getInstance();
        // slot 2 of model 0 is human1's walk, slot 4 is empty (-1)
        cache.addAnimation(animationPzaIds[2], "runanim", 0);
        cache.addAnimation(animationPzaIds[4], "appearanim", 0);
        SkeletalAnimation walk = cache.getAnimation("runanim", 0);
        // The clip registered first is also the one at index 0, and both lookups return the same
        // object.
        assertSame(walk, cache.getAnimation(0, 0));
        // The second entry came from the empty slot, so it holds no clip.
        assertNull(cache.getAnimation(1, 0));
        assertEquals(2, walk.frameCount);

        // the placeholder clip lifts the root from 0 to 10; every bone keeps the unit axes
        Skeleton pose = new Skeleton();
        walk.sample(0.5f, pose);
        // Sampling at 0.5 lands half way between the clip's root heights of 0 and 10, which gives
        // 5.
        assertEquals(5f, pose.root.y, 1e-4f);
        assertEquals(1f, pose.hipR.xAxis.x, 1e-4f);
        assertEquals(1f, pose.head.zAxis.z, 1e-4f);

        cache.clear();
        // After clear, the name lookup finds nothing either.
        assertNull(cache.getAnimation("runanim", 0));
    }
}
