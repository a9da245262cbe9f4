package com.game.engine.level;

import com.game.engine.mesh.Mesh;
import com.game.engine.common.GameData;

import java.io.DataInputStream;

/**
 *  Represents a single level path, implements moving along it.
 */
public class SplinePath implements GameData {
    /**
     * Points and handles are Sprites: x, y and z are the position, and animSpeed is a per-point
     * value interpolated along the path.
     */
    Sprite []points;        // level path points
    Sprite []handles;        // level path bezier curve control points
    float []weights;        // bezier curve weights
    /**
     * Per sample: x, y and z hold the position, animSpeed the interpolated point value, distance
     * the distance to the next sample, dirX/dirY/dirZ the unit direction, and pointIndex the path
     * point it starts at, or -1.
     */
    Body []samples;        // samples along the spline
    int sampleCount;    // sample count
    int pointCount;
    /**
     * point is the last path point crossed, or -1 when the latest move crossed none; animation,
     * event and eventValue copy that point's.
     */
    IntRect pathState = new IntRect();
    int lastSegment = 0;
    /**
     * In advance, 1 runs the path in reverse; any other value, including an eventValue copied in,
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
            points[i].z = Mesh.readShort(fs);

            // skip unused values
            Mesh.readShort(fs); // unused
            Mesh.readShort(fs); // unused
            Mesh.readShort(fs); // unused

            // stored in hundredths
            points[i].animSpeed = (float)Mesh.readShort(fs)/100.0f;

            points[i].event = Mesh.readShort(fs);
            points[i].eventValue = Mesh.readShort(fs);
            points[i].animation = Mesh.readShort(fs);
        }

        // read in handle points
        for(i=0; i<(pointCount-1)<<1; i++)
        {
	        // A handle is three shorts; its animSpeed is derived below.
	        handles[i]=new Sprite();

            // recover bezier control points
            handles[i].x = Mesh.readShort(fs); // bezier control point x, y
            handles[i].y = Mesh.readShort(fs);
            handles[i].z = Mesh.readShort(fs);
        }

        // calculate remaining bezier control point animSpeed
        for( i=0; i<pointCount-1; i++ )
        {
            // squared distance from the start point to its control point
            dx = handles[i<<1].x-points[i].x;
            dy = handles[i<<1].y-points[i].y;
            dz = (handles[i<<1].z-points[i].z);
            dr1 = dx*dx+dy*dy+dz*dz;

            // squared distance from the end point to its control point
            dx = handles[(i<<1)+1].x-points[i+1].x;
            dy = handles[(i<<1)+1].y-points[i+1].y;
            dz = (handles[(i<<1)+1].z-points[i+1].z);
            dr2 = dx*dx+dy*dy+dz*dz;

            // sum of the squared distances along the control polygon
            dx = handles[i<<1].x-handles[(i<<1)+1].x;
            dy = handles[i<<1].y-handles[(i<<1)+1].y;
            dz = (handles[i<<1].z-handles[(i<<1)+1].z);
            total = dx*dx+dy*dy+dz*dz+dr1+dr2;

            // interpolate the control point animSpeeds
            if( total != 0.0f )
            {
                // Handle animSpeeds follow the ratio of squared lengths. With dr1=1 and total=4,
                // x=0.5, so for point animSpeeds 1.0 and 3.0 the leaving handle gets 2.0. When
                // total is 0 the handle animSpeeds are not assigned here.
                x = (float)Math.sqrt( dr1/total );
                y = (float)Math.sqrt( dr2/total );

                handles[i<<1].animSpeed = points[i].animSpeed+
                    (x*(points[i+1].animSpeed-points[i].animSpeed));
                handles[(i<<1)+1].animSpeed = points[i+1].animSpeed+
                    (y*(points[i].animSpeed-points[i+1].animSpeed));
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

                samples[sampleI].z = points[i].z*weights[j<<2]+
                    handles[i<<1].z*weights[(j<<2)+1]+
                    handles[(i<<1)+1].z*weights[(j<<2)+2]+
                    points[i+1].z*weights[(j<<2)+3];

                samples[sampleI].animSpeed = points[i].animSpeed*weights[j<<2]+
                    handles[i<<1].animSpeed*weights[(j<<2)+1]+
                    handles[(i<<1)+1].animSpeed*weights[(j<<2)+2]+
                    points[i+1].animSpeed*weights[(j<<2)+3];

                // calculate segment length and direction
                if( sampleI > 0 )
                {
                    // Length and direction are stored on the earlier sample and point to this one.
                    // Coincident samples give distance 0, which makes the direction NaN.
                    dx = samples[sampleI].x-samples[sampleI-1].x;
                    dy = samples[sampleI].y-samples[sampleI-1].y;
                    dz = samples[sampleI].z - samples[sampleI-1].z;
                    samples[sampleI-1].distance = (float)Math.sqrt(dx*dx+dy*dy+dz*dz);

                    // vector from point a to point b
                    // magnitude of segment = length of point a to point b
                    samples[sampleI-1].dirX = dx/samples[sampleI-1].distance; // dx
                    samples[sampleI-1].dirY = dy/samples[sampleI-1].distance;  // dy
                    samples[sampleI-1].dirZ = dz/samples[sampleI-1].distance;  // dz
                }

                // flag the sample that starts at a path point
                if(j==0) {
                    // seekSegment and the move methods find path points by this value.
                    samples[sampleI].pointIndex = i;
                } else {
                    samples[sampleI].pointIndex = -1;
                }

                sampleI++; // next sample
            }
        }

        // set last point data
        samples[sampleCount-1].x = points[pointCount-1].x;
        samples[sampleCount-1].y = points[pointCount-1].y;
        samples[sampleCount-1].z = points[pointCount-1].z;
        samples[sampleCount-1].animSpeed = points[pointCount-1].animSpeed;
        samples[sampleCount-1].pointIndex = pointCount-1;
        samples[sampleCount-1].dirX = samples[sampleCount-2].dirX;
        samples[sampleCount-1].dirY = samples[sampleCount-2].dirY;
        samples[sampleCount-1].dirZ = samples[sampleCount-2].dirZ;
        samples[sampleCount-1].distance = samples[sampleCount-2].distance;

        pathState.point = 0;
        pathState.animation = points[0].animation;
        pathState.event = points[0].event;
        pathState.eventValue = points[0].eventValue;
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
            if( samples[i].pointIndex == index ) {
                data.travel = 0.0f;
                data.sample = i;
                data.x = samples[i].x;
                data.y = samples[i].y;
                data.z = samples[i].z;
                data.dirX = samples[i].dirX;
                data.dirY = samples[i].dirY;
                data.dirZ = samples[i].dirZ;
                data.animSpeed = samples[i].animSpeed;
                data.remaining = 0.0f;
                data.sampleDistance = 0.0f;
                break;
            }
        }
    }

    /**
     * Move the cursor to the first sample.
     * @param data - cursor path
     */
    public void seekStart( GameData.Config data ) {
        data.travel = 0.0f;
        data.sample = 0;
        data.x = samples[0].x;
        data.y = samples[0].y;
        data.z = samples[0].z;
        data.dirX = samples[0].dirX;
        data.dirY = samples[0].dirY;
        data.dirZ = samples[0].dirZ;
        data.animSpeed = samples[0].animSpeed;
        // With remaining equal to sampleDistance, moveForward places the cursor exactly on sample 0.
        data.sampleDistance = data.remaining = samples[0].distance;
    }

