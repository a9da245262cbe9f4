/*
 * Checked exception that carries a message together with its wrapped cause.
 */
package com.game.engine.exceptions;

public class ChainedException extends Exception {

    public ChainedException() {
        super();
    }

    public ChainedException(String message, Throwable wrapped) {
        super(message, wrapped);
    }
}
