/*
 * Checks that checkNotNull returns quietly on a non-null value. A failed check throws
 * AssertionFailure, which the inner catch of Exception lets through, carrying the given text as
 * its message, or null from checkTrue.
 */
package com.game.engine.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AssertTest {
    @Test
    public void failedCheckThrowsAnErrorThatExceptionHandlersMiss() {
        Assert.checkNotNull("ok", new Object());
        try {
            try {
                Assert.checkNotNull("missing level", null);
            } catch (Exception e) {
                fail("caught as an Exception");
            }
            fail("no failure thrown");
        } catch (AssertionFailure e) {
            assertEquals("missing level", e.getMessage());
        }
        try {
            Assert.checkTrue(false);
            fail("no failure thrown");
        } catch (AssertionFailure e) {
            assertEquals(null, e.getMessage());
        }
    }
}
