/*
 * Keeps one manager object that takes download requests from any thread (add, remove, stop,
 * resume, reset, reload, restart by URL) and queues each on the handler in pool slot 3. From there
 * it works through DownloadDb, whose callbacks return on slot 1 or slot 3. The map tasks holds a
 * DownloadInfo for each database id and is read and written from code that asserts the slot-3
 * looper. Status, progress, add and removal events from DownloadInfo and DownloadDb come back
 * through this class's listener methods and go on to the TaskCallback given to init. init must run
 * before any other call, because it sets downloadDb, both stores and that listener.
 */
package com.uc.antsplayer.download_refactor;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.download_refactor.database.DownloadDb;
import com.uc.antsplayer.download_refactor.engine.DownloadEngine;
import com.uc.antsplayer.download_refactor.util.DownloadUtils;
import com.uc.antsplayer.download_refactor.util.HandlerPool;
import com.uc.antsplayer.download_refactor.listener.ItemListener;
import com.uc.antsplayer.download_refactor.listener.ProgressListener;
import com.uc.antsplayer.download_refactor.listener.StatusListener;
import com.uc.antsplayer.download_refactor.listener.TaskCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载任务管理类，处理所有的下载请求, 内部逻辑运行在双线程
 */
public class DownloadTaskManager implements TaskCallback, ProgressListener, ItemListener, StatusListener {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DownloadTaskManager instance;

    //是否只在wifi下下载
    public boolean onlyWifiDownload = true;

    //应用层的任务监听, 回调运行在 DownloadEngine 的线程
    private final List<TaskCallback> listeners = new CopyOnWriteArrayList<>();

    //是否自动重试
    private boolean autoRetryEnabled;

    /**
     * Maps a database row id to its live DownloadInfo. addTask adds entries from its slot-3
     * runnable, and RemovalFinishedRunnable takes them out. Package-private so the removal
     * runnables can reach it.
     */
    Map<Long, DownloadInfo> tasks = new HashMap<>();
    /**
     * Package-private so TaskRemovalRunnable can load rows and delete them. Set in init, so it is
     * null before then.
     */
    DownloadDb downloadDb;
    private Context context;
    /**
     * This store and fileStore are handed to every DownloadInfo the manager creates.
     */
    private TaskInfoStore infoStore;
    private FileStore fileStore;
    //下载任务状态及进度更新与任务删除监听
    private TaskCallback listener;

    @SuppressLint("DefaultLocale")
    private void markApkFile(DownloadInfo info) {
        if (info.filePath != null && !info.filePath.isEmpty() && info.filePath.toLowerCase().endsWith(".apk")) {
        }

    }

    /**
     * Runs on slot 1. For a real id it reloads the row into info, creates the target file if it is
     * missing, and writes control 0 and status RAW_NEW to both the database and info. It then
     * hands info to the worker to attach and store. notify is true only from createAndStartTask,
     * so a resume (notify false) sends no onTaskAdded.
     */
    private void addTask(long id, DownloadInfo info, boolean notify) {
        assertOnLooperOne();
        // An id of -1 skips all database work, but info is still stored under key -1 and reported
        // with success false.
        if (id != -1) {
            this.downloadDb.loadInfo(id, info);
            this.createFileIfMissing(info.filePath);
            ContentValues values = new ContentValues();
            values.put("control", 0);
            values.put("status", StatusMapper.RAW_NEW);
            this.downloadDb.update(id, values);
            // Reads back the values just written, so the in-memory state matches the row.
            info.status = values.getAsInteger("status");
            info.control = values.getAsInteger("control");
        }

        // The map is only changed on the worker, so this step is posted rather than done on slot
        // 1.
        this.postToWorker(new Runnable() {
            @Override
            public void run() {
                DownloadTaskManager.this.assertOnLooperThree();
                info.attach(DownloadEnvironment.current());
                DownloadTaskManager.this.tasks.put(id, info);
                if (notify) {
                    DownloadTaskManager.this.onTaskAdded(id != -1, id, info.toItemInfo());
                }

            }
        });
    }

