/*
 * A lazily created singleton that supplies stateless vector, matrix and color helpers over Point3,
 * Point2, Plane and flat float arrays. A 4x4 matrix is a 16-float array in column-major order:
 * indices 0-2, 4-6 and 8-10 hold the three axis columns, 12-14 the translation, 15 the homogeneous
 * w. Most methods write into caller-supplied points or arrays; negate and cross return a new
 * Point3 and normalizedCross a new Plane. Matrices from fromBasis, setEulerRotation or setScale
 * feed transformPoint, inverseTransformPoint and multiplyMatrices.
 */
package com.a.a.at;

public class MatrixMath implements MatrixOperations {
	/**
	 * Created by the first getInstance call; the private constructor leaves that method as the
	 * only way to obtain an instance.
	 */
	private static MatrixMath instance = null;
	
	private MatrixMath() {
		
	}
	
	public static MatrixMath getInstance() {
		if (instance == null) {
			instance = new MatrixMath();
		}
		return instance;
	}
	
	/**
	 * A zero-length q1 gives 0/0 and so NaN components. q1 and q2 may be the same object, because
	 * all three quotients are computed before set is called.
	 */
	@Override
	public void normalize(Point3 q1, Point3 q2) {
		float length = (float) Math.sqrt(dot(q1, q1));
		q2.set(q1.x / length, q1.y / length, q1.z / length);
	}

	@Override
	public Point3 negate(Point3 q1) {
		return new Point3(q1.x * -1.0F, q1.y * -1.0F, q1.z * -1.0F);
	}

	@Override
	public Point3 cross(Point3 q1, Point3 q2) {
		return new Point3(q1.y * q2.z - q1.z * q2.y, q1.z * q2.x - q1.x * q2.z, q1.x * q2.y - q1.y * q2.x);
	}

	/**
	 * Example: (1,0,0) and (0,2,0) give (0,0,2), which becomes the unit normal (0,0,1) with w
	 * fixed at 0.
	 */
	@Override
	public Plane normalizedCross(Point3 q1, Point3 q2) {
		Plane plane = new Plane(q1.y * q2.z - q2.y * q1.z, q1.z * q2.x - q2.z * q1.x, q1.x * q2.y - q2.x * q1.y, 0.0F);
		float length = (float) Math.sqrt(plane.x * plane.x + plane.y * plane.y + plane.z * plane.z);
		// a zero-length normal is left unnormalized
		if (length != 0.0F) {
			plane.x /= length;
			plane.y /= length;
			plane.z /= length;
		}
		return plane;
	}

