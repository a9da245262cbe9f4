/*
 * Builds a small spline path from a short array in its stored layout and walks a cursor along it.
 * Moving back across a path point and then forward by the same travel must return the cursor to
 * the same x.
 */
package com.game.engine.level;

import static org.junit.Assert.assertEquals;

import com.game.engine.common.GameData;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

public class SplinePathTest {
    /**
     * A straight path along x through points at 0, 150 and 450, in the stored form: samples 10
     * apart on the first segment, 20 apart on the second.
     */
    private static SplinePath path() {
        short[] values = {0, 1, 1, 3,
                0, 0, 0, 0, 0, 0, 100, 0, 0, 0,
                150, 0, 0, 0, 0, 0, 100, 0, 0, 0,
                450, 0, 0, 0, 0, 0, 100, 0, 0, 0,
                50, 0, 0, 100, 0, 0, 250, 0, 0, 350, 0, 0};
        // Each short becomes two bytes in the machine's native byte order before SplinePath reads
        // the stream.
        ByteBuffer bytes = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (short value : values) {
            bytes.putShort(value);
        }
        return new SplinePath(new DataInputStream(new ByteArrayInputStream(bytes.array())));
    }

    @Test
    public void movingBackAcrossAPointAndForwardAgain() {
        SplinePath path = path();
        GameData.Config cursor = new GameData.Config();
        path.seekStart(cursor);
        // 155 lies 5 past the middle point at 150, so the cursor starts inside the second segment.
        cursor.travel = 155;
        path.moveForward(cursor);
        assertEquals(155f, cursor.x, 0.01f);

        // back 10 crosses the middle point, forward 10 comes back to where it was
        cursor.travel = -10;
        path.moveBackward(cursor);
        assertEquals(145f, cursor.x, 0.01f);
        assertEquals(1, path.getState().point);
        cursor.travel = 10;
        path.moveForward(cursor);
        assertEquals(155f, cursor.x, 0.01f);
    }
}
