package com.game.engine;

import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.shader.ShaderCache;
import com.velraro.data.SaveFixture;
import org.robolectric.Robolectric;

/** Starts the app's activity, an 800 x 480 view and the textures and programs the game loads. */
public final class EngineFixture implements GameData {
    /** GameScene.loadShaders: vertex and fragment index into shaderIds, then the program's key. */
    public static final int[][] PAIRS = {{12, 13}, {0, 1}, {0, 23}, {6, 7}, {6, 24}, {6, 26}, {2, 3}, {4, 5}, {8, 9},
            {8, 25}, {8, 27}, {10, 11}, {14, 15}, {18, 19}, {20, 19}, {21, 22}, {16, 17}};
    public static final String[] KEYS = {"ambient", "simple", "simplecolor", "simpleflash", "simpledark", "simplered",
            "paper", "papersimple", "paperflash", "paperdark", "paperred", "particlesimple", "particleconfetti",
            "particlefire", "particletrajec", "textsimple", "sprite"};

    public static void start() {
        // the program's start needs the save data open; no server answers here, and none is asked
        SaveFixture.open("http://127.0.0.1:9/");
        Robolectric.buildActivity(MainActivity.class).create();
        Camera.getInstance().setup(MainActivity.fixScreenWidth.getDisplayMetrics(), 800, 480);
        MainActivity.textureFormat = 0;
        TextureCache textures = TextureCache.getInstance();
        textures.loadBitmapTexture(drawableTextureIds[1], "shoots");
        textures.loadGrayscaleTexture(drawableTextureIds[5], "text");
        String[] names = {"flare", "particles", "fire", "paperball", "firegun", "cutgun", "launchergun"};
        int[] indexes = {2, 3, 4, 7, 8, 9, 10};
        for (int i = 0; i < names.length; i++) {
            textures.loadQualityTexture(indexes[i], names[i]);
        }
        textures.loadQualityTexture(0, "world");
        textures.loadQualityTexture(0, "background");
        for (int i = 0; i < KEYS.length; i++) {
            ShaderCache.getInstance().load(shaderIds[PAIRS[i][0]], shaderIds[PAIRS[i][1]], KEYS[i]);
        }
    }
}
