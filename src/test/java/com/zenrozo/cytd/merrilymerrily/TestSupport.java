package com.zenrozo.cytd.merrilymerrily;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the app's HTTP answers (posted from worker threads) have all been handled. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void settle() {
        // Give up after 10 s even if a worker never goes quiet.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // Settled means 15 quiet checks in a row, 20 ms apart (about 300 ms); a queued message or
        // a running request resets the count.
        while (quiet < 15 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle() && !requestRunning()) {
                quiet++;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keep the interrupt flag for the caller and stop waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** An afinal worker that is RUNNABLE is sending a request or reading its answer; idle ones wait. */
    private static boolean requestRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("afinal-worker") && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }
}
