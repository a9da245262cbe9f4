package com.game.engine.errors;

/**
 * Thrown by {@link c} when JSON cannot be read or written.
 */
public class b extends Exception {

    public b(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
