/*
 * Checks that TextureCache picks the file variant that suits MainActivity.textureFormat, records
 * each texture's size, and forgets textures once they are removed. The format is a static field
 * that the test changes, so restoreFormat puts the old value back after each run.
 */
package com.a.a.be;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.aldemex.velraro.MainActivity;
import com.game.engine.EngineFixture;
import com.game.engine.common.GameData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureCacheTest {
    private final int format = MainActivity.textureFormat;

    @After
    public void restoreFormat() {
        MainActivity.textureFormat = format;
    }

    @Test
    public void loadsEachTextureInTheFormatTheGpuTakesThenDropsIt() {
        EngineFixture.start();
        TextureCache cache = TextureCache.getInstance();

        cache.loadQualityTexture(2, "flare");
        GameData.Point2 size = cache.getTextureInfo("flare");
        assertEquals(32f, size.x, 0f);
        assertEquals(32f, size.y, 0f);

        // PVRTC devices get the raw PVR file (its header says 4 x 4)
        MainActivity.textureFormat = 1;
        cache.loadQualityTexture(2, "flare");
        // Only the width is checked; the header's 4 replaces the bitmap's 32.
        assertEquals(4f, cache.getTextureInfo("flare").x, 0f);
        // ETC1 has no version of the zombie texture: the bitmap is taken
        MainActivity.textureFormat = 2;
        cache.loadQualityTexture(0, "zombietexture");
        assertEquals(32f, cache.getTextureInfo("zombietexture").y, 0f);
        // GLES20 is a no-op under Robolectric, so no GL name was handed out
        assertEquals(0, cache.getTextureId("zombietexture"));

        cache.removeTexture("flare");
        // A removed name is no longer known, so the id lookup throws instead of returning 0.
        assertThrows(NullPointerException.class, () -> cache.getTextureId("flare"));
        cache.releaseAll();
        // releaseAll drops every remaining entry, including ones that were never removed one by
        // one.
        assertThrows(NullPointerException.class, () -> cache.getTextureInfo("zombietexture"));
    }
}
