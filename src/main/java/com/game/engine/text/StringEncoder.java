/*
 * Converts between strings and bytes in a named charset, and passes null input through as null. An
 * unsupported charset name becomes an unchecked IllegalStateException, so callers need no try
 * block.
 */
package com.game.engine.text;

import java.io.UnsupportedEncodingException;

public class StringEncoder {
    private static IllegalStateException wrapEncodingError(String charsetName, UnsupportedEncodingException ex) {
        // The message is the charset name, a colon and a space, followed by the original
        // exception's toString().
        return new IllegalStateException(charsetName + ": " + ex);
    }

    public static String decodeUtf8(byte[] encodedString) {
        return decode(encodedString, "UTF-8");
    }

    public static String decode(byte[] encodedString, String sourceCharset) {
        String result;
        try {
            result = encodedString == null ? null : new String(encodedString, sourceCharset);
        } catch (UnsupportedEncodingException ex) {
            throw wrapEncodingError(sourceCharset, ex);
        }

        return result;
    }

    public static byte[] encode(String originalString, String targetCharset) {
        byte[] result;

        try {
            result = originalString == null ? null : originalString.getBytes(targetCharset);
        } catch (UnsupportedEncodingException ex) {
            throw wrapEncodingError(targetCharset, ex);
        }

        return result;
    }

}
