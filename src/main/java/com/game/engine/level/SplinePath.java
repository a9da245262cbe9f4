package com.game.engine.level;

import com.game.engine.mesh.Mesh;
import com.game.engine.common.GameData;

import java.io.DataInputStream;

/**
 *  Represents a single level path, implements moving along it.
 */
public class SplinePath implements GameData {
    /**
     * Points and handles are Sprites: x and y are the position, width is a third coordinate, and
     * height is a per-point value interpolated along the path.
     */
    Sprite []points;        // level path points
    Sprite []handles;        // level path bezier curve control points
    float []weights;        // bezier curve weights
    /**
     * Per sample: x, y and velocityX hold the position, radius holds the height, mass holds the
     * distance to the next sample, velocityY/accelX/accelY hold the unit direction, and state
     * holds the path point it starts at, or -1.
     */
    Body []samples;        // samples along the spline
    int sampleCount;    // sample count
    int pointCount;
    /**
     * left is the last path point crossed, or -1 when the latest move crossed none; top, right and
     * bottom copy that point's flags, frameIndex and layer.
     */
    IntRect pathState = new IntRect();
    int lastSegment = 0;
    /**
     * In advance, 1 runs the path in reverse; any other value, including a layer value copied in,
     * runs forward.
     */
    public int direction = 0;
    public int kind;
    int initialLength;
    public int length;
    int baseSpeed;
    public int speed;

