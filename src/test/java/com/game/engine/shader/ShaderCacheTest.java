/*
 * Verifies every shader program the game builds. The cache must hand out a program id, attributes
 * and uniforms for each key, and the GLSL behind each key must match its drawing class. For key i,
 * PAIRS[i] selects the vertex and fragment sources from shaderIds, and BOUND[i] lists the names
 * that must be declared. KEYS, PAIRS and BOUND must therefore keep the same length and the same
 * order.
 */
package com.game.engine.shader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.aldemex.velraro.MainActivity;
import com.game.engine.EngineFixture;
import com.game.engine.common.GameData;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderCacheTest implements GameData {
    private static final String MESH = "GeometricCoord TextureCoord Modelview Projection Sampler OffsetUV";
    private static final String QUAD = "GeometricCoord TextureCoord Sampler Position Invert OffsetUV";
    private static final String POINTS = "GeometricCoord LifeTime ParticleColor ParticleSize Sampler";
    /** GameScene.loadShaders: vertex and fragment index into shaderIds, then the program's key. */
    private static final int[][] PAIRS = {{12, 13}, {0, 1}, {0, 23}, {6, 7}, {6, 24}, {6, 26}, {2, 3}, {4, 5}, {8, 9},
            {8, 25}, {8, 27}, {10, 11}, {14, 15}, {18, 19}, {20, 19}, {21, 22}, {16, 17}};
    private static final String[] KEYS = {"ambient", "simple", "simplecolor", "simpleflash", "simpledark", "simplered",
            "paper", "papersimple", "paperflash", "paperdark", "paperred", "particlesimple", "particleconfetti",
            "particlefire", "particletrajec", "textsimple", "sprite"};
    /** The names each program's drawing class binds, in KEYS order. */
    private static final String[] BOUND = {MESH + " Ambient", QUAD, QUAD + " TextColor Alpha", QUAD, QUAD, QUAD,
            MESH, MESH, MESH, MESH, MESH, POINTS, "GeometricCoord TextureCoord Position LifeTime Projection Sampler",
            POINTS + " Modelview Projection", POINTS + " Modelview Projection",
            "GeometricCoord TextureCoord Modelview Projection Alpha TextColor",
            "GeometricCoord TextureCoord Modelview Projection Alpha"};

    @Test
    public void buildsEveryProgramOfTheGameFromItsGlslResources() throws Exception {
        EngineFixture.start();
        ShaderCache cache = ShaderCache.getInstance();
        for (int i = 0; i < KEYS.length; i++) {
            String key = KEYS[i];
            // no GPU here: the program stays 0, its slots are still handed out
            assertEquals(0, cache.getProgramId(key));
            assertNotNull(cache.getAttributes(key));
            assertNotNull(cache.getUniforms(key));

            // The resources are read back only as text, through the program's own reader; nothing
            // is compiled.
            int[] pair = {shaderIds[PAIRS[i][0]], shaderIds[PAIRS[i][1]]};
            ShaderProgram program = new ShaderProgram(pair[0], pair[1]);
            String vertex = program.readStream(MainActivity.resources.openRawResource(pair[0]));
            String fragment = program.readStream(MainActivity.resources.openRawResource(pair[1]));
            assertTrue(key, vertex.contains("void main()") && fragment.contains("void main()"));
            for (String name : BOUND[i].split(" ")) {
                // Each name must appear in either source as "attribute" or "uniform", one type
                // word, the name and a semicolon, separated by single spaces. "uniform sampler2D
                // Sampler;" passes, but a declaration with a precision qualifier or an array size
                // would not.
                assertTrue(key + " " + name, Pattern.compile("(attribute|uniform) \\w+ " + name + ";").matcher(vertex + fragment).find());
            }
            // Every varying declared in the fragment shader must also appear, with identical text,
            // in the vertex shader.
            Matcher varying = Pattern.compile("varying \\w+ \\w+;").matcher(fragment);
            while (varying.find()) {
                assertTrue(key + " " + varying.group(), vertex.contains(varying.group()));
            }
        }
        cache.clear();
        // After clear the key is gone, and the lookup throws a NullPointerException instead of
        // returning 0.
        assertThrows(NullPointerException.class, () -> cache.getProgramId("ambient"));
    }
}
