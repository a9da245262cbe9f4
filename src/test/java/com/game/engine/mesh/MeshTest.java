/*
 * Loads model resources through the started engine and runs each drawing type once: a cuttable
 * Mesh, a StaticMesh, a QuadSprite, the background screen and a SpriteModel. For the mesh it
 * checks placement, ray hits, clipping by a screen-space swipe, and reset, which restores the
 * loaded faces and area. The draw calls only have to run without throwing.
 */
package com.game.engine.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.ai.BackgroundScreen;
import com.a.a.at.MatrixMath;
import com.aldemex.velraro.MainActivity;
import com.app.model.SpriteModel;
import com.game.engine.EngineFixture;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.common.Geometry.ValuedPoint;
import com.game.engine.sprite.QuadSprite;
import java.io.DataInputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshTest implements GameData {
    /** A model file after its two leading counts (frames and parts), which are 1 and 1 here. */
    private static DataInputStream model(int id) throws IOException {
        DataInputStream in = new DataInputStream(MainActivity.resources.openRawResource(id));
        // One int is skipped, so the stream returned starts at the model data proper.
        in.readInt();
        return in;
    }

    @Test
    public void loadsPlacesDrawsCutsAndHitsModels() throws IOException {
        EngineFixture.start();
        float[] place = new float[16];
        // Gives no rotation and a translation of -100 on z, which the position check below reads
        // back.
        MatrixMath.getInstance().setEulerRotation(0, 0, 0, 0, 0, -100, place);
        Geometry.Quad upright = new Geometry.Quad();
        // With unit axes the placement is a plain translation.
        upright.xAxis.x = upright.yAxis.y = upright.zAxis.z = 1;

        // the paper ball: a 20 x 20 square, 100 in front of the camera
        Mesh mesh = new Mesh("paperball", model(projectileModelIds[1]), "paper", true, true);
        assertEquals(2, mesh.faceCount);
        assertEquals(400f, mesh.area, 1e-3f);
        mesh.setTransform(upright, place);
        assertEquals(-100f, mesh.getPosition().z, 0f);
        mesh.render();
        mesh.renderShadow();

        ValuedPoint shot = new ValuedPoint();
        shot.position.set(0, 0, -1);
        shot.rotation = 1000;
        // Aimed straight ahead, the ray meets the square 100 away, at z = -100.
        assertEquals(100, mesh.intersect(shot));
        assertEquals(-100f, mesh.getHitPoint().z, 1e-3f);
        // At 45 degrees the ray is already 100 to the side when it reaches z = -100. That is far
        // outside the square's half-width of 10, so it misses and -1 comes back.
        shot.position.set(0.7f, 0, -0.7f);
        assertEquals(-1, mesh.intersect(shot));

        // a swipe down the right of the 800 x 480 screen misses it, one down the middle halves it
        assertFalse(mesh.clip(new Geometry.Segment(new Geometry.Point2(720, 0), new Geometry.Point2(720, 480))));
        // A cut down the middle of the square adds 4 vertices and leaves half of its area: 200 of
        // 400.
        assertTrue(mesh.clip(new Geometry.Segment(new Geometry.Point2(400, 0), new Geometry.Point2(400, 480))));
        assertEquals(4, mesh.getAddedVertexCount());
        assertEquals(200f, mesh.area, 1e-2f);
        // intersectBase still tests the loaded square, which the cut leaves whole
        shot.position.set(-0.05f, 0, -1);
        assertEquals(100, mesh.intersectBase(shot));
        mesh.reset();
        assertEquals(2, mesh.faceCount);
        assertEquals(400f, mesh.area, 1e-3f);
        mesh.dispose();

        StaticMesh part = new StaticMesh("firegun", model(handheldModelIds[0]), "ambient", true);
        part.color = new Point3(1, 1, 1);
        part.updateModelMatrix(upright, place);
        part.draw();
        part.release();
        assertEquals(4, part.vertexCount);

        QuadSprite scenery = new QuadSprite("world", model(frontalModelIds[0]), "simple", new Geometry.Point2(3.6f, 1f), new Segment());
        scenery.setPosition(new Geometry.Point2(-1.8f, -1f));
        scenery.draw(1f);
        scenery.release();
        BackgroundScreen background = new BackgroundScreen();
        background.update();
        background.render();
        background.dispose();

        SpriteModel sprite = new SpriteModel("shoots", "sprite", new Geometry.Point2(50, 60), new Segment(0, 338, 191, 177));
        sprite.translate(new Point3(0, 0, -100));
        sprite.updateMatrix();
        sprite.draw();
        sprite.dispose();
        // Index 14 of the 4 x 4 transform holds the z translation set above.
        assertEquals(-100f, sprite.getTransform()[14], 0f);
    }
}