    /**
     * Reads the path data from a given file stream.
     * @param fs file stream
     */
    public SplinePath( DataInputStream fs )
    {
        int i, j;
        float x, y, z;
        float dr1, dr2;
        float dx, dy, dz;
        float total;

        // read the general spline path info
        kind = Mesh.readShort(fs);          // spline path kind
        // A stored 5 becomes 300.
        length = Mesh.readShort(fs)*60;     // spline path length in 60ths of a second
        initialLength=length;
        speed = baseSpeed = Mesh.readShort(fs);           // spline speed
        pointCount = Mesh.readShort(fs);          // path point count

        // allocate spline handles and points
        points = new Sprite[pointCount];
        // There are two handles per segment: handles[2i] leaves points[i] and handles[2i+1] enters
        // points[i+1], so 4 points give 6 handles. At least two points are needed, since setting
        // up the last sample reads samples[sampleCount-2].
        handles = new Sprite[(pointCount-1)<<1];

        // read in points
        for(i=0; i<pointCount; i++)
        {
	        // Each point is ten shorts in this fixed order; the skipped ones must still be read to
	        // keep the stream aligned.
	        points[i]=new Sprite();

            // recover point information
            points[i].x = Mesh.readShort(fs);  // point x
            points[i].y = Mesh.readShort(fs);  // point y
            points[i].width = Mesh.readShort(fs);

            // skip unused values
            Mesh.readShort(fs); // unused
            Mesh.readShort(fs); // unused
            Mesh.readShort(fs); // unused

            // stored in hundredths
            points[i].height = (float)Mesh.readShort(fs)/100.0f;

            points[i].frameIndex = Mesh.readShort(fs);
            points[i].layer = Mesh.readShort(fs);
            points[i].flags = Mesh.readShort(fs);
        }

        // read in handle points
        for(i=0; i<(pointCount-1)<<1; i++)
        {
	        // A handle is three shorts; its height is derived below.
	        handles[i]=new Sprite();

            // recover bezier control points
            handles[i].x = Mesh.readShort(fs); // bezier control point x, y
            handles[i].y = Mesh.readShort(fs);
            handles[i].width = Mesh.readShort(fs);
        }

        // calculate remaining bezier control point height
        for( i=0; i<pointCount-1; i++ )
        {
            // squared distance from the start point to its control point
            dx = handles[i<<1].x-points[i].x;
            dy = handles[i<<1].y-points[i].y;
            dz = (handles[i<<1].width-points[i].width);
            dr1 = dx*dx+dy*dy+dz*dz;

            // squared distance from the end point to its control point
            dx = handles[(i<<1)+1].x-points[i+1].x;
            dy = handles[(i<<1)+1].y-points[i+1].y;
            dz = (handles[(i<<1)+1].width-points[i+1].width);
            dr2 = dx*dx+dy*dy+dz*dz;

            // sum of the squared distances along the control polygon
            dx = handles[i<<1].x-handles[(i<<1)+1].x;
            dy = handles[i<<1].y-handles[(i<<1)+1].y;
            dz = (handles[i<<1].width-handles[(i<<1)+1].width);
            total = dx*dx+dy*dy+dz*dz+dr1+dr2;

            // interpolate the control point heights
            if( total != 0.0f )
            {
                // Handle heights follow the ratio of squared lengths. With dr1=1 and total=4,
                // x=0.5, so for point heights 1.0 and 3.0 the leaving handle gets 2.0. When total
                // is 0 the handle heights are not assigned here.
                x = (float)Math.sqrt( dr1/total );
                y = (float)Math.sqrt( dr2/total );

                handles[i<<1].height = points[i].height+
                    (x*(points[i+1].height-points[i].height));
                handles[(i<<1)+1].height = points[i+1].height+
                    (y*(points[i].height-points[i+1].height));
            }
        }

        // setup the bezier weights
        z=0.0f;
        // These are four cubic Bernstein weights for each of 15 steps; group i is for t=i/15 and
        // its four weights sum to 1, e.g. t=1/3 gives 8/27, 12/27, 6/27, 1/27. t stops at 14/15,
        // so a segment's end is sampled as the next segment's first sample.
        weights = new float[60];
        for( i=0; i<15; i++ )
        {
            weights[i<<2]=(float)Math.pow(1.0-z, 3.0);
            weights[(i<<2)+1]=(float)(3*z*Math.pow(1.0-z,2.0));
            weights[(i<<2)+2]=(float)(3.0*Math.pow(z,2.0)*(1.0-z));
            weights[(i<<2)+3]=(float)Math.pow(z,3.0);
            z+=1.0f/15.0f;
        }

        //  calculate total number of sample points
        sampleCount = (pointCount-1)*15;
        samples=new Body[sampleCount];

        for( i=0; i<sampleCount; i++ )
        {
	        samples[i]=new Body();
        }

        // sample along the path.
        int sampleI=0;
        for( i=0; i<pointCount-1; i++ )
        {
            for( j=0; j<15; j++ )
            {
                samples[sampleI].x = points[i].x*weights[j<<2]+
                    handles[i<<1].x*weights[(j<<2)+1]+
                    handles[(i<<1)+1].x*weights[(j<<2)+2]+
		    points[i+1].x*weights[(j<<2)+3];

                samples[sampleI].y = points[i].y*weights[j<<2]+
                    handles[i<<1].y*weights[(j<<2)+1]+
                    handles[(i<<1)+1].y*weights[(j<<2)+2]+
                    points[i+1].y*weights[(j<<2)+3];

                samples[sampleI].velocityX = points[i].width*weights[j<<2]+
                    handles[i<<1].width*weights[(j<<2)+1]+
                    handles[(i<<1)+1].width*weights[(j<<2)+2]+
                    points[i+1].width*weights[(j<<2)+3];

                samples[sampleI].radius = points[i].height*weights[j<<2]+
                    handles[i<<1].height*weights[(j<<2)+1]+
                    handles[(i<<1)+1].height*weights[(j<<2)+2]+
                    points[i+1].height*weights[(j<<2)+3];

                // calculate segment length and direction
                if( sampleI > 0 )
                {
                    // Length and direction are stored on the earlier sample and point to this one.
                    // Coincident samples give mass 0, which makes the direction NaN.
                    dx = samples[sampleI].x-samples[sampleI-1].x;
                    dy = samples[sampleI].y-samples[sampleI-1].y;
                    dz = samples[sampleI].velocityX - samples[sampleI-1].velocityX;
                    samples[sampleI-1].mass = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);

                    // vector from point a to point b
                    // magnitude of segment = length of point a to point b
                    samples[sampleI-1].velocityY = dx/samples[sampleI-1].mass; // dx
                    samples[sampleI-1].accelX = dy/samples[sampleI-1].mass;  // dy
                    samples[sampleI-1].accelY = dz/samples[sampleI-1].mass;  // dwidth
                }

                // flag the sample that starts at a path point
                if(j==0) {
                    // seekSegment and the move methods find path points by this value.
                    samples[sampleI].state = i;
                } else {
                    samples[sampleI].state = -1;
                }

                sampleI++; // next sample
            }
        }

