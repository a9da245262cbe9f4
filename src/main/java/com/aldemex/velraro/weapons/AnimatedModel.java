/*
 * Loads a mesh animation from a raw resource and poses it from touch input. The constructor reads
 * every frame's parts into one flat array. The first trackTouch call after a reset only plays a
 * start sound; later calls rebuild the orientation in modelMatrix from the touch position and
 * recent movement. animate steps to the next frame, copies modelMatrix into rotationMatrix with
 * optional jitter, and hands it to that frame's parts. draw shows those parts only once trackTouch
 * has registered enough movement.
 */
package com.aldemex.velraro.weapons;

import com.app.audio.SoundManager;
import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Particle;
import com.game.engine.common.Geometry.Point3;
import com.a.a.at.MatrixMath;
import com.game.engine.mesh.Mesh;
import com.game.engine.mesh.StaticMesh;
import com.aldemex.velraro.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

public class AnimatedModel implements GameData {

    /**
     * Flat array: part p of frame f sits at f * partsPerFrame + p.
     */
    StaticMesh[] parts;
    Particle brush;
    Point3 upAxis;
    Point3 direction;
    Point3 target;

    Geometry.Point2 lastPoint;
    Geometry.Point2 prevPoint;

    /**
     * modelMatrix holds the basis written by updateMatrix; rotationMatrix is rebuilt from it on
     * each animate call, so jitter never builds up in modelMatrix.
     */
    float[] modelMatrix;
    float[] rotationMatrix;

    int frameCount;
    int frameIndex;
    int partsPerFrame;
    /**
     * 0 hides the model in draw; trackTouch sets 1 after a large enough move, and reset returns it
     * to 0.
     */
    int moveState;

    boolean started;

    public AnimatedModel(int modelIndex, String texture, Particle brush) {

        this.brush = brush;
        upAxis = new Point3();
        modelMatrix = new float[16];
        rotationMatrix = new float[16];
        direction = new Point3();
        target = new Point3();
        lastPoint = new Geometry.Point2();
        prevPoint = new Geometry.Point2();

        DataInputStream dataStream;
        try {
            // A failure to open the resource is rethrown without the original exception as its
            // cause.
            dataStream = new DataInputStream(MainActivity.resources.openRawResource(meleeModelIds[modelIndex]));
        } catch (Exception ex) {
            throw new RuntimeException("opening the object3D resource didn't work");
        }

        // Layout: frameCount and partsPerFrame, then the frames. Every frame after the first
        // begins with its own part count. animate and draw index frameIndex *
        // partsPerFrame, so each frame is expected to hold partsPerFrame parts.
        frameCount = Mesh.readShort(dataStream);
        partsPerFrame = Mesh.readShort(dataStream);

        parts = new StaticMesh[frameCount * partsPerFrame];
        int index = 0;
        for (int i = 0; i < frameCount; i++) {
            // Frame 0 has no count of its own and uses the header value.
            int partCount = this.partsPerFrame;
            if (i != 0) {
                partCount = Mesh.readShort(dataStream);
            }
            for (int k = 0; k < partCount; k++) {
                try {
                    if (frameCount > 1) {
                        // Only multi-frame files carry a 24-byte block before each part, and a
                        // failed skip is ignored.
                        dataStream.skipBytes(24);
                    }
                } catch (Exception ignored) {
                }

                StaticMesh mesh = new StaticMesh(texture, dataStream, "ambient", true);
                mesh.color = new Point3(1.0F, 1.0F, 1.0F);
                parts[(index++)] = mesh;
            }
        }
        try {
            dataStream.close();
        } catch (IOException ignored) {
        }
        frameIndex = 0;

        // Starting pose uses zero Euler angles and the brush position.
        MatrixMath.getInstance().setEulerRotation(0.0F, 0.0F, 0.0F, this.brush.posX, this.brush.posY, this.brush.posZ, this.modelMatrix);

        moveState = 0;
        started = false;
    }

    public void updateMatrix() {
        // Removes from target its component along direction, so upAxis ends up perpendicular to a
        // unit direction. Example: target (0,1,1) and direction (0,0,1) give dot 1 and upAxis
        // (0,1,0).
        float dot = MatrixMath.getInstance().dot(target, direction);
        upAxis.set(target.x - direction.x * dot, target.y - direction.y * dot, target.z - direction.z * dot);
        MatrixMath.getInstance().normalize(upAxis, upAxis);

        // Only the three basis columns are written; the remaining entries, including the position
        // set in the constructor, are kept.
        Point3 xAxis = MatrixMath.getInstance().cross(upAxis, direction);
        modelMatrix[0] = xAxis.x;
        modelMatrix[1] = xAxis.y;
        modelMatrix[2] = xAxis.z;
        modelMatrix[4] = upAxis.x;
        modelMatrix[5] = upAxis.y;
        modelMatrix[6] = upAxis.z;
        modelMatrix[8] = direction.x;
        modelMatrix[9] = direction.y;
        modelMatrix[10] = direction.z;
    }

