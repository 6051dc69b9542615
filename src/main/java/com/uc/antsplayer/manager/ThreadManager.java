package com.uc.antsplayer.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static access to three kinds of thread:
 * - the main thread, through one Handler that lives as long as the process (release() keeps it);
 * - one serial worker thread: tasks posted to it run one after another, in order;
 * - the background: a Handler thread for delayed or cancellable background tasks, and a pool for
 *   plain background work.
 * init() is optional: every worker part is created on first use, and again after release().
 * Each get*Handler() returns the same Handler until release(), so removeCallbacks works.
 */
public final class ThreadManager {

    private static final int POOL_SIZE = 4;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static HandlerThread workerThread;
    private static Handler workerHandler;

    private static HandlerThread backgroundThread;
    private static Handler backgroundHandler;

    private static ExecutorService pool;

    private ThreadManager() {
    }

    /**
     * Creates the worker, background thread and pool now instead of on first use.
     */
    public static void init() {
        getWorkerHandler();
        getBackgroundHandler();
        getPool();
    }

    /**
     * Stops the worker and background threads and the pool once their queued tasks are done.
     * The main handler is kept; the next use creates new workers.
     */
    public static synchronized void release() {
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
            workerHandler = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }

    public static void shutdown() {
        release();
    }

    // ---- main thread ----

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getUiHandler() {
        return mainHandler;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void postOnUiThread(Runnable task) {
        mainHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void postOnUiThreadDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    // ---- serial worker ----

    public static synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            workerThread = new HandlerThread("ThreadManager-worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    public static void postToWorker(Runnable task) {
        getWorkerHandler().post(task);
    }

    public static void postDelayedOnWorker(Runnable task, long delayMillis) {
        getWorkerHandler().postDelayed(task, delayMillis);
    }

    // ---- background ----

    public static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundThread = new HandlerThread("ThreadManager-background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }

    public static void postDelayedInBackground(Runnable task, long delayMillis) {
        getBackgroundHandler().postDelayed(task, delayMillis);
    }

    private static synchronized ExecutorService getPool() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(POOL_SIZE);
        }
        return pool;
    }

    public static void execute(Runnable task) {
        getPool().execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runOnBackground(Runnable task) {
        execute(task);
    }
}
