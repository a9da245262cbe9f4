package com.game.engine.common;

/**
 * Small data structures for points, vectors, planes, quads and related values.
 */
public interface Geometry {

    /** Two-dimensional point. */
    class Point2 {
        public float x;
        public float y;

        public Point2() {
        }

        public Point2(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }

        /** Sets both coordinates at once. */
        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /** Three-dimensional point. */
    class Point3 {
        public float x;
        public float y;
        public float z;

        public Point3() {
        }

        public Point3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /** Sets the point coordinates in a single call. */
        public void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /** Copies the coordinates from another point instance. */
        public void copy(Point3 pos) {
            // The values are copied, so later changes to pos do not move this point. pos itself is
            // left unchanged. copy(null) throws NullPointerException.
            x = pos.x;
            y = pos.y;
            z = pos.z;
        }
    }

    /** Normalized direction between two points, together with their distance. */
    class Direction {
        public float x, y, z;
        public double length;

        public Direction() {
        }

        /**
         * Stores the unit vector from start to end, and the distance between them in length.
         * Example: from (0,0,0) to (3,4,0), length is 5 and the direction is (0.6, 0.8, 0).
         */
        public Direction(Point3 start, Point3 end) {
            x = end.x - start.x;
            y = end.y - start.y;
            z = end.z - start.z;
            // The length is computed in double from the float differences and keeps the distance
            // from before normalizing. Each component is narrowed back to float after the
            // division.
            length = Math.sqrt(x * x + y * y + z * z);
            x = (float) (x / length);
            y = (float) (y / length);
            z = (float) (z / length);
        }

        /** Computes the normalized direction between the two points. */
        public void setDirection(Point3 start, Point3 end) {
            // This repeats the constructor's steps, so a change to one belongs in the other.
            x = end.x - start.x;
            y = end.y - start.y;
            z = end.z - start.z;
            length = Math.sqrt(x * x + y * y + z * z);
            x = (float) (x / length);
            y = (float) (y / length);
            z = (float) (z / length);
        }
    }

    /** Plane given by its normal (x, y, z) and distance term d. */
    class Plane {
        public float x;
        public float y;
        public float z;
        public float d;

        /**
         * The values are stored as given, with no normalizing. x*px + y*py + z*pz + d equals the
         * true signed distance of a point only when (x, y, z) has length 1.
         */
        public Plane(float x, float y, float z, float d) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.d = d;
        }

        /**
         * The normal is the cross product (point2 - point) x (point3 - point), so its direction
         * follows the order of the points. Swapping any two points flips the sign of the normal
         * and of d. Example: (0,0,2), (1,0,2), (0,1,2) give normal (0,0,1) and d = -2, so point
         * (0,0,5) yields 5 - 2 = 3.
         */
        public Plane(Point3 point, Point3 point2, Point3 point3) {
            x = point.y * (point2.z - point3.z) + point2.y
                    * (point3.z - point.z) + point3.y
                    * (point.z - point2.z);
            y = point.z * (point2.x - point3.x) + point2.z
                    * (point3.x - point.x) + point3.z
                    * (point.x - point2.x);
            z = point.x * (point2.y - point3.y) + point2.x
                    * (point3.y - point.y) + point3.x
                    * (point.y - point2.y);
            float length = (float) Math.sqrt(x * x + y * y + z * z);
            // Collinear or coincident points give a zero normal. The division is skipped then, so
            // the result is normal (0,0,0) with d = 0, and every point satisfies the plane
            // equation.
            if (length != 0) {
                x /= length;
                y /= length;
                z /= length;

            }
            // d is chosen so that point lies on the plane: x*px + y*py + z*pz + d = 0. The same
            // holds for point2 and point3.
            d = -(point.x * x) - point.y * y
                    - point.z * z;
        }

        /** Sets the plane through three points, normalizing the normal when it is not zero. */
        public void setFromPoints(Point3 point, Point3 point2,
                Point3 point3) {
            // This repeats the three-point constructor, so the two must change together. The edge
            // case is the same: collinear points leave a zero normal and d = 0.
            x = point.y * (point2.z - point3.z) + point2.y
                    * (point3.z - point.z) + point3.y
                    * (point.z - point2.z);
            y = point.z * (point2.x - point3.x) + point2.z
                    * (point3.x - point.x) + point3.z
                    * (point.x - point2.x);
            z = point.x * (point2.y - point3.y) + point2.x
                    * (point3.y - point.y) + point3.x
                    * (point.y - point2.y);
            float length = (float) Math.sqrt(x * x + y * y + z * z);
            if (length != 0) {
                x /= length;
                y /= length;
                z /= length;

            }
            d = -(point.x * x) - point.y * y
                    - point.z * z;
        }

    }

    /** Bounds given by four edges and a depth. */
    class Rect2 {
        public float left;
        public float top;
        public float right;
        public float bottom;
        public float depth;
    }