	@Override
	public float distance2D(Point2 q1, Point2 q2) {
		float dx = q2.x - q1.x;
		float dy = q2.y - q1.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Signed angle from q1 to q2, as atan2 of the 2D cross and dot products, in the range -pi to
	 * pi. Example: (1,0) to (0,1) gives atan2(1,0) = pi/2, so counterclockwise turns are positive.
	 */
	@Override
	public float angleBetween2D(Point2 q1, Point2 q2) {
		return (float) Math.atan2(q1.x * q2.y - q2.x * q1.y, q1.x * q2.x + q1.y * q2.y);
	}

	@Override
	public float distance3D(Point3 q1, Point3 q2) {
		float dx = q2.x - q1.x;
		float dy = q2.y - q1.y;
		float dz = q2.z - q1.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public float dot(Point3 q1, Point3 q2) {
		return q1.x * q2.x + q1.y * q2.y + q1.z * q2.z;
	}

	@Override
	public float degreesToRadians(float degrees) {
		return (float) ((degrees / 180.0) * Math.PI);
	}

	/**
	 * The axes become the first three columns and the origin the translation column, so
	 * transformPoint with the result maps local coordinates into the space of the basis.
	 */
	@Override
	public void fromBasis(Quad quad, float[] m4) {
		m4[0] = quad.xAxis.x;
		m4[1] = quad.xAxis.y;
		m4[2] = quad.xAxis.z;
		m4[3] = 0;
		m4[4] = quad.yAxis.x;
		m4[5] = quad.yAxis.y;
		m4[6] = quad.yAxis.z;
		m4[7] = 0;
		m4[8] = quad.zAxis.x;
		m4[9] = quad.zAxis.y;
		m4[10] = quad.zAxis.z;
		m4[11] = 0;
		m4[12] = quad.origin.x;
		m4[13] = quad.origin.y;
		m4[14] = quad.origin.z;
		m4[15] = 1;
	}

	/**
	 * The transposed rotation inverts the matrix only when the three axis columns are orthonormal.
	 * in and out may be the same object, because the translated copy is read before any output
	 * field is written.
	 */
	@Override
	public void inverseTransformPoint(Point3 in, float[] m4, Point3 out) {
		// removes the translation, then applies the transposed rotation part
		float x = in.x - m4[12];
		float y = in.y - m4[13];
		float z = in.z - m4[14];
		
		out.x = m4[0]*x + m4[1]*y + m4[2]*z;
		out.y = m4[4]*x + m4[5]*y + m4[6]*z;
		out.z = x*m4[8] + y*m4[9] + m4[10]*z;
	}

	/**
	 * in and out must be different objects: out.x is written before in.x is read again for out.y
	 * and out.z.
	 */
	@Override
	public void transformPoint(Point3 in, float[] m4, Point3 out) {
		out.x = m4[0]*in.x + m4[4]*in.y + m4[8]*in.z + m4[12];
		out.y = m4[1]*in.x + m4[5]*in.y + m4[9]*in.z + m4[13];
		out.z = m4[2]*in.x + m4[6]*in.y + m4[10]*in.z + m4[14];
	}

	/**
	 * Treats a as a 3-vector and b as a 3x3 column-major matrix with stride 3, the layout
	 * setEulerRotationTransposed writes. Only result[0..2] are written, and result must not share
	 * storage with a.
	 */
	@Override
	public void multiply3x3(float[] a, float[] b, float[] result) {
		float[] out = result;
		
		out[0] = b[0] * a[0] + b[3] * a[1] + b[6] * a[2];
		out[1] = b[1] * a[0] + b[4] * a[1] + b[7] * a[2];
		out[2] = b[2] * a[0] + b[5] * a[1] + b[8] * a[2];
	}

	/**
	 * Same as transformPoint but reads the point from a float array, with the translation added as
	 * for w = 1.
	 */
	@Override
	public void transformVector(float[] vector, float[] matrix, Point3 result) {
		result.x = matrix[0] * vector[0] + matrix[4] * vector[1] + matrix[8] * vector[2] + matrix[12];
		result.y = matrix[1] * vector[0] + matrix[5] * vector[1] + matrix[9] * vector[2] + matrix[13];
		result.z = matrix[2] * vector[0] + matrix[6] * vector[1] + matrix[10] * vector[2] + matrix[14];
	}

	@Override
	public void copyMatrix(float[] src, float[] dst) {
		dst[0] = src[0];
		dst[1] = src[1];
		dst[2] = src[2];
		dst[3] = src[3];
		dst[4] = src[4];
		dst[5] = src[5];
		dst[6] = src[6];
		dst[7] = src[7];
		dst[8] = src[8];
		dst[9] = src[9];
		dst[10] = src[10];
		dst[11] = src[11];
		dst[12] = src[12];
		dst[13] = src[13];
		dst[14] = src[14];
		dst[15] = src[15];
	}

	@Override
	public void setIdentity(float[] m4) {
		m4[0] = 1;
		m4[1] = 0;
		m4[2] = 0;
		m4[3] = 0;
		m4[4] = 0;
		m4[5] = 1;
		m4[6] = 0;
		m4[7] = 0;
		m4[8] = 0;
		m4[9] = 0;
		m4[10] = 1;
		m4[11] = 0;
		m4[12] = 0;
		m4[13] = 0;
		m4[14] = 0;
		m4[15] = 1;
	}

	/**
	 * The hue is rounded to whole degrees and divided into 60-degree sectors. Example: hue 90,
	 * saturation 1, value 1 gives h = 1.5, sector 1, f = 0.5, p = 0, q = 0.5, so the result is
	 * (0.5, 1, 0). A negative hue makes the Java remainder negative, no case matches, and result
	 * is left unchanged.
	 */
	@Override
	public void hsvToRgb(float hue, float saturation, float value, Point3 result) {
		float h = (Math.round(hue) / 60f);
		float i = (float) (Math.floor(h) % 6);
		float f = (h - (float) Math.floor(h));
		
		float p = value * (1f - saturation);
		float q = value * (1f - f * saturation);
		float t = value * (1f - (1f - f) * saturation);
		
		switch ((int)i) {
			case 0:
				result.x = value;
				result.y = t;
				result.z = p;
				break;
			case 1:
				result.x = q;
				result.y = value;
				result.z = p;
				break;
			case 2:
				result.x = p;
				result.y = value;
				result.z = t;
				break;
			case 3:
				result.x = p;
				result.y = q;
				result.z = value;
				break;
			case 4:
				result.x = t;
				result.y = p;
				result.z = value;
				break;
			case 5:
				result.x = value;
				result.y = p;
				result.z = q;
				break;
		}
	}

	/**
	 * Adds to the translation column in the matrix's outer space, without rotating the offset by
	 * the axis columns. Returns the same array so that calls can be chained.
	 */
	@Override
	public float[] translate(float[] m4, float x, float y, float z) {
		m4[3*4] += x;
		m4[3*4 + 1] += y;
		m4[3*4 + 2] += z;
		m4[3*4 + 3] = 1;
		return m4;
	}

	@Override
	public float[] setTranslation(float[] m4, float x, float y, float z) {
		m4[3*4] = x;
		m4[3*4 + 1] = y;
		m4[3*4 + 2] = z;
		m4[3*4 + 3] = 1;
		return m4;
	}

	/**
	 * Rotates the x and z components of each axis column by rad; the y components and the
	 * translation column are unchanged.
	 */
	@Override
	public float[] rotateY(float[] m4, float rad) {
		final float s = (float) Math.sin(rad);
		final float c = (float) Math.cos(rad);
		
		// The new x is held in a temporary because the old x is still needed to compute the new z.
		float m00 = m4[0] * c - m4[2] * s;
		m4[2] = m4[2] * c + m4[0] * s;
		m4[0] = m00;
		
		float m10 = m4[4] * c - m4[6] * s;
		m4[6] = m4[6] * c + m4[4] * s;
		m4[4] = m10;
		
		float m20 = m4[8] * c - m4[10] * s;
		m4[10] = m4[10] * c + m4[8] * s;
		m4[8] = m20;
    	return m4;
	}

	/**
	 * Same pattern as rotateY, applied to the y and z components of each axis column.
	 */
	@Override
	public float[] rotateX(float[] m4, float rad) {	
		final float s = (float) Math.sin(rad);
		final float c = (float) Math.cos(rad);
    	
    	float m10 = m4[1] * c - m4[2] * s;
    	m4[2] = m4[2] * c + m4[1] * s;
		m4[1] = m10;
		
		float m11 = m4[5] * c - m4[6] * s;
		m4[6] = m4[6] * c + m4[5] * s;
		m4[5] = m11;
		
		float m21 = m4[9] * c - m4[10] * s;
		m4[10] = m4[10] * c + m4[9] * s;
		m4[9] = m21;
		
		return m4;
	}

	/**
	 * Returns true for any non-positive triple product, so q1 anywhere on one side of the plane
	 * through q2, q3 and q4 also counts. Example: q4 at the origin, q2 = (1,0,0), q3 = (0,1,0): q1
	 * = (0,0,1) gives 1 and false, while q1 = (0,0,-1) gives -1 and true.
	 */
	@Override
	public boolean isCoplanar(Point3 q1, Point3 q2, Point3 q3, Point3 q4) {
		// sign of the triple product of (q2 - q4), (q3 - q4) and (q1 - q4)
		final float ax = q2.x - q4.x;
		final float ay = q2.y - q4.y;
		final float az = q2.z - q4.z;
		final float bx = q3.x - q4.x;
		final float by = q3.y - q4.y;
		final float bz = q3.z - q4.z;
		final float partX = (ay * bz - by * az) * (q1.x - q4.x);
		final float partXY = (az * bx - bz * ax) * (q1.y - q4.y) + partX;
		final float sum = (ax * by - ay * bx) * (q1.z - q4.z) + partXY;
		
		return !(sum > 0);
	}

	/**
	 * Overwrites the whole matrix, so any earlier rotation or translation is discarded.
	 */
	@Override
	public void setScale(float x, float y, float z, float[] m4) {
		m4[ 0] = x;
		m4[ 1] = 0;
		m4[ 2] = 0;
		m4[ 3] = 0;
		m4[ 4] = 0;
		m4[ 5] = y;
		m4[ 6] = 0;
		m4[ 7] = 0;
		m4[ 8] = 0;
		m4[ 9] = 0;
		m4[10] = z;
		m4[11] = 0;
		m4[12] = 0;
		m4[13] = 0;
		m4[14] = 0;
		m4[15] = 1;
	}

	/**
	 * fov is in radians because Math.tan takes radians. With out[11] = -1, clip w becomes -z.
	 * Example: near 1, far 3 gives out[10] = -2 and out[14] = -3, so z = -1 maps to -1 and z = -3
	 * maps to 9/3 ... that is, 3/3 = 1.
	 */
	@Override
	public void setPerspective(float fov, float aspect, float zNear, float zFar, float[] out) {
		final float f = (float) (1f / Math.tan(fov/2f));
		
		out[ 0] = f / aspect;
		out[ 1] = 0;
		out[ 2] = 0;
		out[ 3] = 0;
		out[ 4] = 0;
		out[ 5] = f;
		out[ 6] = 0;
		out[ 7] = 0;
		out[ 8] = 0;
		out[ 9] = 0;
		out[10] = (zFar + zNear) / (zNear - zFar);
		out[11] = -1;
		out[12] = 0;
		out[13] = 0;
		out[14] = (2f * zFar * zNear) / (zNear - zFar);
		out[15] = 0;
	}
	
	/**
	 * Computes result = a times b in column-major order. result must not be a or b, because
	 * entries are overwritten while later ones still read them.
	 */
	@Override
	public void multiplyMatrices(float[] a, float[] b, float[] result) {
		float[] out = result;
		
		out[0] = a[0] * b[0] + a[4] * b[1] + a[8] * b[2] + a[12] * b[3];
		out[1] = a[1] * b[0] + a[5] * b[1] + a[9] * b[2] + a[13] * b[3];
		out[2] = a[2] * b[0] + a[6] * b[1] + a[10] * b[2] + a[14] * b[3];
		out[3] = a[3] * b[0] + a[7] * b[1] + a[11] * b[2] + a[15] * b[3];
		out[4] = a[0] * b[4] + a[4] * b[5] + a[8] * b[6] + a[12] * b[7];
		out[5] = a[1] * b[4] + a[5] * b[5] + a[9] * b[6] + a[13] * b[7];
		out[6] = a[2] * b[4] + a[6] * b[5] + a[10] * b[6] + a[14] * b[7];
		out[7] = a[3] * b[4] + a[7] * b[5] + a[11] * b[6] + a[15] * b[7];
		out[8] = a[0] * b[8] + a[4] * b[9] + a[8] * b[10] + a[12] * b[11];
		out[9] = a[1] * b[8] + a[5] * b[9] + a[9] * b[10] + a[13] * b[11];
		out[10] = a[2] * b[8] + a[6] * b[9] + a[10] * b[10] + a[14] * b[11];
		out[11] = a[3] * b[8] + a[7] * b[9] + a[11] * b[10] + a[15] * b[11];
		out[12] = a[0] * b[12] + a[4] * b[13] + a[8] * b[14] + a[12] * b[15];
		out[13] = a[1] * b[12] + a[5] * b[13] + a[9] * b[14] + a[13] * b[15];
		out[14] = a[2] * b[12] + a[6] * b[13] + a[10] * b[14] + a[14] * b[15];
		out[15] = a[3] * b[12] + a[7] * b[13] + a[11] * b[14] + a[15] * b[15];
	}

	/**
	 * Fills the axis columns from the sines and cosines of the three angles and the translation
	 * column from tx, ty, tz, so the whole matrix is overwritten.
	 */
	@Override
	public void setEulerRotation(float pitch, float yaw, float roll, float tx, float ty, float tz, float[] out) {
		float sx = (float) Math.sin(pitch);
		float cx = (float) Math.cos(pitch);
		float sy = (float) Math.sin(yaw);
		float cy = (float) Math.cos(yaw);
		float sz = (float) Math.sin(roll);
		float cz = (float) Math.cos(roll);
		
		out[0] = cy * cz;
		out[1] = cy * sz;
		out[2] = -sy;
		out[3] = 0;
		out[4] = sx * sy * cz - cx * sz;
		out[5] = cx * cz + sx * sy * sz;
		out[6] = sx * cy;
		out[7] = 0;
		out[8] = sx * sz + cx * sy * cz;
		out[9] = sy * cx * sz - sx * cz;
		out[10] = cx * cy;
		out[11] = 0;
		out[12] = tx;
		out[13] = ty;
		out[14] = tz;
		out[15] = 1;
	}
	
	/**
	 * Writes the same nine rotation values as setEulerRotation, packed with stride 3 instead of 4
	 * and with no translation, for use as the b argument of multiply3x3.
	 */
	@Override
	public void setEulerRotationTransposed(float pitch, float yaw, float roll, float[] out) {
		float sx = (float) Math.sin(pitch);
		float cx = (float) Math.cos(pitch);
		float sy = (float) Math.sin(yaw);
		float cy = (float) Math.cos(yaw);
		float sz = (float) Math.sin(roll);
		float cz = (float) Math.cos(roll);
		
		out[0] = cy * cz;
		out[1] = cy * sz;
		out[2] = -sy;
		out[3] = sx * sy * cz - cx * sz;
		out[4] = cx * cz + sx * sy * sz;
		out[5] = sx * cy;
		out[6] = sx * sz + cx * sy * cz;
		out[7] = sy * cx * sz - sx * cz;
		out[8] = cx * cy;
	}
}
