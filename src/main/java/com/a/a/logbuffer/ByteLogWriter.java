package com.a.a.logbuffer;

import com.a.a.clock.Clock;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 * Encode a Binary Log (BL) as a byte array and stores it in a {@link BufferedLogFile}
 *
 */
public class ByteLogWriter {

    /**
     * Bytes are collected in memory here and reach storage only when flushSink is called.
     */
    protected BufferedLogFile sink;      // The BufferedLogFile to store the log
    /**
     * Each event stores its time as an offset from this value, so it must advance after every
     * stored event.
     */
    protected long lastTimestamp = 0; // The time of the last logged event

    protected ByteArrayOutputStream buffer; // Assembly buffer for each log event
    protected DataOutputStream output;      // Output buffer for each log event

    /**
     * Create an event log
     * 
     * @param sink
     *  the sink to buffer compressed and encoded data
     */
    public ByteLogWriter(BufferedLogFile sink) {
        this.buffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(buffer);
        this.sink = sink;
    }

    /**
     * Write an event code followed by the time elapsed since the last event.
     */
    public void writeEvent(byte eventCode) {
        // Any failure drops the event silently and leaves lastTimestamp unchanged.
        try {
            // Reset is needed because writeInt32 and writeInt16 can leave bytes in the shared
            // buffer.
            buffer.reset(); // buffer was set once and reused for every
                            // event
            long currentTime = Clock.getTime();
            long delta = currentTime - lastTimestamp;
            output.write(eventCode);
            // Only the low 8 bits of the delta are kept: a delta of 300 ms is written as 300 & 255
            // = 44.
            output.write((byte)delta);
            output.flush();
            // The timestamp is advanced only after append succeeds, so a failed append keeps the
            // next delta measured from the last stored event.
            sink.append(buffer.toByteArray()); // queue the encoded event
                                                // in the sink
            setLastTimestamp(currentTime); // used to determine delta for
                                           // the next event
        } catch (Exception e) {
        }
    }

    /**
     * Write an event code with one argument, followed by the time elapsed
     * since the last event.
     */
    public void writeEventArg(byte eventCode, byte arg) {
        try {
            buffer.reset(); // buffer was set once and reused for every
                            // event
            long currentTime = Clock.getTime();
            long delta = currentTime - lastTimestamp;
            output.write(eventCode);
            output.write(arg);
            output.write((byte)delta);
            output.flush();
            sink.append(buffer.toByteArray()); // queue the encoded event
                                                // in the sink
            setLastTimestamp(currentTime); // used to determine delta for
                                           // the next event
        } catch (Exception e) {
        }
    }

    /**
     * Write an event code with three arguments, followed by the time elapsed
     * since the last event.
     */
    public void writeEventArgs(byte eventCode, byte arg1, byte arg2, byte arg3) {
        try {
            buffer.reset(); // buffer was set once and reused for every
                            // event
            long currentTime = Clock.getTime();
            long delta = currentTime - lastTimestamp;
            output.write(eventCode);
            output.write(arg1);
            output.write(arg2);
            output.write(arg3);
            // The delta byte always comes last, after the three argument bytes.
            output.write((byte)delta);
            output.flush();
            sink.append(buffer.toByteArray()); // queue the encoded event
                                                // in the sink
            setLastTimestamp(currentTime); // used to determine delta for
                                           // the next event
        } catch (Exception e) {
        }
    }

    /**
     * Set the time of the last logged event
     * 
     * @param timestamp
     *        the time in milliseconds
     */
    public void setLastTimestamp(long timestamp) {
        this.lastTimestamp = timestamp;
    }

    /**
     * Write a tagged event
     * 
     * @param tag
     *        the event tag
     */
    public void writeTaggedEvent(byte tag) {
        // Event code 12 followed by the tag byte and the delta byte.
        writeEventArg((byte) 12, tag);
    }

    /**
     * Write a 32-bit integer to this log
     */
    public void writeInt32(int intValue) throws IOException {
        // Little-endian: 0x12345678 is written as 78 56 34 12.
        output.writeByte((byte)(intValue & 255));
        // These bytes go only into the shared buffer; they reach the sink only if a caller appends
        // the buffer before the next reset.
        output.writeByte((byte)((intValue >> 8) & 255));
        output.writeByte((byte)((intValue >> 16) & 255));
        output.writeByte((byte)((intValue >> 24) & 255));
    }

    /**
     * Write a 16-bit integer to this log
     */
    public void writeInt16(int intValue) throws IOException {
        output.writeByte((byte)(intValue & 255));
        output.writeByte((byte)((intValue >> 8) & 255));
    }

    /**
     * Write the log header: a marker byte followed by the current time
     */
    public void writeHeader() {
        try {
            buffer.reset();
            output.write(1);
            // Setting the timestamp first makes the first event's delta count from the header
            // time.
            setLastTimestamp(Clock.getTime());
            // Only the low 32 bits of the millisecond time are stored.
            writeInt32((int)lastTimestamp);
            output.flush();
            sink.append(buffer.toByteArray());
        } catch (Exception e) {
        }
    }

    public void writeStart() {
        // Code 2 carries no arguments, only the delta byte.
        writeEvent((byte) 2);
    }

    public void writeEnd() {
        writeEvent((byte) 3);
    }

    /**
     * Write the buffer to the sink
     */
    public void flushSink() {
        try {
            // A failed flush is ignored here; the caller gets no signal.
            sink.flushToStore();
        } catch (Exception e) {
        }
    }

    /**
     * Remove the log files on the device.
     */
    public void removeStoredFile() {
        sink.deleteFile();
    }
}