    public void trackTouch(Geometry.Point2 origin, int touch) {

        if (!started) {
            started = true;
            // Both points refer to the caller's origin object, not to copies.
            lastPoint = origin;
            prevPoint = origin;
            // The start sound depends on brush.state: touch 0 picks the fail sound, any other
            // value picks the loop sound, and state 3 ignores touch.
            if (brush.state == 1) {
                if (touch == 0) {
                    SoundManager.getInstance().playSound("chainsawfailsound", 1.0f);
                } else {
                    SoundManager.getInstance().playSound("chainsawloopsound", 1.0f);
                }
            } else if (brush.state == 2) {
                if (touch == 0) {
                    SoundManager.getInstance().playSound("lasercannonfailsound", 1.0f);
                } else {
                    SoundManager.getInstance().playSound("lasercannonloopsound", 1.0f);
                }
            } else if (brush.state == 8) {
                if (touch == 0) {
                    SoundManager.getInstance().playSound("radialfailsound", 1.0f);
                } else {
                    SoundManager.getInstance().playSound("radialsound", 1.0f);
                }
            } else if (brush.state == 3) {
                SoundManager.getInstance().playSound("scissorsloopsound", 1.0f);
            }
        } else {
            // The target changes only after 30 scaled pixels of movement with touch != 0. Its x
            // and y deltas are swapped. moveState 1 lets draw show the parts.
            if (MatrixMath.getInstance().distance2D(lastPoint, origin) > MainActivity.scaleY(30)) {
                if (touch != 0) {
                    prevPoint = lastPoint;
                    lastPoint = origin;
                    // Example: a move from (100,100) to (100,150) gives target (50,0,0).
                    target = new Point3(lastPoint.y - prevPoint.y, lastPoint.x - prevPoint.x, 0.0f);
                    moveState = 1;
                }
            }
            Point3 p = Camera.getInstance().screenToWorld((int) origin.x, (int) origin.y);
            MatrixMath.getInstance().normalize(p, direction);
            // This works out to 2.12 * y + 0.4144, so y = 0 becomes 0.4144 before the negate and
            // renormalize.
            direction.y += (direction.y + 0.37F) * 1.12F;
            direction = MatrixMath.getInstance().negate(direction);
            MatrixMath.getInstance().normalize(direction, direction);
            // Runs on every later call, even when target is unchanged, because direction always
            // follows the finger.
            updateMatrix();
        }
    }

    public void reset() {
        // Frame index and matrices are kept, so the next trackTouch starts over with a sound.
        started = false;
        moveState = 0;
    }

    public void animate() {

        frameIndex += 1;
        // With a single frame, the index stays at 0.
        if (frameIndex >= frameCount) {
            frameIndex = 0;
        }
        MatrixMath.getInstance().copyMatrix(modelMatrix, rotationMatrix);

        if ((brush.state == 1) || (brush.state == 8) || (brush.state == 2)) {
            // Each axis moves by 1/sp or 2/sp: 0.1 or 0.2 normally, and 0.05 or 0.1 for state 2.
            float sp = 10.0f;
            if (brush.state == 2) {
                sp = 20.0f;
            }
            // random jitter for powered weapons
            rotationMatrix = MatrixMath.getInstance().translate(rotationMatrix, (MainActivity.random.nextInt(2) + 1) / sp, (MainActivity.random.nextInt(2) + 1) / sp, (MainActivity.random.nextInt(2) + 1) / sp);
        }
        for (int i = 0; i < partsPerFrame; i++) {
            // Only the current frame's parts get the new matrix; the others keep old ones but are
            // not drawn.
            parts[(frameIndex * partsPerFrame + i)].setModelMatrix(rotationMatrix);
        }
    }

    public void releaseParts() {
        for (int i = 0; i < parts.length; i++) {
            parts[i].release();
        }
    }

    public void draw() {

        if (moveState == 0) {
            return;
        }
        for (int i = 0; i < partsPerFrame; i++) {
            parts[(frameIndex * partsPerFrame + i)].draw();
        }
    }
}
