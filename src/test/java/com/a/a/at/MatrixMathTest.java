/*
 * Checks MatrixMath against hand-worked numbers: building a matrix from a bone's axes, chaining it
 * under a parent, moving a point there and back, a projection that agrees with the camera's
 * unprojection, a cross product and a colour conversion.
 */
package com.a.a.at;

import static org.junit.Assert.assertEquals;

import com.game.engine.camera.Camera;
import com.game.engine.common.Geometry;
import org.junit.Test;

public class MatrixMathTest implements Geometry {
    private final MatrixMath math = MatrixMath.getInstance();

    @Test
    public void placesPointsAsTheRenderersDo() {
        // a bone as SkeletalAnimation reads it: two axes, their cross product, then its position
        Quad bone = new Quad();
        bone.xAxis.y = 1;
        bone.yAxis.x = -1;
        bone.zAxis.z = 1;
        bone.origin.x = 5;
        float[] boneMatrix = new float[16];
        float[] parent = new float[16];
        float[] world = new float[16];
        math.fromBasis(bone, boneMatrix);
        math.setEulerRotation(0, 0, 0, 0, 0, -100, parent);
        math.multiplyMatrices(parent, boneMatrix, world);

        Point3 out = new Point3();
        math.transformPoint(new Point3(1, 2, 3), world, out);
        // Worked through: 1·(0,1,0) + 2·(-1,0,0) + 3·(0,0,1) + (5,0,0) = (3,1,3), and the parent's
        // -100 on z then gives (3,1,-97).
        assertEquals(3f, out.x, 1e-5f);
        assertEquals(1f, out.y, 1e-5f);
        assertEquals(-97f, out.z, 1e-5f);
        Point3 back = new Point3();
        math.inverseTransformPoint(out, world, back);
        // Undoing the world matrix brings back the original y of 2.
        assertEquals(2f, back.y, 1e-5f);

        // the projection the camera builds puts its unprojected point back on the same pixel
        float[] projection = new float[16];
        math.setPerspective((float) (Math.PI / 3), 1f, 1f, 5000f, projection);
        Camera.getInstance().setup(null, 800, 480);
        Point3 ray = Camera.getInstance().screenToWorld(600, 120);
        // The point lies in front of the camera at negative z, so -z is the perspective divide.
        float w = -ray.z;
        // Pixel (600,120) on an 800 by 480 screen lies half way from the centre (400,240) to the
        // right edge and to the top edge, so both normalised coordinates must be 0.5.
        assertEquals(0.5f, (projection[0] * ray.x) / w, 1e-5f);
        assertEquals(0.5f, (projection[5] * ray.y) / w, 1e-5f);

        Plane plane = math.normalizedCross(new Point3(2, 0, 0), new Point3(0, 3, 0));
        // (2,0,0) × (0,3,0) = (0,0,6), which scales to length 1 as (0,0,1).
        assertEquals(1f, plane.z, 0f);
        math.hsvToRgb(120, 1, 1, out);
        // Hue 120 at full saturation and value is pure green, (0,1,0); out is reused here.
        assertEquals(1f, out.y, 0f);
        assertEquals(0f, out.x + out.z, 0f);
    }
}
