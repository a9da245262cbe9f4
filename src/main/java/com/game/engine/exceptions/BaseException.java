/*
 * Plain checked exception with an optional message and no extra state.
 */
package com.game.engine.exceptions;

public class BaseException extends Exception {

    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }
}
