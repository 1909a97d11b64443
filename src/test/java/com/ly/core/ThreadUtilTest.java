/*
 * Tests ThreadUtil's main-thread dispatch and the self-repeating 100 ms native update tick.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.ly.core.utils.ThreadUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;

public class ThreadUtilTest extends SdkTest {
    @Test
    public void runOnMainThreadRunsInlineOnMainAndPostsFromOthers() throws Exception {
        List<String> runs = new ArrayList<>();
        ThreadUtil.runOnMainThread(() -> runs.add("main"));
        // Called on the main thread, the runnable runs inline before the call returns.
        assertEquals(List.of("main"), runs);

        Thread worker = new Thread(() -> ThreadUtil.runOnMainThread(() -> runs.add("worker")));
        worker.start();
        worker.join();
        // From another thread it is only posted, and runs once the main looper idles.
        assertEquals(List.of("main"), runs);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("main", "worker"), runs);
    }

    @Test
    public void nativeUpdateTicksEvery100msWithOnePendingTick() {
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // Drains earlier work so the queue size counts only the tick.
        ShadowLooper.idleMainLooper();
        ThreadUtil.startNativeUpdate();
        ThreadUtil.startNativeUpdate();
        ThreadUtil.startNativeUpdate();
        // Repeated starts leave a single pending tick rather than stacking more.
        assertEquals(1, queue.internalGetSize());

        for (int tick = 0; tick < 3; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(1, queue.internalGetSize());
            // Each tick runs and posts exactly one successor 100 ms ahead.
            assertEquals(SystemClock.uptimeMillis() + 100, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        }
        // The pending tick is a handler message with what -1.
        assertTrue(ThreadUtil.getHandler().hasMessages(-1));
    }
}
