/*
 * Static checks that throw AssertionFailure, an Error rather than a checked exception, whenever a
 * condition is false. A null message gives a failure with no message, and checkTrue always passes
 * null.
 */
package com.game.engine.debug;

public class Assert {
    public static void fail(String message) {
        AssertionFailure throwable;

        if (message == null) {
            throwable = new AssertionFailure();
        } else {
            throwable = new AssertionFailure(message);
        }

        throw throwable;
    }

    public static void checkNotNull(String message, Object reference) {
        checkCondition(message, reference != null);
    }

    public static void checkCondition(String message, boolean condition) {
        if (!condition) {
            fail(message);
        }
    }

    public static void checkTrue(boolean condition) {
        checkCondition(null, condition);
    }
}
