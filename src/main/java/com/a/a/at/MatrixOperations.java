/*
 * Declares the vector and matrix routines the engine works with. They cover point and vector
 * helpers on Point3 and Point2, builders that fill or change a float[16] matrix, and transforms
 * that apply a matrix to a point or vector. Many routines write their answer into an out or result
 * parameter given last, so callers supply the target object or array.
 */
package com.a.a.at;

import com.game.engine.common.Geometry;

/**
 * The vector and 4x4 matrix operations of the engine. Matrices are float[16] in column-major
 * order, as GL reads them with transpose false.
 */
public interface MatrixOperations extends Geometry {
    void normalize(Point3 q1, Point3 q2);
    Point3 negate(Point3 q1);
    Point3 cross(Point3 q1, Point3 q2);
    Plane normalizedCross(Point3 q1, Point3 q2);
    float distance2D(Point2 q1, Point2 q2);
    float angleBetween2D(Point2 q1, Point2 q2);
    float distance3D(Point3 q1, Point3 q2);
    float dot(Point3 q1, Point3 q2);
    float degreesToRadians(float degrees);
    /**
     * Takes a Quad, the type with x, y and z axes and an origin that SkeletalAnimation fills for
     * each bone.
     */
    void fromBasis(Quad quad, float[] m4);
    void inverseTransformPoint(Point3 in, float[] m4, Point3 out);
    void transformPoint(Point3 in, float[] m4, Point3 out);
    void multiply3x3(float[] a, float[] b, float[] result);
    void transformVector(float[] vector, float[] matrix, Point3 result);
    void copyMatrix(float[] src, float[] dst);
    void setIdentity(float[] m4);
    void hsvToRgb(float hue, float saturation, float value, Point3 result);
    float[] translate(float[] m4, float x, float y, float z);
    float[] setTranslation(float[] m4, float x, float y, float z);
    float[] rotateY(float[] m4, float rad);
    float[] rotateX(float[] m4, float rad);
    boolean isCoplanar(Point3 q1, Point3 q2, Point3 q3, Point3 q4);
    void setScale(float x, float y, float z, float[] m4);
    void setPerspective(float fov, float aspect, float zNear, float zFar, float[] out);
    void multiplyMatrices(float[] a, float[] b, float[] result);
    void setEulerRotation(float pitch, float yaw, float roll, float tx, float ty, float tz, float[] out);
    /**
     * Unlike setEulerRotation, this variant takes no translation.
     */
    void setEulerRotationTransposed(float pitch, float yaw, float roll, float[] out);
}
