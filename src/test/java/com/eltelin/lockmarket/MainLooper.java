package com.eltelin.lockmarket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * What the tests of work on the app's own threads share: a wait that runs the main looper, where
 * that work posts its results, until a condition holds.
 */
public final class MainLooper {
    private MainLooper() {
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
