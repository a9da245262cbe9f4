/*
 * Brings the engine up for graphics tests in a fixed order. The save data comes first, then the
 * activity, whose resources the camera setup reads, then the textures, and the shader programs
 * last.
 */
package com.game.engine;

import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.game.engine.camera.Camera;
import com.game.engine.scene.GameScene;
import com.velraro.data.SaveFixture;
import org.robolectric.Robolectric;

/** Starts the app's activity, an 800 x 480 view and the textures and programs the game loads. */
public final class EngineFixture {
    public static void start() {
        // the program's start needs the save data open; no server answers here, and none is asked
        SaveFixture.open("http://127.0.0.1:9/");
        Robolectric.buildActivity(MainActivity.class).create();
        Camera.getInstance().setup(MainActivity.resources.getDisplayMetrics(), 800, 480);
        // Set before loadTextures so that the texture loads below use format 0.
        MainActivity.textureFormat = 0;
        GameScene.loadTextures();
        TextureCache.getInstance().loadQualityTexture(0, "world");
        TextureCache.getInstance().loadQualityTexture(0, "background");
        GameScene.loadShaders();
    }
}