        // set last point data
        samples[sampleCount-1].x = points[pointCount-1].x;
        samples[sampleCount-1].y = points[pointCount-1].y;
        samples[sampleCount-1].velocityX = points[pointCount-1].width;
        samples[sampleCount-1].radius = points[pointCount-1].height;
        samples[sampleCount-1].state = pointCount-1;
        samples[sampleCount-1].velocityY = samples[sampleCount-2].velocityY;
        samples[sampleCount-1].accelX = samples[sampleCount-2].accelX;
        samples[sampleCount-1].accelY = samples[sampleCount-2].accelY;
        samples[sampleCount-1].mass = samples[sampleCount-2].mass;

        pathState.left = 0;
        pathState.top = points[0].flags;
        pathState.right = points[0].frameIndex;
        pathState.bottom = points[0].layer;
    }

    public IntRect getState() {
        return pathState;
    }

    /**
     * Locate spline segment.
     * @param index - index of segment.
     * @param data - cursor path
     */
    public void seekSegment(int index, GameData.Config data) {
        int i;

        // Takes the first sample flagged with index; if none matches, data is left unchanged.
        for( i = 0; i < sampleCount; i++ ) {
            if( samples[i].state == index ) {
                data.fadeTime = 0.0f;
                data.count = i;
                data.gravity = samples[i].x;
                data.friction = samples[i].y;
                data.restitution = samples[i].velocityX;
                data.drag = samples[i].velocityY;
                data.maxSpeed = samples[i].accelX;
                data.spawnRate = samples[i].accelY;
                data.lifetime = samples[i].radius;
                data.alpha = 0.0f;
                data.scale = 0.0f;
                break;
            }
        }
    }

    /**
     * Move the cursor to the first sample.
     * @param data - cursor path
     */
    public void seekStart( GameData.Config data ) {
        data.fadeTime = 0.0f;
        data.count = 0;
        data.gravity = samples[0].x;
        data.friction = samples[0].y;
        data.restitution = samples[0].velocityX;
        data.drag = samples[0].velocityY;
        data.maxSpeed = samples[0].accelX;
        data.spawnRate = samples[0].accelY;
        data.lifetime = samples[0].radius;
        // With alpha equal to scale, moveForward places the cursor exactly on sample 0.
        data.scale = data.alpha = samples[0].mass;
    }

    /**
     * Move the cursor to the last sample.
     * @param data - cursor path
     */
    public void seekEnd( GameData.Config data ) {
        data.fadeTime = 0.0f;
        data.count = sampleCount-1;
        data.gravity = samples[sampleCount-1].x;
        data.friction = samples[sampleCount-1].y;
        data.restitution = samples[sampleCount-1].velocityX;
        data.drag = samples[sampleCount-1].velocityY;
        data.maxSpeed = samples[sampleCount-1].accelX;
        data.spawnRate = samples[sampleCount-1].accelY;
        data.lifetime = samples[sampleCount-1].radius;
        data.alpha = 0.0f;
        data.scale = 0.0f;
    }

    /**
     * Move backward along a spline.
     * @param data - cursor path
     */
    public void moveBackward( GameData.Config data ) {
        float lenleft;
        int i;

        // data.fadeTime holds the distance still to travel

        lenleft = data.scale - data.alpha; // left "to go"
        // lenleft starts as the distance already covered from sample i plus the negative travel.
        // Example: 6 covered and travel -9 give -3; adding the previous sample's length 8 gives 5,
        // so the cursor lands 5 along from sample i-1.
        for(lenleft+=data.fadeTime, i=data.count, pathState.left=-1; i>-1;) {
            if (lenleft>=0) {
                data.alpha = samples[i].mass-lenleft;
                data.fadeTime = 0;
                data.count=i;
                data.gravity=samples[i].x+samples[i].velocityY*lenleft;
                data.friction=samples[i].y+samples[i].accelX*lenleft;
                data.restitution=samples[i].velocityX+samples[i].accelY*lenleft;
                data.drag = samples[i].velocityY;
                data.maxSpeed = samples[i].accelX;
                data.spawnRate = samples[i].accelY;
                data.lifetime = samples[i].radius;
                data.scale = samples[i].mass;
                break;
            }

            if (i>0) {
                // Leaving sample i through its start crosses the path point there, if any.
                if (samples[i].state!=-1) {
                    pathState.left=samples[i].state;
                    pathState.top = points[pathState.left].flags;
                    pathState.right = points[pathState.left].frameIndex;
                    pathState.bottom = points[pathState.left].layer;
                }
                lenleft+=samples[i-1].mass;
            }

            --i;
        }

        // A crossed point with frameIndex 1 sets direction from its layer, and the cursor snaps to
        // it only when the direction actually changes.
        if (pathState.left!=-1&&pathState.right==1) {
            if (direction!=pathState.bottom) {
                // change direction if it's the first time
                direction = pathState.bottom;
                seekSegment( pathState.left, data );
            }
        }

        // Runs after the snap above, so it overrides it.
        if (lenleft<0) {
            // ran past the start: reset to the first sample
            direction=0;
            seekStart(data);
        }
    }

    /**
     * Move forward along a spline.
     * @param data - cursor path
     */
    public void moveForward( GameData.Config data ) {
        // count is the current sample, scale its length, alpha the distance left to the next
        // sample, and fadeTime the signed travel, which becomes 0 once consumed. gravity, friction
        // and restitution get the interpolated x, y and width.
        float lenleft;
        int i;

        // data.fadeTime holds the distance still to travel
        lenleft = data.alpha-data.fadeTime;
        pathState.left=-1;
        // Example: alpha 4 and travel 7 give -3; adding the next length 8 gives 5, so the cursor
        // ends 3 along the next sample.
        for(i = data.count; i < sampleCount; ) {
            if (lenleft>=0) {
                data.alpha = lenleft;
                data.fadeTime = 0.0f;
                data.count=i;
                data.gravity = samples[i].x+samples[i].velocityY*
                    (samples[i].mass-lenleft);
                data.friction = samples[i].y+samples[i].accelX*
                    (samples[i].mass-lenleft);
                data.restitution = samples[i].velocityX+samples[i].accelY*
                    (samples[i].mass-lenleft);
                data.drag = samples[i].velocityY;
                data.maxSpeed = samples[i].accelX;
                data.spawnRate = samples[i].accelY;
                data.lifetime = samples[i].radius;
                data.scale = samples[i].mass;
                break;
            }

            // At the last sample there is nothing to add, so lenleft stays negative and the loop
            // ends.
            if (i<sampleCount-1) {
                if (samples[i+1].state!=-1) {
                    pathState.left=samples[i+1].state;
                    pathState.top = points[pathState.left].flags;
                    pathState.right = points[pathState.left].frameIndex;
                    pathState.bottom = points[pathState.left].layer;
                }
                lenleft+=samples[i+1].mass;
            }

            ++i;
        }

        if (pathState.left != -1) { // a path point was passed
            // frameIndex 5 jumps to a segment index taken from the layer; layer 200 gives 200>>6 =
            // 3.
            if (pathState.right == 1) {
                if (direction != pathState.bottom) {
                    // change direction if it's the first time
                    direction = pathState.bottom;
                    seekSegment(pathState.left, data );
                }
            } else if (pathState.right == 5) {
                // jump to the segment encoded in bits 6..15
                seekSegment((pathState.bottom>>6)&0x3FF, data );
            }
        }

        if (lenleft<0) {
            // ran past the end: reverse and stay on the last sample
            direction=1;
            // With direction 1, the next advance runs back from the end.
            seekEnd(data);
        }
    }

    /**
     * Move along a spline.
     * @param path - cursor path
     */
    public void advance( GameData.Config path ) {
        // Under reversal, a positive request moves toward the start.
        if (direction == 1) { // running backwards
            // reverse travel
            path.fadeTime = -path.fadeTime;
        }

        // backward/forward travel
        if (path.fadeTime < 0) {
            moveBackward(path);
        } else {
            moveForward(path);
        }

        // Checked after the move, so a turn made during this move already flips the outputs.
        if (direction == 1) {
            // reverse travel direction
            path.drag = -path.drag;
            path.maxSpeed = -path.maxSpeed;
            path.spawnRate = -path.spawnRate;
        }
    }
}
