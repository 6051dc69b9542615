package com.uc.antsplayer.download_refactor.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Handlers on background threads, one per index, created on first use: 0 = engine callbacks,
 * 1 = database, 3 = task manager worker.
 */
public class HandlerPool {

    private static final Handler[] handlers = new Handler[4];

    public static synchronized Handler get(int index) {
        if (handlers[index] == null) {
            HandlerThread thread = new HandlerThread("download-pool-" + index);
            thread.start();
            handlers[index] = new Handler(thread.getLooper());
        }
        return handlers[index];
    }

    public static void post(int index, Runnable runnable) {
        get(index).post(runnable);
    }
}
