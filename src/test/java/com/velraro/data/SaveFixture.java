/*
 * Gives tests a fresh PurchaseStore built for a chosen endpoint, and polls for work done off the
 * test thread. forget and open both clear the static instance, so a test calls one of them before
 * the code under test reaches PurchaseStore. waitFor drives the main looper until a condition
 * holds, and waitForSavedAlerts uses it to watch the file the worker writes.
 */
package com.velraro.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the save data afresh, as the program's start does, pointed at the given game server, and
 * waits for what other threads (the client's worker, the screens' timers) do.
 */
public final class SaveFixture {
    /** Closes the save data, so that the program's start opens it afresh. */
    public static void forget() {
        PurchaseStore.instance = null;
    }

    public static PurchaseStore open(String endpoint) {
        // Cleared before createInstance runs, so that an instance left by an earlier test is not
        // in place when it does.
        PurchaseStore.instance = null;
        return PurchaseStore.createInstance(RuntimeEnvironment.getApplication(), endpoint);
    }

    /** Runs the main looper, its clock keeping pace, until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time. The real 10 ms sleep lets other threads run, and
        // idleFor then moves the looper's clock by the same 10 ms so that delayed main-thread
        // posts, such as screen timers, come due as they would in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until alerts.plist, which the client's worker thread writes, holds count alerts. */
    public static void waitForSavedAlerts(int count) throws InterruptedException {
        File plist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "alerts.plist");
        waitFor(() -> {
            // Any failure to read counts as not yet, such as a missing file, one caught mid-write
            // or an object that is not a Collection, so polling goes on until the 10 s limit.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(plist))) {
                return ((Collection<?>) in.readObject()).size() == count;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
