/*
 * Tests the task queue of TaskManager. Each test submits AbstractResultTask instances whose
 * ResultProvider blocks on a release latch, then inspects TaskManager.tasks by key. A finished
 * task must leave the queue. removeByKey must drop a running task at once and stop its provider,
 * so its result comes back marked stopped. Finishing one task must not remove another task that
 * carries the same timestamp.
 */
package com.brilavo.smartphonepos.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.brilavo.smartphonepos.model.ResultDataModel;
import com.brilavo.smartphonepos.model.StopState;
import com.brilavo.smartphonepos.net.AbstractResultTask;
import com.brilavo.smartphonepos.net.ResultProvider;
import com.brilavo.smartphonepos.net.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskQueueTest {

    /**
     * Holds the ifstop value of the last delivered result, with -1 meaning nothing was delivered;
     * JUnit builds a new instance per test, so both fields start fresh.
     */
    private final AtomicInteger stopState = new AtomicInteger(-1);
    private final CountDownLatch delivered = new CountDownLatch(1);

    private void submit(String key, final CountDownLatch release, final CountDownLatch started) {
        submit(key, release, started, 0);
    }

    /** stamp, when not 0, is given to the task before its first run (as two notifiers first run in one millisecond). */
    private void submit(String key, final CountDownLatch release, final CountDownLatch started, final long stamp) {
        Context context = RuntimeEnvironment.getApplication();
        AbstractResultTask task = new AbstractResultTask(key) {
            {
                setTimestamp(stamp);
            }

            @Override
            protected void onResult(Context c, StopState state, ResultDataModel result) {
                // ifstop is 0 for a normal finish and 1 after removeByKey, as the tests assert.
                stopState.set(state.ifstop);
                delivered.countDown();
            }

            @Override
            public void onError(String message) {
            }
        };
        TaskManager.getInstance().submit(context, "http://127.0.0.1/" + key, 0, task, () -> new ResultProvider() {
            @Override
            public ResultDataModel fetchResult(Context c, String url) {
                started.countDown();
                try {
                    // Blocks the worker until release opens or 5 s pass. A latch of 0 returns at
                    // once, and stop() opens the latch so a removed task returns early.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return new ResultDataModel();
            }

            @Override
            public void stop() {
                release.countDown();
            }
        });
    }

    private static boolean queued(String key) {
        // Scans the shared tasks list while synchronized on the TaskManager instance, matching
        // each entry by getKey.
        synchronized (TaskManager.getInstance()) {
            for (ScheduledTask t : TaskManager.getInstance().tasks) {
                if (key.equals(t.getKey())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void finishedTaskLeavesTheQueue() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        submit("quick", new CountDownLatch(0), started);
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertEquals(0, stopState.get());
        // Removal can lag the delivered callback, so the test polls up to 100 times, 10 ms apart,
        // before asserting.
        for (int i = 0; i < 100 && queued("quick"); i++) {
            Thread.sleep(10);
        }
        assertFalse(queued("quick"));
    }

    @Test
    public void removeByKeyStopsTheRunningTask() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        submit("slow", new CountDownLatch(1), started);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(queued("slow"));
        // Runs only after started shows the fetch is blocked inside the provider, so the task is
        // still running when it is removed.
        TaskManager.getInstance().removeByKey("slow");
        assertFalse(queued("slow"));
        // the provider was stopped, so the fetch returns at once, marked as stopped
        assertTrue(delivered.await(2, TimeUnit.SECONDS));
        assertEquals(1, stopState.get());
    }

    @Test
    public void finishedTaskLeavesAnotherOfTheSameStampRunning() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        submit("slow", release, started, 42);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Both tasks carry stamp 42; quick finishes at once while slow still waits on its release
        // latch.
        submit("quick", new CountDownLatch(0), new CountDownLatch(1), 42);
        for (int i = 0; i < 100 && queued("quick"); i++) {
            Thread.sleep(10);
        }
        assertFalse(queued("quick"));
        // slow staying queued shows that removing quick takes only quick's own entry, not every
        // task sharing the stamp.
        assertTrue(queued("slow"));
        // Opens the latch so slow's worker does not stay blocked after the test.
        release.countDown();
    }
}
