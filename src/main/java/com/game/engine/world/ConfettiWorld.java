/*
 * Reads a piece count from a mesh resource, then reads each piece as a three-short offset followed
 * by its mesh data. The piece with the most faces becomes the lead: it is rendered first and is
 * the only piece findClosestPoint tests. hitTest stores the nearest hit piece in nearestIndex.
 * spawnConfetti and getPosition read that index, so they need a prior hitTest that hit something.
 */
package com.game.engine.world;

import com.a.a.ag.LightningController;
import com.a.a.at.MatrixMath;
import com.game.engine.mesh.Mesh;
import com.app.particle.ParticleManager;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.common.Geometry.ValuedPoint;
import com.app.sprite.AnimatedSprite;
import com.aldemex.velraro.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A set of meshes loaded from the raw resource chosen by meshIndex.
 */
public class ConfettiWorld implements GameData {
    /**
     * Meshes in file order, each moved by its stored offset; the array length equals count.
     */
    Mesh pieces[];
    int count, leadIndex;
    public int nearestIndex;
    float matrix[];//view matrix for the world


    public ConfettiWorld(int meshIndex) {
        matrix = new float[4 * 4];

        DataInputStream input;
        try {
            // Any failure here, including a meshIndex outside levelMeshIds, becomes a
            // RuntimeException.
            input = new DataInputStream(MainActivity.resources.openRawResource(levelMeshIds[meshIndex]));
        } catch (Exception ie) {
            throw new RuntimeException("opening the object3D resource didn't work");
        }

        count = Mesh.readShort(input);
        pieces = new Mesh[count];

        Point3 position;

        for (int i = 0; i < count; i++) {
            //offset of the piece
            position = new Point3(Mesh.readShort(input), Mesh.readShort(input), Mesh.readShort(input));
            // Each Mesh reads its own data from the shared stream, so the next piece's offset is
            // read only after this mesh finishes.
            pieces[i] = new Mesh("world", input, "papersimple", true, false);
            pieces[i].setTranslation(position);
        }

        // Close errors are ignored because all the data has already been read.
        try {
            input.close();
        } catch (IOException ioe) {
        }

        leadIndex = 0;
        int max = 0;

        // max starts at 0 and the test is strict, so ties keep the earlier piece: face counts 10,
        // 40, 40 give leadIndex 1.
        for (int i = 0; i < count; i++) {
            if (max < pieces[i].faceCount) {
                max = pieces[i].faceCount;
                leadIndex = i;
            }
        }

        //no rotation
        MatrixMath.getInstance().setEulerRotation(0, 0, 0, 0, 0, 0, matrix);
    }

    /**
     * Returns the smallest intersect result other than -1. When no piece is hit it returns
     * Integer.MAX_VALUE and nearestIndex stays -1. For example, results -1, 12, 7 give 7 and
     * nearestIndex 2.
     */
    public int hitTest(AnimatedSprite projectile) {
        int distance = Integer.MAX_VALUE;

        nearestIndex = -1;

        for (int i = 0; i < count; i++) {
            int x = pieces[i].intersect(projectile.getPosition());
            if ((x != -1) && (x < distance)) {
                distance = x;
                nearestIndex = i;
            }
        }

        return distance;
    }

    public Point3 findClosestPoint(Point3 position) {
        Point3 hitPoint = new Point3(0, 0, 0);
        ValuedPoint body = new ValuedPoint();
        body.position = position;
        body.rotation = Float.MAX_VALUE;
        // On a miss a new (0, 0, 0) point is returned, which callers cannot tell apart from a hit
        // at the origin.
        return pieces[leadIndex].intersectBase(body) != -1 ? pieces[this.leadIndex].getHitPoint() : hitPoint;
    }

    /**
     * States 1, 2 and 3 choose paperflash, paperdark and paperred; any other state restores
     * papersimple, the shader each piece got at load.
     */
    public void applyTheme() {
        Mesh mesh;
        for (int i = 0; i < count; i++) {
            mesh = pieces[i];
            mesh.setViewMatrix(this.matrix);

            if (LightningController.getInstance().state == 1) {
                mesh.setShader("paperflash");
            } else if (LightningController.getInstance().state == 2) {
                mesh.setShader("paperdark");
            } else if (LightningController.getInstance().state == 3) {
                mesh.setShader("paperred");
            } else {
                mesh.setShader("papersimple");
            }
        }
    }

    public void spawnConfetti() {
        //spawn confetti at the hit point of the piece that was hit
        Point3 point = pieces[nearestIndex].getHitPoint();

        // All 50 particles start at the same hit point.
        for (int i = 0; i < 50; i++) {
            ParticleManager.getInstance().addParticle("pconfettiworld", ParticleManager.getInstance().createConfettiParticle(point));
        }
    }

    public Point3 getPosition() {
        return pieces[this.nearestIndex].getHitPoint();
    }


    public void dispose() {
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].dispose();
        }
    }

    public void render() {
        //the largest mesh is rendered first
        pieces[this.leadIndex].render();

        // The remaining pieces follow in file order, and the lead is skipped so it is not drawn
        // twice.
        for (int i = 0; i < count; i++) {
            if (i != this.leadIndex) {
                pieces[i].render();
            }
        }
    }
}
