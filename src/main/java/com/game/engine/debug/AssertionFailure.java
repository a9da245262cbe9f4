/*
 * AssertionError whose message constructor turns null into an empty string; the no-argument
 * constructor leaves the message null.
 */
package com.game.engine.debug;

public class AssertionFailure extends AssertionError {

    public AssertionFailure() {
        super();
    }

    public AssertionFailure(String msg) {
        super(nullToEmpty(msg));
    }

    private static String nullToEmpty(String str) {
        return (str == null) ? "" : str;
    }
}
