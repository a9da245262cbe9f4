/*
 * Turns a method code into the HTTP method name that the clients send.
 */
package net.talveren.asdk.core.request.helper;

/**
 * Maps the SDK's method codes to HTTP methods: 0 GET, 1 POST, 2 PUT, 3 DELETE.
 */
public class MethodHelper {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    public static String parseInt(int method) {
        // A code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return METHODS[method];
    }
}
