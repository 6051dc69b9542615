/*
 * Stores download tasks in one SQLite table, reached through a process-wide singleton. init must
 * run before any other call, since every method goes through the helper it builds. The synchronous
 * methods run on the caller's thread; the async ones queue work on the pool's database thread,
 * where it runs in posting order. Rows come back either whole into a DownloadInfo for one task, or
 * as a newest-first list of DownloadItemInfo whose raw status StatusMapper maps.
 */
package com.uc.antsplayer.download_refactor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.uc.antsplayer.download_refactor.DownloadInfo;
import com.uc.antsplayer.download_refactor.DownloadItemInfo;
import com.uc.antsplayer.download_refactor.StatusMapper;
import com.uc.antsplayer.download_refactor.util.HandlerPool;

import java.util.ArrayList;

/**
 * The tasks table. Async calls run on the HandlerPool 1 thread and call back there unless a
 * handler is given.
 */
public class DownloadDb {

    /**
     * Receives the task list: queryItems calls it on the database thread, and queryItemsOn calls
     * it on the handler it is given.
     */
    public interface ItemsCallback {
        void onResult(ArrayList<DownloadItemInfo> items);
    }

    public interface InsertCallback {
        void onInserted(long id);
    }

    public interface UpdateCallback {
        void onUpdated(boolean success, long id);
    }

    public interface StatusCallback {
        void onStatusUpdated(boolean success, long id, int newStatus);
    }

    private static final String TABLE = "downloads";
    private static DownloadDb instance;
    private SQLiteOpenHelper helper;

    public static synchronized DownloadDb getInstance() {
        if (instance == null) {
            instance = new DownloadDb();
        }
        return instance;
    }

    /**
     * The file and table are created on the first getReadableDatabase or getWritableDatabase call,
     * when onCreate runs. Calling init again replaces the helper.
     */
    public void init(Context context) {
        helper = new SQLiteOpenHelper(context, "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // total_bytes starts at -1, which the progress notification treats as no known
                // size. current_bytes, numfailed, control and finish_date start at 0, and status
                // has no default.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                        + " referer TEXT, mimetype TEXT, file_path TEXT, extra_path TEXT, user_agent TEXT,"
                        + " cookie TEXT, etag TEXT, status INTEGER, control INTEGER DEFAULT 0,"
                        + " current_bytes INTEGER DEFAULT 0, total_bytes INTEGER DEFAULT -1,"
                        + " numfailed INTEGER DEFAULT 0, finish_date INTEGER DEFAULT 0)");
            }

            // The schema version is 1 and this step does nothing, so an existing table keeps the
            // columns it was created with.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Index 1 of the pool is a single HandlerThread, so queued database jobs run one at a time in
     * the order they were posted.
     */
    public void post(Runnable runnable) {
        HandlerPool.post(1, runnable);
    }

    private static String[] idArg(long id) {
        return new String[]{String.valueOf(id)};
    }

    /**
     * Fills into from the row with this id. If no row matches, into is left as it was and nothing
     * is reported. The cursor is closed in finally even if a column lookup throws.
     */
    public void loadInfo(long id, DownloadInfo into) {
        Cursor c = helper.getReadableDatabase().query(TABLE, null, "_id=?", idArg(id), null, null, null);
        try {
            if (c.moveToFirst()) {
                into.url = c.getString(c.getColumnIndexOrThrow("url"));
                into.referer = c.getString(c.getColumnIndexOrThrow("referer"));
                into.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
                into.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
                into.extraPath = c.getString(c.getColumnIndexOrThrow("extra_path"));
                into.userAgent = c.getString(c.getColumnIndexOrThrow("user_agent"));
                into.cookie = c.getString(c.getColumnIndexOrThrow("cookie"));
                into.etag = c.getString(c.getColumnIndexOrThrow("etag"));
                into.status = c.getInt(c.getColumnIndexOrThrow("status"));
                into.control = c.getInt(c.getColumnIndexOrThrow("control"));
                into.currentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
                into.totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
                into.numFailed = c.getInt(c.getColumnIndexOrThrow("numfailed"));
                into.finishDate = c.getLong(c.getColumnIndexOrThrow("finish_date"));
            }
        } finally {
            c.close();
        }
    }