    /** Three-component float vector. */
    class Vector3 {
        public float x;
        public float y;
        public float z;
    }

    /** Three-component integer vector. */
    class IntVec3 {
        public int x;
        public int y;
        public int z;
    }

    /** A part's frame: three axis vectors and the origin they turn about. */
    class Quad {
        public Vector3 xAxis;
        public Vector3 yAxis;
        public Vector3 zAxis;
        public Vector3 origin;

        public Quad() {
            // Every vector gets its own Vector3, so no two vectors share an instance and none is
            // null after construction. The fields stay public and can be reassigned, including to
            // null.
            xAxis = new Vector3();
            yAxis = new Vector3();
            zAxis = new Vector3();
            origin = new Vector3();
        }
    }

    /** Sprite state: index, position, size, hidden flag, opacity and depth. */
    class Sprite {
        public int index;
        public float x;
        public float y;
        public float width;
        public float height;
        public boolean hidden;
        public float opacity;
        public float depth;
    }

    /** State of a single particle. */
    class Particle {
        public int state;
        public float posX;
        public float posY;
        public float posZ;
        public float velocityX;
        public float velocityY;
        public float velocityZ;
        public float lifetime;
        public float scaleX;
        public float scaleY;
        public float alpha;
        public float angle;
        public boolean alive;
    }

    /** One quad per body part plus a root vector. */
    class Skeleton {
        public Quad head;
        public Quad torso;
        public Quad leftArm;
        public Quad rightArm;
        public Quad leftLeg;
        public Quad rightLeg;
        public Quad leftHand;
        public Quad rightHand;
        public Quad leftFoot;
        public Quad rightFoot;
        public Quad neck;
        public Quad pelvis;
        public Quad chest;
        public Quad shoulderL;
        public Quad shoulderR;
        public Quad hipL;
        public Quad hipR;
        public Quad kneeL;
        public Quad kneeR;
        public Quad waist;
        public Vector3 root;

        public Skeleton() {
            // Each part gets its own Quad, and root gets its own Vector3, so moving one part never
            // moves another. The order of these assignments has no effect, since none of them
            // reads another field.
            head = new Quad();
            torso = new Quad();
            leftArm = new Quad();
            rightArm = new Quad();
            leftLeg = new Quad();
            rightLeg = new Quad();
            leftHand = new Quad();
            rightHand = new Quad();
            leftFoot = new Quad();
            rightFoot = new Quad();
            neck = new Quad();
            pelvis = new Quad();
            root = new Vector3();
            chest = new Quad();
            shoulderL = new Quad();
            shoulderR = new Quad();
            hipL = new Quad();
            hipR = new Quad();
            kneeL = new Quad();
            kneeR = new Quad();
            waist = new Quad();
        }
    }

    /**
     * The outcome of a played level (0 still playing, 1 passed, 2 humans lost, 3 player killed),
     * its score and humans left, the stars earned (healthy, intact, accurate), and what the stage
     * select adds: the final score and the coins won.
     */
    class LevelResult {
        public int finalScore;
        public int humansLeft;
        public int outcome;
        public int score;
        public int scoreCoins;
        public int coins;
        public int level;
        public int stage;
        public boolean intact;
        public boolean healthy;
        public boolean accurate;
        public boolean dead;
        public int shots;

    }

    /** Emitter position, motion, rotation and timing state. */
    class Emitter {
        public int kind;
        public float posX;
        public float posY;
        public float posZ;
        public float velX;
        public float velY;
        public float velZ;
        public float accelX;
        public float accelY;
        public float accelZ;
        public float rotation;
        public float spin;
        public boolean looping;
        public float duration;
    }

    /**
     * The level being played: stage in its world (0-11), level (world = level / 3), the stroke, gun
     * and launcher indexes (-1 none for the last two), then the papers (zombies and bosses),
     * humans and bosses it holds.
     */
    class Counters {
        public int stage;
        public int level;
        public int cutWeapon;
        public int fireWeapon;
        public int launchWeapon;
        public int paperCount;
        public int humanCount;
        public int bossCount;
    }

    /** A point together with two float values. */
    class ValuedPoint {
        public float rotation;
        public float scale;
        /**
         * Allocated with the object, so position is not null unless it is reassigned.
         */
        public Point3 position = new Point3();
    }

    /** Numeric statistics. */
    class Stats {
        public double min;
        public double max;
        public double mean;
        public double sum;
        public double variance;
    }

    /** Line segment between two 2D points. */
    class Segment {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public Segment(Point2 start, Point2 end) {
            super();
            // The coordinates are copied, so later changes to start or end leave the segment as it
            // was. A null start or end throws NullPointerException.
            this.startX = start.x;
            this.startY = start.y;
            this.endX = end.x;
            this.endY = end.y;
        }
    }

}
