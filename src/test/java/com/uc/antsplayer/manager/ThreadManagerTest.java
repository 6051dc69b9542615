/*
 * Checks that ThreadManager's worker, execute and main-thread posting work with no init() call and
 * still work after release(). Three tasks posted to the worker must run in posting order. The main
 * handler must be the same object before and after release. Tasks then sent through postToWorker,
 * execute and post must still run, the last one on the main looper. Latches with five-second
 * timeouts let the test wait on other threads without hanging.
 */
package com.uc.antsplayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main process never calls ThreadManager.init(), and BrowserActivity.onDestroy calls release()
 * and then still uses the main handler; a new browser screen must find working threads again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadManagerTest {

    @Test
    public void worksWithoutInitAndAgainAfterRelease() throws Exception {
        // Tasks may run on another thread, so the list is synchronized for their adds and for the
        // test thread's read.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        // One count per task; await returns false after five seconds if any task never ran, which
        // fails the assertTrue.
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            // n copies the loop index so each anonymous Runnable captures its own final value: 0,
            // 1 and 2.
            final int n = i;
            ThreadManager.postToWorker(new Runnable() {
                @Override
                public void run() {
                    order.add(n);
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("the worker runs its tasks in order", "[0, 1, 2]", order.toString());

        Handler main = ThreadManager.getMainHandler();
        ThreadManager.release();
        // release must keep the same main handler, so code holding it from before release still
        // posts to a live handler.
        assertSame(main, ThreadManager.getMainHandler());

        // Two counts: one from postToWorker and one from execute, both given the same Runnable.
        final CountDownLatch after = new CountDownLatch(2);
        Runnable countDown = new Runnable() {
            @Override
            public void run() {
                after.countDown();
            }
        };
        ThreadManager.postToWorker(countDown);
        ThreadManager.execute(countDown);
        assertTrue(after.await(5, TimeUnit.SECONDS));

        // A one-element array lets the anonymous Runnable store a result that the test reads
        // afterwards.
        final boolean[] ranOnMain = {false};
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                ranOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // The post lands on the main looper, which Robolectric runs only when idled, so the flag
        // can be set only after this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ranOnMain[0]);
    }
}
