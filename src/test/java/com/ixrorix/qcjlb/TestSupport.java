package com.ixrorix.qcjlb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared by the tests: the backend stand-in and waiting for the app's background work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startBackend() {
        Backend.start();
    }

    /** Runs the main looper until done holds (the app's requests run on real threads); fails after 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
