package com.selrovo.cutextlight;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The host's part the tests share. */
final class Host {
    /** Waits for worker threads (Glide, the tasks) and runs what they post to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean finished = done.getAsBoolean();
        for (int i = 0; i < 1000 && !finished; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            finished = done.getAsBoolean();
        }
        assertTrue(finished);
    }
}
