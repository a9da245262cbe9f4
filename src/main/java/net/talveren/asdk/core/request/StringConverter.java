/*
 * Drains a response stream into a String and closes the stream once it has been read.
 */
package net.talveren.asdk.core.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body as UTF-8 text. No body gives null.
 */
public class StringConverter {

    public String convert(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4 KB at a time until read gives no more bytes; a 10,000-byte body takes reads of
        // 4096, 4096 and 1808.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
