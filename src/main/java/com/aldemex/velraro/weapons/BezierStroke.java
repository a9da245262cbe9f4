/*
 * Turns a touch path of up to 14 points into a textured ribbon drawn with OpenGL ES 2. addPoint
 * stores each accepted point, and addSegment computes two Bezier control handles for the new
 * segment, smoothing the joint with alignHandles. rebuildSamples then samples every segment eight
 * times, and computeLengths stores the spacing, total length and side normals. uploadBuffers
 * widens the samples into a triangle strip held in two GL buffers, which drawStroke renders.
 * finishStroke uses the final length to choose sounds, decide visibility and spend ink, and
 * removeFirstPoint shortens a finished stroke from its start.
 */
package com.aldemex.velraro.weapons;

import android.opengl.GLES20;

import com.app.audio.SoundManager;
import com.game.engine.camera.Camera;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Particle;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.common.Geometry.Rect2;
import com.game.engine.effects.EffectsManager;
import com.a.a.at.MatrixMath;
import com.app.particle.ParticleManager;
import com.game.engine.shader.ShaderCache;
import com.velraro.data.PurchaseStore;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BezierStroke implements GameData, GameConstants {

    int textureId;
    Point2 textureSize;

    Frame uniforms;
    Box attributes;
    IntBuffer vertexBufferName;
    IntBuffer indexBufferName;

    public boolean looping;

    /**
     * Holds at most 14 points; addPoint forces the stroke finished once all 14 are used.
     */
    Geometry.Point2[] points;
    int pointCount;

    Point3 cursorPos;

    float[] bezierCoeffs;

    /**
     * Two handles per segment: 2i follows points[i] and 2i+1 precedes points[i+1]. min/max hold
     * the control position, mean/sum a unit direction, and variance the handle length.
     */
    Geometry.Stats[] handles;

    /**
     * left/top hold the screen position, right the distance to the next sample, and bottom/depth
     * the unit side normal.
     */
    Rect2[] samples;
    int sampleCount;

    FloatBuffer vertexData;
    ShortBuffer indexData;

    int programId;

    public boolean finished, visible;
    Particle brush;
    public int inkLeft;
    /**
     * Sum of the distances between samples in screen pixels, rebuilt by computeLengths.
     */
    float totalLength;

    public BezierStroke(String texture, String shader, Particle brush) {

        this.brush = brush;
        vertexBufferName = MainActivity.newIntBuffer();
        indexBufferName = MainActivity.newIntBuffer();
        cursorPos = new Point3();

        this.textureId = TextureCache.getInstance().getTextureId(texture);
        this.textureSize = TextureCache.getInstance().getTextureInfo(texture);

        uniforms = new Frame();
        attributes = new Box();

        this.programId = ShaderCache.getInstance().getProgramId(shader);
        uniforms = ShaderCache.getInstance().getUniforms(shader);
        attributes = ShaderCache.getInstance().getAttributes(shader);

        // 28 handles allow two per segment.
        points = new Geometry.Point2[14];
        handles = new Geometry.Stats[28];

        float u = 0.0F;
        bezierCoeffs = new float[32];

        // cubic Bernstein weights, 8 steps per segment
        for (int i = 0; i < 8; i++) {
            // Row i is for u = i/8 and holds (1-u)^3, 3u(1-u)^2, 3u^2(1-u) and u^3; for i = 4
            // these are 0.125, 0.375, 0.375 and 0.125. u = 1 is never tabulated because
            // rebuildSamples adds each last point by itself.
            bezierCoeffs[(i << 2)] = (float) Math.pow(1.0D - u, 3.0D);
            bezierCoeffs[((i << 2) + 1)] = (float) (3.0F * u * Math.pow(1.0D - u, 2.0D));
            bezierCoeffs[((i << 2) + 2)] = (float) (3.0D * Math.pow(u, 2.0D) * (1.0D - u));
            bezierCoeffs[((i << 2) + 3)] = (float) Math.pow(u, 3.0D);
            u += 0.125F;
        }
        // -1 means unlimited ink: finishStroke skips the spend when inkLeft is -1.
        inkLeft = (int) this.brush.alpha;
        AndroidGL20 gl = AndroidGL20.getInstance();
        // Buffer names are made once here and freed only by releaseBuffers.
        gl.glGenBuffers(1, vertexBufferName);
        gl.glGenBuffers(1, indexBufferName);
    }

    public Geometry.Segment getFarthestSegment() {
        float farthest = -1.0F;
        // Because farthest starts below any distance, the last point is chosen only when the loop
        // has no candidates, that is, with two points or fewer.
        int maxId = pointCount - 1;

        for (int i = 1; i < pointCount - 1; i++) {
            float d = MatrixMath.getInstance().distance2D(points[0], points[i]);
            if (d > farthest) {
                farthest = d;
                maxId = i;
            }
        }
        Geometry.Segment toReturn = new Geometry.Segment(points[0], points[maxId]);
        // Swaps the ends so the segment always runs from the smaller x to the larger.
        if (toReturn.startX > toReturn.endX) {
            float temp = toReturn.startX;
            toReturn.startX = toReturn.endX;
            toReturn.endX = temp;
            temp = toReturn.startY;
            toReturn.startY = toReturn.endY;
            toReturn.endY = temp;
        }
        return (toReturn);
    }

    public void finishStroke(EffectsManager effectsManager) {
        boolean show;

        // With no ink left, the stroke is hidden. A stroke that hit the point limit also swaps its
        // loop sound for the fail sound, and an effect is spawned at a fixed position.
        if (inkLeft == 0) {
            show = false;
            if (looping) {
                if (brush.state == 1) {
                    SoundManager.getInstance().stopSound("chainsawloopsound");
                } else if (brush.state == 2) {
                    SoundManager.getInstance().stopSound("lasercannonloopsound");
                } else if (brush.state == 8) {
                    SoundManager.getInstance().stopSound("radialsound");
                }

                if (brush.state == 1) {
                    SoundManager.getInstance().playSound("chainsawfailsound", 1.0F);
                } else if (brush.state == 2) {
                    SoundManager.getInstance().playSound("lasercannonfailsound", 1.0F);
                } else if (brush.state == 8) {
                    SoundManager.getInstance().playSound("radialfailsound", 1.0F);
                }
            }

            float[] physMatrix = new float[16];
            MatrixMath.getInstance().setEulerRotation(0.0F, 0.0F, 0.0F, -120.0F, 30.0F, -1000.0F, physMatrix);
            effectsManager.spawn(new Segment(labelRegions[56], labelRegions[57], labelRegions[58], labelRegions[59]), physMatrix, 1.0F, new Point3(1.0F, 1.0F, 0.0F), new Point3(1.0F, 0.0F, 0.0F));
        } else {
            show = false;

            if (!looping) {
                if (brush.state == 1) {
                    SoundManager.getInstance().playSound("chainsawendsound", 1.0F);
                } else if (brush.state == 8) {
                    SoundManager.getInstance().playSound("radialfailsound", 1.0F);
                } else if (brush.state == 2) {
                    SoundManager.getInstance().playSound("lasercannonendsound", 1.0F);
                }
            }

            // A stroke counts only if it is longer than 50 scaled pixels.
            float minLength = MainActivity.scaleX(50);

            if (totalLength > minLength) {
                if (brush.state == 0) {
                    SoundManager.getInstance().playSound("cutsound", 1.0F);
                } else if (brush.state == 10) {
                    SoundManager.getInstance().playSound("lightsabersound", 1.0F);
                } else if (brush.state == 9) {
                    SoundManager.getInstance().playSound("disketesound", 1.0F);
                } else if (brush.state == 6) {
                    SoundManager.getInstance().playSound("axesound", 1.0F);
                } else if ((brush.state == 4) || (brush.state == 7) || (brush.state == 5)) {
                    SoundManager.getInstance().playSound("katanasound", 1.0F);
                }

                show = true;
                if (inkLeft != -1) {

                    // The int compound assignment truncates: inkLeft 100 with totalLength 250
                    // gives 97.5, stored as 97.
                    inkLeft -= totalLength * 0.01F;
                    if (inkLeft <= 0) {
                        inkLeft = 0;
                        PurchaseStore.getSharedInstance().getStats().markDepleted(0);
                    }
                }
            }
        }
        this.visible = show;
    }

    public void alignHandles(Geometry.Point2 startPoint, Geometry.Point2 endPoint, int handleIndex) {
        // The rotation angle is half of what is left of pi after the angle between the two
        // directions. If angleBetween2D returns pi, the angle is 0 and nothing turns.
        float angle = (float) ((3.141592653589793D - Math.abs(MatrixMath.getInstance().angleBetween2D(startPoint, endPoint))) / 2.0D);
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);

        // The sign of the 2D cross product picks the turning side; parallel directions keep the
        // positive sine.
        if ((startPoint.x * endPoint.y - endPoint.x * startPoint.y != 0.0F)) {
            float sign = startPoint.x * endPoint.y - endPoint.x * startPoint.y;
            sin *= (sign / Math.abs(sign));
        }
        float x = startPoint.x;
        float y = startPoint.y;

        // Rotates startPoint by minus the angle and endPoint by plus it, changing both caller
        // objects.
        startPoint.x = x * cos + y * sin;
        startPoint.y = y * cos - x * sin;

        // addSegment has just reset these handles to the joint point, so adding the rotated unit
        // direction times the handle length puts them on either side of the joint.
        handles[(handleIndex - 1)].min += startPoint.x * handles[(handleIndex - 1)].variance;
        handles[(handleIndex - 1)].max += startPoint.y * handles[(handleIndex - 1)].variance;
        handles[(handleIndex - 1)].mean = startPoint.x;
        handles[(handleIndex - 1)].sum = startPoint.y;

        x = endPoint.x;
        y = endPoint.y;

        endPoint.x = (x * cos - y * sin);
        endPoint.y = (sin * x + cos * y);

        handles[handleIndex].min += endPoint.x * handles[handleIndex].variance;
        handles[handleIndex].max += endPoint.y * handles[handleIndex].variance;
        handles[handleIndex].mean = endPoint.x;
        handles[handleIndex].sum = endPoint.y;
    }

    public boolean addPoint(Geometry.Point2 point, boolean ended) {
        boolean maxWasReached = false;

        // An ending touch stops any loop sound and clears looping, so it is recorded even after
        // the point limit.
        if (ended) {
            if (brush.state == 1) {
                SoundManager.getInstance().stopSound("chainsawloopsound");
            } else if (brush.state == 2) {
                SoundManager.getInstance().stopSound("lasercannonloopsound");
            } else if (brush.state == 8) {
                SoundManager.getInstance().stopSound("radialsound");
            } else if (brush.state == 3) {
                SoundManager.getInstance().stopSound("scissorsloopsound");
            }
            looping = false;

        } else if (looping) {
            // While looping, touches that are not an ending are dropped.
            return (maxWasReached);
        }

        finished = ended;
        // The point limit is the only case that returns true.
        if (pointCount >= 14) {
            finished = true;
            looping = true;
            return (true);
        }

        // The point is written before the checks; a rejected point sits past pointCount and is
        // overwritten by the next one.
        points[pointCount] = new Geometry.Point2(point.x, point.y);
        if (pointCount != 0) {
            if (!finished) {
                cursorPos.copy(Camera.getInstance().screenToWorld((int) point.x, (int) point.y));
                // The fading particle is added even if the point is then rejected as a duplicate
                // or too close.
                ParticleManager.getInstance().addParticle("psimple", ParticleManager.getInstance().createFadingParticle(cursorPos, brush.lifetime));
            }

            if ((points[(pointCount - 1)].x == point.x) && (points[(pointCount - 1)].y == point.y)) {
                return (maxWasReached);
            }

            // An ending point skips the 15-pixel minimum, so a stroke's last touch is always kept
            // unless it repeats the previous point.
            if (!ended) {
                float distSq = (point.x - points[(pointCount - 1)].x) * (point.x - points[(pointCount - 1)].x) + (point.y - points[(pointCount - 1)].y) * (point.y - points[(pointCount - 1)].y);
                float minDist = MainActivity.scaleX(15);
                if (distSq < (minDist * minDist)) {
                    return (maxWasReached);
                }
            }
            // Must come before the increment, since addSegment reads the new point at
            // points[pointCount].
            addSegment();
        }
        pointCount += 1;
        rebuildSamples();
        return maxWasReached;
    }

    public void reset() {
        // GL buffers, inkLeft and the arrays are kept for reuse.
        pointCount = 0;
        sampleCount = 0;
        finished = false;
        looping = false;
        visible = false;
    }

    public void releaseBuffers() {
        AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glDeleteBuffers(1, vertexBufferName);
        gl.glDeleteBuffers(1, indexBufferName);
    }

    public void computeLengths() {
        totalLength = 0.0F;
        for (int i = 0; i < sampleCount - 1; i++) {
            // dx and dy go from the next sample back to this one: a move 10 pixels to the right
            // gives dx -10, bottom 0 and depth 1.
            float dx = samples[i].left - samples[(i + 1)].left;
            float dy = samples[i].top - samples[(i + 1)].top;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            samples[i].right = len;
            totalLength += len;
            samples[i].bottom = (dy / len);
            samples[i].depth = (-dx / len);
            // The last sample gets the normal of the pair before it, since it has no successor.
            samples[(i + 1)].bottom = samples[i].bottom;
            samples[(i + 1)].depth = samples[i].depth;
        }
    }

    public void uploadBuffers() {

        int j = 0;
        int k = 0;
        Point3 cornerPoint = null;
        // Each sample gives two vertices of 5 floats: world x, y, z, then u and v.
        float[] vertices = new float[sampleCount * 5 * 2];
        short[] indices = new short[sampleCount * 2];

        float len = 0.0F;
        // Half-width of the ribbon in screen pixels, taken from brush.scaleY.
        float s = MainActivity.scaleX((int) brush.scaleY);

        for (int i = 0; i < sampleCount; i++) {
            // u runs from velocityX to velocityX + velocityZ texels along the stroke, in
            // proportion to the distance covered so far; v uses velocityY on one side and
            // velocityY + scaleX on the other.
            float texU = (brush.velocityZ * len / totalLength + brush.velocityX) / textureSize.x;
            // Each side vertex is moved from the sample by the half-width along the normal, in
            // screen space, before projection.
            cornerPoint = Camera.getInstance().screenToWorld((int) (samples[i].left - samples[i].bottom * s), (int) (samples[i].top - samples[i].depth * s));

            vertices[(j++)] = cornerPoint.x;
            vertices[(j++)] = cornerPoint.y;
            vertices[(j++)] = cornerPoint.z;
            vertices[(j++)] = texU;
            vertices[(j++)] = (brush.velocityY / textureSize.y);
            cornerPoint = Camera.getInstance().screenToWorld((int) (samples[i].left + samples[i].bottom * s), (int) (samples[i].top + samples[i].depth * s));

            vertices[(j++)] = cornerPoint.x;
            vertices[(j++)] = cornerPoint.y;
            vertices[(j++)] = cornerPoint.z;
            vertices[(j++)] = texU;
            vertices[(j++)] = (brush.velocityY + brush.scaleX) / textureSize.y;
            len += samples[i].right;
            // Indices simply count 0, 1, 2, ..., which alternates the two sides for a triangle
            // strip.
            indices[(k++)] = (short) (i << 1);
            indices[(k++)] = (short) ((i << 1) + 1);
        }

        vertexData = MainActivity.newFloatBuffer(sampleCount * 4 * 5 * 2);
        MainActivity.copyToBuffer(vertices, vertexData, vertices.length, 0);
        indexData = MainActivity.toShortBuffer(indices);

        AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferName.get(0));
        // Byte size is 2 vertices * 5 floats * 4 bytes per sample: 9 samples need 360 bytes, and
        // their 18 indices 36 bytes.
        gl.glBufferData(GLES20.GL_ARRAY_BUFFER, sampleCount * 2 * 5 * 4, vertexData, GLES20.GL_DYNAMIC_DRAW);
        gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferName.get(0));
        gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, sampleCount * 2 * 2, indexData, GLES20.GL_DYNAMIC_DRAW);
    }

    public void rebuildSamples() {
        if (pointCount > 1) {
            // Eight samples per segment plus the final point: 3 points give 17 samples.
            sampleCount = ((pointCount - 1) * 8 + 1);
            samples = new Rect2[sampleCount];
            int z = 0;
            for (int i = 0; i < pointCount - 1; i++) {
                for (int j = 0; j < 8; j++) {
                    samples[z] = new Rect2();
                    // Each coordinate blends points[i], both handles of segment i and points[i+1]
                    // with the tabulated weights.
                    samples[z].left = (float) (points[i].x * bezierCoeffs[(j << 2)] + handles[(i << 1)].min * bezierCoeffs[((j << 2) + 1)] + handles[((i << 1) + 1)].min * bezierCoeffs[((j << 2) + 2)] + points[(i + 1)].x * bezierCoeffs[((j << 2) + 3)]);

                    samples[z].top = (float) (points[i].y * bezierCoeffs[(j << 2)] + handles[(i << 1)].max * bezierCoeffs[((j << 2) + 1)] + handles[((i << 1) + 1)].max * bezierCoeffs[((j << 2) + 2)] + points[(i + 1)].y * bezierCoeffs[((j << 2) + 3)]);
                    z += 1;
                }
            }

            samples[(sampleCount - 1)] = new Rect2();
            samples[(sampleCount - 1)].left = points[(pointCount - 1)].x;
            samples[(sampleCount - 1)].top = points[(pointCount - 1)].y;
            // The full curve is resampled and uploaded again after every change.
            computeLengths();
            uploadBuffers();
        } else {
            sampleCount = 0;
        }
    }

    public void addSegment() {
        Geometry.Point2 endPoint = new Geometry.Point2(0.0F, 0.0F);
        Geometry.Point2 startPoint = new Geometry.Point2(0.0F, 0.0F);

        // hd is the first handle index of the segment ending at the new point.
        int hd = (pointCount - 1) * 2;
        handles[hd] = new Geometry.Stats();
        handles[(hd + 1)] = new Geometry.Stats();

        float deltaX = points[pointCount].x - points[(pointCount - 1)].x;
        float deltaY = points[pointCount].y - points[(pointCount - 1)].y;

        float len = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        float dx = deltaX / len;
        float dy = deltaY / len;
        float partialLength = len / 3.0F;

        // First segment: both handles lie on the chord, a third of its length in from each end.
        // Example: (0,0) to (30,0) gives handles (10,0) and (20,0), each 10 long.
        if (pointCount == 1) {
            handles[hd].min = (dx * partialLength + points[(pointCount - 1)].x);
            handles[hd].max = (dy * partialLength + points[(pointCount - 1)].y);
            handles[hd].mean = dx;
            handles[hd].sum = dy;
            handles[hd].variance = partialLength;

            handles[(hd + 1)].min = (points[pointCount].x - dx * partialLength);
            handles[(hd + 1)].max = (points[pointCount].y - dy * partialLength);
            handles[(hd + 1)].mean = (-dx);
            handles[(hd + 1)].sum = (-dy);
            handles[(hd + 1)].variance = partialLength;
        } else {
            handles[hd].min = (points[(pointCount - 1)].x);
            handles[hd].max = (points[(pointCount - 1)].y);
            endPoint.x = (dx);
            handles[hd].mean = (dx);
            endPoint.y = (dy);
            handles[hd].sum = (dy);
            handles[hd].variance = (partialLength);

            handles[(hd + 1)].min = (points[pointCount].x - dx * partialLength);
            handles[(hd + 1)].max = (points[pointCount].y - dy * partialLength);

            handles[(hd + 1)].mean = (-dx);
            handles[(hd + 1)].sum = (-dy);
            handles[(hd + 1)].variance = (partialLength);

            // The incoming handle of the previous segment is reset to the joint, so alignHandles
            // can rebuild it from its stored direction and length.
            handles[(hd - 1)].min = (points[(pointCount - 1)].x);
            handles[(hd - 1)].max = (points[(pointCount - 1)].y);
            startPoint.x = ((float) handles[(hd - 1)].mean);
            startPoint.y = ((float) handles[(hd - 1)].sum);
            alignHandles(startPoint, endPoint, hd);
        }
    }

    public void removeFirstPoint() {
        if (finished) {
            if (pointCount > 1) {
                // Only finished strokes shrink; points move down by one and handles by two,
                // dropping the first segment.
                for (int i = 0; i < pointCount - 1; i++) {
                    points[i].x = (points[(i + 1)].x);
                    points[i].y = (points[(i + 1)].y);
                }

                // Copies the handles of the remaining segments: with 4 points, handles 2 to 5 move
                // into 0 to 3.
                for (int i = 0; i < (pointCount - 1) * 2 - 2; i++) {
                    handles[i].min = (handles[(i + 2)].min);
                    handles[i].max = (handles[(i + 2)].max);
                    handles[i].mean = (handles[(i + 2)].mean);
                    handles[i].sum = (handles[(i + 2)].sum);
                    handles[i].variance = (handles[(i + 2)].variance);
                }
                pointCount -= 1;
                rebuildSamples();
            } else if (pointCount == 1) {
                pointCount = 0;
                sampleCount = 0;
                looping = false;
            }
        }
    }

    /**
     * Skipped below 2 samples or under 30 scaled pixels of length, so a short tap draws nothing.
     */
    public void drawStroke() {

        float minLength = MainActivity.scaleX(30);
        if ((sampleCount >= 2) && (!(totalLength < minLength))) {

            AndroidGL20 gl = AndroidGL20.getInstance();
            gl.glUseProgram(programId);
            gl.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GLES20.GL_BLEND);
            gl.glActiveTexture(GLES20.GL_TEXTURE0);
            gl.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            gl.glUniform4f(uniforms.position, 0.0F, 0.0F, 0.0F, 0.0F);
            gl.glUniform1f(uniforms.invert, 1.0F);

            gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferName.get(0));
            gl.glEnableVertexAttribArray(attributes.geometricCoord);
            // Stride 20 bytes matches the 5-float vertex layout: position at offset 0, texture
            // coordinate at offset 12.
            gl.glVertexAttribPointer(attributes.geometricCoord, 3, GLES20.GL_FLOAT, false, 20, 0);
            gl.glEnableVertexAttribArray(attributes.textureCoord);
            gl.glVertexAttribPointer(attributes.textureCoord, 2, GLES20.GL_FLOAT, false, 20, 12);
            gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferName.get(0));
            // Two indices per sample, the same count uploadBuffers wrote.
            gl.glDrawElements(GLES20.GL_TRIANGLE_STRIP, sampleCount << 1, GLES20.GL_UNSIGNED_SHORT, 0);

            gl.glDisableVertexAttribArray(attributes.geometricCoord);
            gl.glDisableVertexAttribArray(attributes.textureCoord);
        }


    }
}
