package com.game.engine.errors;

/**
 * Thrown by {@link JsonBundle} when JSON cannot be read or written.
 */
public class JsonException extends Exception {

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
