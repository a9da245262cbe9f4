/*
 * Checks that ByteLogWriter records reach RotatingLogFile's file under _wbdb as gzip data, with
 * each flush adding a gzip member, and that repeated large flushes rotate the file into numbered
 * copies.
 */
package com.a.a.logbuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.a.a.storage.AndroidDeviceInfo;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotatingLogFileTest {
    @Test
    public void recordsAreAppendedAsGzipMembersAndRotated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "_wbdb");
        RotatingLogFile log = new RotatingLogFile(new AndroidDeviceInfo(app, "PZOMBIE"), "wb.event-record.db");
        ByteLogWriter writer = new ByteLogWriter(log);
        writer.writeHeader();
        writer.writeStart();
        writer.flushSink();
        writer.writeTaggedEvent((byte) 7);
        writer.flushSink();

        // GZIPInputStream reads concatenated members as one stream, so the records from both
        // flushes come back together.
        GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(dir, "wb.event-record.db.gz")));
        byte[] records = in.readAllBytes();
        in.close();
        // Ten bytes in all, covering the header, start and tagged-event records.
        assertEquals(10, records.length);
        assertEquals(1, records[0]);
        // tag, [args,] seconds since the last record
        assertArrayEquals(new byte[] {2, 12, 7}, new byte[] {records[5], records[7], records[8]});

        writer.removeStoredFile();
        assertFalse(new File(dir, "wb.event-record.db.gz").exists());
        for (int i = 0; i < 3; i++) {
            // The stored file was removed above, so these three flushes start from no file at all.
            log.append(new byte[25001]);
            log.flushToStore();
        }
        assertFalse(new File(dir, "wb.event-record.db.gz").exists());
        assertFalse(new File(dir, "wb.event-record.db.gz.1").exists());
        assertTrue(new File(dir, "wb.event-record.db.gz.2").exists() && new File(dir, "wb.event-record.db.gz.3").exists());
        // listRotatedFiles counts only the numbered copies, the two checked above.
        assertEquals(2, log.listRotatedFiles().size());
    }
}
