/*
 * Test helpers: await polls a condition while draining the main looper, and bind builds and binds
 * one RecyclerView row straight through the adapter.
 */
package com.selrovo.cutextlight;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The host's part the tests share. */
final class Host {
    /** Waits for worker threads (Glide, the tasks) and runs what they post to the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean finished = done.getAsBoolean();
        // At most 1000 rounds of 20 ms, so a condition that never holds fails the assertion after
        // about 20 s.
        for (int i = 0; i < 1000 && !finished; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            finished = done.getAsBoolean();
        }
        assertTrue(finished);
    }

    /** Makes a row of the list and binds it to the position, as the list does when it shows it. */
    static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is always passed, so only the adapter's first kind of row is built.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
