/*
 * Checked exception that wraps a throwable, copying its message and returning it from getCause;
 * the message-only constructor leaves getCause null.
 */
package com.game.engine.errors;

public class WrapException extends Exception {

    private Throwable cause;

    public WrapException(String detailMessage) {
        super(detailMessage);
    }

    public WrapException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
