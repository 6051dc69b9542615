package com.uc.antsplayer.download_refactor.engine;

import android.content.Context;
import android.os.Handler;

import com.uc.antsplayer.download_refactor.DownloadTaskManager;
import com.uc.antsplayer.download_refactor.listener.TaskCallback;

/**
 * Front of the download engine: holds the context the tasks run with and the handler the task
 * events are delivered on, and passes listeners on to DownloadTaskManager.
 */
public class DownloadEngine {

    private static DownloadEngine instance;
    private Context context;
    private Handler callbackHandler;

    public static synchronized DownloadEngine getInstance() {
        if (instance == null) {
            instance = new DownloadEngine();
        }
        return instance;
    }

    public void init(Context context, Handler callbackHandler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callbackHandler = callbackHandler;
    }

    /**
     * The manager is the source of the events, so registering it as its own listener is ignored.
     */
    public void registerListener(TaskCallback listener) {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        if (listener != manager) {
            manager.addListener(listener);
        }
    }

    public Context getContext() {
        return context;
    }

    public void post(Runnable event) {
        callbackHandler.post(event);
    }
}