    // 开启自动重试时, 状态为1或2的任务以及原因码为12或13的暂停任务重新开始; 其余状态1、2、4的任务置为194
    private void retryFailedTasks(ArrayList<DownloadItemInfo> items) {
        checkCallbackThread();
        boolean firstRetry = true;
        for (DownloadItemInfo item : items) {
            int status = item.mStatus;
            // && binds tighter than ||, so the reason check applies only to PAUSED. RUNNING and
            // PENDING rows qualify whatever their reason. For example, a PAUSED row with any other
            // reason is not retryable and drops to the status rewrite below.
            boolean retryable = status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_PAUSED
                    && (item.mReason == StatusMapper.REASON_WAITING_FOR_NETWORK || item.mReason == StatusMapper.REASON_QUEUED_FOR_WIFI);
            if (retryable && this.isAutoRetry()) {
                // onRetryStarted fires once per batch, before the first resume is queued.
                if (firstRetry) {
                    this.onRetryStarted();
                    firstRetry = false;
                }
                this.resumeTaskAsync(item.mId);
                continue;
            }
            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED) {
                // Reached only when a row is not resumed here. That covers every pending, running
                // or paused row when auto retry is off, and paused rows with other reasons when it
                // is on.
                this.downloadDb.setStatus(item.mId, StatusMapper.RAW_WAITING_TO_RETRY);
            }
        }
    }

    /**
     * Resumes only PAUSED rows whose reason is waiting for network or queued for wifi. A null urls
     * list matches every such row. Otherwise the row's URL must be in the list by equals, so with
     * urls ["a"] a paused row for "b" is left alone.
     */
    private void retryFailedByUrl(ArrayList<DownloadItemInfo> items, List<String> urls) {
        this.checkCallbackThread();
        for (DownloadItemInfo item : items) {
            if (item.mStatus != DownloadManager.STATUS_PAUSED
                    || item.mReason != StatusMapper.REASON_WAITING_FOR_NETWORK && item.mReason != StatusMapper.REASON_QUEUED_FOR_WIFI) {
                continue;
            }
            if (urls != null && urls.contains(item.mUrl) || urls == null) {
                this.resumeTaskAsync(item.mId);
            }
        }
    }

    /**
     * Queries every stored row and passes the whole list to retryFailedByUrl along with the
     * filter.
     */
    private void restartUrlTasks(final List<String> urls) {
        assertOnLooperThree();
        this.downloadDb.queryItems(new DownloadDb.ItemsCallback() {
            @Override
            public void onResult(ArrayList<DownloadItemInfo> items) {

                DownloadTaskManager.this.retryFailedByUrl(items, urls);
            }
        });
    }

    /**
     * This is the same slot-3 handler that postToWorker uses. Passing it to DownloadDb makes those
     * callbacks run on the worker thread.
     */
    private Handler getWorkerHandler() {
        return HandlerPool.get(3);
    }

    final void assertOnLooperOne() {

        assertThread(HandlerPool.get(1).getLooper().getThread().getId() == Thread.currentThread().getId());
    }

    final void assertOnLooperThree() {
        assertThread(HandlerPool.get(3).getLooper().getThread().getId() == Thread.currentThread().getId());
    }

    private void assertThread(boolean condition) {

    }

    private void checkCallbackThread() {

    }

    /**
     * Null or empty paths and existing files are skipped. A failure, for example a missing parent
     * directory, is only printed and does not stop addTask.
     */
    private void createFileIfMissing(String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The insert callback runs on slot 1 and chains straight into creating and starting the task
     * with the new row id.
     */
    private void createTaskFromRequest(DownloadRequest request) {
        assertOnLooperThree();
        this.downloadDb.insert(request.buildValues(), new DownloadDb.InsertCallback() {
            @Override
            public void onInserted(long id) {
                DownloadTaskManager.this.assertOnLooperOne();
                DownloadTaskManager.this.createAndStartTask(id);
            }
        });
    }

    private void createAndStartTask(long id) {
        assertOnLooperOne();
        // The manager fills the progress, item and status listener roles, so every event from this
        // task comes back through this class.
        DownloadInfo info = new DownloadInfo(this.context, this.infoStore, this.fileStore, this, this, this);
        info.id = id;
        this.addTask(id, info, true);
    }

    /**
     * Tasks found in the map are stopped first, so they stop writing before their files and rows
     * are removed. Ids not in the map get a placeholder that holds only the id, and
     * TaskRemovalRunnable fills in its paths from the row. Map entries stay until
     * RemovalFinishedRunnable runs.
     */
    private void removeTasks(long[] ids, boolean removeFiles) {
        assertOnLooperThree();
        ArrayList<DownloadInfo> removed = new ArrayList<>();

        for (int index = 0; index < ids.length; ++index) {
            DownloadInfo info;
            if (this.tasks.containsKey(ids[index])) {
                info = this.tasks.get(ids[index]);
                info.stop();
            } else {
                info = new DownloadInfo(this.context, this.infoStore, this.fileStore, this, this, this);
                info.id = ids[index];
            }

            removed.add(info);
        }

        this.downloadDb.post(new TaskRemovalRunnable(this, removed, removeFiles, ids));
    }

    /**
     * Package-private for TaskRemovalRunnable. Null, empty or missing paths are ignored, and the
     * result of delete is not checked.
     */
    final void deleteFile(String path) {

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Ids not in the map are ignored. Otherwise the finished file path goes to
     * DownloadUtils.handleCompletedFile.
     */
    private void scanCompletedFile(long id) {

        this.assertOnLooperThree();
        DownloadInfo info = this.tasks.get(id);
        if (info != null) {
            this.markApkFile(info);
            DownloadUtils.handleCompletedFile(info.filePath);
        }
    }

    /**
     * Called before init, downloadDb is null and the method returns without doing anything, and
     * any exception from the query is swallowed. The rows reach the listener on the worker through
     * onTasksLoaded, but unlike initTasks no retry pass follows.
     */
    private void reloadTasks() {

        assertOnLooperThree();

        try {
            if (downloadDb == null) {
                return;
            }
            this.downloadDb.queryItemsOn(new DownloadDb.ItemsCallback() {
                @Override
                public void onResult(ArrayList<DownloadItemInfo> items) {

                    DownloadTaskManager.this.assertOnLooperThree();
                    DownloadTaskManager.this.onTasksLoaded(items);
                }
            }, this.getWorkerHandler());
        } catch (Exception ex) {

        }
    }

    /**
     * The listener receives the full list before any retry resume is queued, so the UI sees the
     * stored state first.
     */
    private void initTasks() {
        assertOnLooperThree();
        this.downloadDb.queryItems(new DownloadDb.ItemsCallback() {
            @Override
            public void onResult(ArrayList<DownloadItemInfo> items) {
                DownloadTaskManager.this.onTasksLoaded(items);
                DownloadTaskManager.this.retryFailedTasks(items);
            }
        });
    }

    private boolean isAutoRetry() {
        return this.autoRetryEnabled;
    }

    private boolean isRetryAllowed() {
        return true;
    }

    /**
     * Unknown ids are ignored. Only the live task is stopped, and the stored row is not changed
     * here.
     */
    private void stopTask(long id) {
        assertOnLooperThree();
        DownloadInfo info = tasks.get(id);
        if (info != null) {
            info.stop();
        }

    }

    /**
     * Clears progress (0 bytes, total -1), failure count and control, and sets status back to
     * RAW_NEW. After the update callback, whatever its success flag, it clears the task's stored
     * data and queues a fresh resume.
     */
    private void resetTaskState(long id) {
        this.assertOnLooperThree();
        final ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("total_bytes", -1);
        values.put("control", 0);
        values.put("status", StatusMapper.RAW_NEW);
        values.put("numfailed", 0);
        this.downloadDb.updateAsync(id, values, new DownloadDb.UpdateCallback() {
            @Override
            public void onUpdated(boolean success, long taskId) {
                DownloadTaskManager.this.downloadDb.resetTaskData(taskId);
                DownloadTaskManager.this.resumeTaskAsync(taskId);
            }
        });
    }

    /**
     * Reuses the live DownloadInfo if there is one, or builds a placeholder from the id. addTask
     * goes through downloadDb.post, so loadInfo and the status reset run there and no onTaskAdded
     * is sent.
     */
    private void resumeTask(final long id) {

        this.assertOnLooperThree();
        DownloadInfo info;
        if (this.tasks.containsKey(id)) {
            info = this.tasks.get(id);
        } else {
            info = new DownloadInfo(this.context, this.infoStore, this.fileStore, this, this, this);
            info.id = id;
        }

        final DownloadInfo task = info;
        this.downloadDb.post(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.addTask(id, task, false);
            }
        });
    }

    //下载任务开始接口
    public boolean addNewTask(final DownloadRequest request) {
        // Returns true at once. Whether the insert worked is reported later through onTaskAdded,
        // and the other *Async methods work the same way.
        this.postToWorker(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.createTaskFromRequest(request);
            }
        });
        return true;
    }

    public boolean removeTasksAsync(final long[] ids, final boolean removeFiles) {

        this.postToWorker(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.removeTasks(ids, removeFiles);
            }
        });

        return true;
    }

    //下载进度变化回调方法
    @Override
    public void onProgress(long id, long current, long total, long speed) {
        checkCallbackThread();
        //回调进度更新接口
        this.onProgressUpdated(id, current, total, speed);
    }

    public boolean loadTasksAsync() {

        this.postToWorker(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.reloadTasks();
            }
        });
        return true;
    }

    //下载状态变化回调方法
    @Override
    public void onStatusChanged(long id, int status, int reason) {
        this.checkCallbackThread();
        // The listener from init gets the event first. A status of
        // DownloadManager.STATUS_SUCCESSFUL then triggers handling of the finished file.
        this.listener.onStatusChanged(id, status, reason);
        // isRetryAllowed always returns true, so every status 8 event goes to scanCompletedFile.
        if (status == DownloadManager.STATUS_SUCCESSFUL && this.isRetryAllowed()) {
            this.scanCompletedFile(id);
        }

    }

    @Override
    public void onTasksLoaded(ArrayList<DownloadItemInfo> items) {
        this.checkCallbackThread();
        this.listener.onTasksLoaded(items);
    }

    /**
     * The stores and database are set up before initTasks is posted, because the queued initTasks
     * needs downloadDb.
     */
    public void init(Context context, TaskCallback listener, boolean autoRetry) {
        this.context = context;
        this.listener = listener;
        this.infoStore = new TaskInfoStore(context);
        this.fileStore = new FileStore(context);
        this.downloadDb = DownloadDb.getInstance();
        this.downloadDb.init(context);
        this.autoRetryEnabled = autoRetry;

        this.postToWorker(new Runnable() {
            @Override
            public void run() {
                DownloadTaskManager.this.initTasks();
            }
        });
    }

    @Override
    public void updateStatus(final long id, final int status) {
        // Writes the raw status in the background. The callback runs on the worker, updates the
        // live task's status if it is in the map, and splits the raw code through StatusMapper
        // into a public status and reason before reporting it.
        this.downloadDb.updateStatusAsync(id, status, new DownloadDb.StatusCallback() {
            @Override
            public void onStatusUpdated(boolean success, final long taskId, final int newStatus) {
                DownloadTaskManager.this.assertOnLooperThree();
                DownloadInfo info = DownloadTaskManager.this.tasks.get(taskId);
                if (info != null) {
                    info.status = newStatus;
                }

                int mappedStatus = StatusMapper.toStatus(newStatus);
                int reason = StatusMapper.toReason(newStatus);
                DownloadTaskManager.this.onStatusChanged(taskId, mappedStatus, reason);
            }
        }, this.getWorkerHandler());
    }

    public boolean stopTaskAsync(final long id) {
        this.postToWorker(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.stopTask(id);
            }
        });
        return true;
    }

    /**
     * Queues work on handler slot 3, the thread that owns the task map. The removal runnables also
     * use it.
     */
    public void postToWorker(Runnable runnable) {
        HandlerPool.post(3, runnable);
    }

    public boolean resetTaskAsync(final long id) {

        this.postToWorker(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.resetTaskState(id);
            }
        });
        return true;
    }

    //下载任务添加回调方法
    @Override
    public void onTaskAdded(boolean success, long id, DownloadItemInfo item) {
        this.checkCallbackThread();
        this.listener.onTaskAdded(success, id, item);

    }

    public boolean resumeTaskAsync(final long id) {
        this.postToWorker(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.resumeTask(id);
            }
        });
        return true;
    }

    @Override
    public void onTasksRemoved(boolean success, long[] ids) {
        this.checkCallbackThread();
        this.listener.onTasksRemoved(success, ids);

    }

    public void restartUrlTasksAsync(final List<String> urls) {
        this.postToWorker(new Runnable() {
            @Override
            public void run() {

                DownloadTaskManager.this.restartUrlTasks(urls);
            }
        });
    }

    @Override
    public void onTaskEvent(long id, int value) {

        this.checkCallbackThread();
        this.listener.onTaskEvent(id, value);
    }

    @Override
    public void onProgressUpdated(long id, long current, long total, long speed) {
        this.checkCallbackThread();
        this.listener.onProgressUpdated(id, current, total, speed);
    }

    //下载任务重试回调方法
    @Override
    public void onRetryStarted() {
        // Passed on directly, with no thread check, unlike the other forwarding callbacks.
        this.listener.onRetryStarted();
    }

    /**
     * The first call runs the ":DownloadService" set-up (ForEverApp.initDownloadProcess) in the process it
     * runs in; the instance is stored first, so the set-up's own calls to getInstance return it.
     */
    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
            ForEverApp.getInstance().initDownloadProcess();
        }
        return instance;
    }

    /**
     * Starts the engine with auto retry; its events go to every listener added with addListener.
     */
    public void init(Context context) {
        init(context, new ListenerFanOut(), true);
    }

    /**
     * The list is copy-on-write, so adding or removing a listener while ListenerFanOut iterates
     * does not disturb that loop. Each loop sees the list as it stands when the queued runnable
     * runs, not when the event was queued.
     */
    public void addListener(TaskCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(TaskCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Each event is wrapped and posted to DownloadEngine, so registered listeners run on that
     * engine's thread, not on the manager's worker. Arguments such as ids and items are captured
     * by reference, not copied.
     */
    private class ListenerFanOut implements TaskCallback {

        private void dispatch(Runnable event) {
            DownloadEngine.getInstance().post(event);
        }

        @Override
        public void onTaskAdded(final boolean success, final long id, final DownloadItemInfo item) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    for (TaskCallback l : listeners) {
                        l.onTaskAdded(success, id, item);
                    }
                }
            });
        }

        @Override
        public void onTasksRemoved(final boolean success, final long[] ids) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    for (TaskCallback l : listeners) {
                        l.onTasksRemoved(success, ids);
                    }
                }
            });
        }

        @Override
        public void onStatusChanged(final long id, final int status, final int reason) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    for (TaskCallback l : listeners) {
                        l.onStatusChanged(id, status, reason);
                    }
                }
            });
        }

        @Override
        public void onTasksLoaded(final ArrayList<DownloadItemInfo> items) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    for (TaskCallback l : listeners) {
                        l.onTasksLoaded(items);
                    }
                }
            });
        }

        @Override
        public void onProgressUpdated(final long id, final long current, final long total, final long speed) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    for (TaskCallback l : listeners) {
                        l.onProgressUpdated(id, current, total, speed);
                    }
                }
            });
        }

        @Override
        public void onTaskEvent(final long id, final int event) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    for (TaskCallback l : listeners) {
                        l.onTaskEvent(id, event);
                    }
                }
            });
        }

        @Override
        public void onRetryStarted() {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    for (TaskCallback l : listeners) {
                        l.onRetryStarted();
                    }
                }
            });
        }
    }
}