    /**
     * Move the cursor to the last sample.
     * @param data - cursor path
     */
    public void seekEnd( GameData.Config data ) {
        data.travel = 0.0f;
        data.sample = sampleCount-1;
        data.x = samples[sampleCount-1].x;
        data.y = samples[sampleCount-1].y;
        data.z = samples[sampleCount-1].z;
        data.dirX = samples[sampleCount-1].dirX;
        data.dirY = samples[sampleCount-1].dirY;
        data.dirZ = samples[sampleCount-1].dirZ;
        data.animSpeed = samples[sampleCount-1].animSpeed;
        data.remaining = 0.0f;
        data.sampleDistance = 0.0f;
    }

    /**
     * Move backward along a spline.
     * @param data - cursor path
     */
    public void moveBackward( GameData.Config data ) {
        float lenleft;
        int i;

        // data.travel holds the distance still to travel

        lenleft = data.sampleDistance - data.remaining; // left "to go"
        // lenleft starts as the distance already covered from sample i plus the negative travel.
        // Example: 6 covered and travel -9 give -3; adding the previous sample's length 8 gives 5,
        // so the cursor lands 5 along from sample i-1.
        for(lenleft+=data.travel, i=data.sample, pathState.point=-1; i>-1;) {
            if (lenleft>=0) {
                data.remaining = samples[i].distance-lenleft;
                data.travel = 0;
                data.sample=i;
                data.x=samples[i].x+samples[i].dirX*lenleft;
                data.y=samples[i].y+samples[i].dirY*lenleft;
                data.z=samples[i].z+samples[i].dirZ*lenleft;
                data.dirX = samples[i].dirX;
                data.dirY = samples[i].dirY;
                data.dirZ = samples[i].dirZ;
                data.animSpeed = samples[i].animSpeed;
                data.sampleDistance = samples[i].distance;
                break;
            }

            if (i>0) {
                // Leaving sample i through its start crosses the path point there, if any.
                if (samples[i].pointIndex!=-1) {
                    pathState.point=samples[i].pointIndex;
                    pathState.animation = points[pathState.point].animation;
                    pathState.event = points[pathState.point].event;
                    pathState.eventValue = points[pathState.point].eventValue;
                }
                lenleft+=samples[i-1].distance;
            }

            --i;
        }

        // A crossed point with event 1 sets direction from its eventValue, and the cursor snaps to
        // it only when the direction actually changes.
        if (pathState.point!=-1&&pathState.event==1) {
            if (direction!=pathState.eventValue) {
                // change direction if it's the first time
                direction = pathState.eventValue;
                seekSegment( pathState.point, data );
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
        // sample is the current sample, sampleDistance its length, remaining the distance left to
        // the next sample, and travel the signed travel, which becomes 0 once consumed. x, y and z
        // get the interpolated position.
        float lenleft;
        int i;

        // data.travel holds the distance still to travel
        lenleft = data.remaining-data.travel;
        pathState.point=-1;
        // Example: remaining 4 and travel 7 give -3; adding the next length 8 gives 5, so the cursor
        // ends 3 along the next sample.
        for(i = data.sample; i < sampleCount; ) {
            if (lenleft>=0) {
                data.remaining = lenleft;
                data.travel = 0.0f;
                data.sample=i;
                data.x = samples[i].x+samples[i].dirX*
                    (samples[i].distance-lenleft);
                data.y = samples[i].y+samples[i].dirY*
                    (samples[i].distance-lenleft);
                data.z = samples[i].z+samples[i].dirZ*
                    (samples[i].distance-lenleft);
                data.dirX = samples[i].dirX;
                data.dirY = samples[i].dirY;
                data.dirZ = samples[i].dirZ;
                data.animSpeed = samples[i].animSpeed;
                data.sampleDistance = samples[i].distance;
                break;
            }

            // At the last sample there is nothing to add, so lenleft stays negative and the loop
            // ends.
            if (i<sampleCount-1) {
                if (samples[i+1].pointIndex!=-1) {
                    pathState.point=samples[i+1].pointIndex;
                    pathState.animation = points[pathState.point].animation;
                    pathState.event = points[pathState.point].event;
                    pathState.eventValue = points[pathState.point].eventValue;
                }
                lenleft+=samples[i+1].distance;
            }

            ++i;
        }

        if (pathState.point != -1) { // a path point was passed
            // event 5 jumps to a segment index taken from the eventValue; 200 gives 200>>6 =
            // 3.
            if (pathState.event == 1) {
                if (direction != pathState.eventValue) {
                    // change direction if it's the first time
                    direction = pathState.eventValue;
                    seekSegment(pathState.point, data );
                }
            } else if (pathState.event == 5) {
                // jump to the segment encoded in bits 6..15
                seekSegment((pathState.eventValue>>6)&0x3FF, data );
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
            path.travel = -path.travel;
        }

        // backward/forward travel
        if (path.travel < 0) {
            moveBackward(path);
        } else {
            moveForward(path);
        }

        // Checked after the move, so a turn made during this move already flips the outputs.
        if (direction == 1) {
            // reverse travel direction
            path.dirX = -path.dirX;
            path.dirY = -path.dirY;
            path.dirZ = -path.dirZ;
        }
    }
}
