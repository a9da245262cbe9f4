/*
 * Checks the charset helpers. é becomes the two UTF-8 bytes 0xc3 0xa9 and decodes back through
 * decodeUtf8, but read as ISO-8859-1 it turns into two characters, one per byte. A null string
 * encodes to null, and an unknown charset surfaces as an IllegalStateException whose message is
 * the charset name and then the cause.
 */
package com.game.engine.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StringEncoderTest {
    @Test
    public void encodesAndDecodesThroughTheNamedCharset() {
        byte[] bytes = StringEncoder.encode("Zombi\u00e9", "UTF-8");
        assertArrayEquals(new byte[] {'Z', 'o', 'm', 'b', 'i', (byte) 0xc3, (byte) 0xa9}, bytes);
        assertEquals("Zombi\u00e9", StringEncoder.decodeUtf8(bytes));
        assertEquals("Zombi\u00c3\u00a9", StringEncoder.decode(bytes, "ISO-8859-1"));
        assertNull(StringEncoder.encode(null, "UTF-8"));
    }

    @Test
    public void unknownCharsetBecomesIllegalState() {
        try {
            StringEncoder.decode(new byte[] {1}, "no-such-charset");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("no-such-charset: java.io.UnsupportedEncodingException: no-such-charset", e.getMessage());
        }
    }
}