    /**
     * Since _id is the primary key, at most one row changes; false means no row has this id.
     */
    public boolean update(long id, ContentValues values) {
        return helper.getWritableDatabase().update(TABLE, values, "_id=?", idArg(id)) > 0;
    }

    /**
     * Both the update and the callback, when one is given, run on the database thread, not on the
     * caller's thread.
     */
    public void updateAsync(final long id, final ContentValues values, final UpdateCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean ok = update(id, values);
                if (callback != null) {
                    callback.onUpdated(ok, id);
                }
            }
        });
    }

    /**
     * Writing the success raw status also stamps finish_date with the current time in
     * milliseconds. cbHandler and callback are used without a null check, so callers must pass
     * both.
     */
    public void updateStatusAsync(final long id, final int status, final StatusCallback callback, final Handler cbHandler) {
        post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("status", status);
                if (status == StatusMapper.RAW_SUCCESS) {
                    values.put("finish_date", System.currentTimeMillis());
                }
                final boolean ok = update(id, values);
                cbHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatusUpdated(ok, id, status);
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously and, unlike updateStatusAsync, never touches finish_date, even for the
     * success status.
     */
    public void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(id, values);
    }

    /**
     * On the database thread, the callback gets the row id returned by SQLiteDatabase.insert,
     * which is -1 on failure.
     */
    public void insert(final ContentValues values, final InsertCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onInserted(helper.getWritableDatabase().insert(TABLE, null, values));
            }
        });
    }

    /**
     * Reads the whole table, newest first by _id; an empty table gives an empty list. For example,
     * raw 195 becomes mStatus 4 and mReason 12.
     */
    private ArrayList<DownloadItemInfo> queryAll() {
        ArrayList<DownloadItemInfo> items = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                DownloadItemInfo item = new DownloadItemInfo();
                item.mId = c.getLong(c.getColumnIndexOrThrow("_id"));
                int raw = c.getInt(c.getColumnIndexOrThrow("status"));
                item.mStatus = StatusMapper.toStatus(raw);
                item.mReason = StatusMapper.toReason(raw);
                item.mUrl = c.getString(c.getColumnIndexOrThrow("url"));
                item.mReferer = c.getString(c.getColumnIndexOrThrow("referer"));
                item.mMediaType = c.getString(c.getColumnIndexOrThrow("mimetype"));
                item.mFilePath = c.getString(c.getColumnIndexOrThrow("file_path"));
                item.mCurrentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
                item.mTotalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
                item.mCookie = c.getString(c.getColumnIndexOrThrow("cookie"));
                item.mUserAgent = c.getString(c.getColumnIndexOrThrow("user_agent"));
                item.mFinishDate = c.getLong(c.getColumnIndexOrThrow("finish_date"));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    public void queryItems(final ItemsCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(queryAll());
            }
        });
    }

    /**
     * Runs the query on the database thread, then posts the same list to handler, so the callback
     * runs on that handler's thread.
     */
    public void queryItemsOn(final ItemsCallback callback, final Handler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DownloadItemInfo> items = queryAll();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(items);
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously and removes only the row, not the file at file_path.
     */
    public void delete(long id) {
        helper.getWritableDatabase().delete(TABLE, "_id=?", idArg(id));
    }

    /**
     * Drops the resume data, so the next start fetches the whole file again.
     */
    public void resetTaskData(long id) {
        // Writes SQL NULL into etag synchronously, on the caller's thread.
        ContentValues values = new ContentValues();
        values.putNull("etag");
        update(id, values);
    }
}
