/*
 * Runs browsing and search history through one shared instance that wraps the history database,
 * which init supplies. Adds, deletes and most queries are posted to a worker through
 * ThreadManager, and each posted task does nothing if init has not yet run. Successful adds and
 * deletes then notify every registered HistoryChangeListener. Every delete except the
 * search-history clear, and init itself, also re-export up to 200 entries as JSON to the native
 * layer. Query results reach callers through QueryResultListener or SearchQueryCallback on the
 * worker, while getHistoryItems and queryTitle read the database on the calling thread.
 */
package com.uc.antsplayer.history;

import android.content.Context;

import com.uc.antsplayer.callback.QueryResultListener;
import com.uc.antsplayer.homepage.customlogo.LogoItem2;
import com.uc.antsplayer.jni.NativeManager;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.search.history.model.SearchQueryCallback;
import app.search.history.model.SearchRecord;

public class HistoryManager {
    /**
     * Created lazily by getInstance; no other code here assigns it.
     */
    private static HistoryManager instance;
    /**
     * Changed only inside tasks posted to the worker and iterated by notifyListeners from worker
     * tasks, so a registration takes effect only once its task has run.
     */
    private List<HistoryChangeListener> listeners = new ArrayList<>();
    /**
     * Null until init runs; every method checks it, so calls made before init are dropped or fall
     * back to a default.
     */
    private HistoryDatabase database;

    private HistoryManager() {
    }

    /**
     * The unlocked check skips the lock once the instance exists, and the locked check stops two
     * threads that both saw null from building two instances.
     */
    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    // Pushes the most recent history entries to the native layer as JSON.
    private void syncNativeHistory() {
        // Passes groupByUrl false, so repeat visits to one URL stay separate entries; the export
        // is built inside the callback, on the worker.
        queryHistoryFiltered(200, new QueryResultListener() {
            @Override
            public void notifyQueryResult(final List<HistoryRecord> list) {
                JSONArray jSONArray = new JSONArray();
                if (list != null) {
                    for (HistoryRecord historyRecord : list) {
                        JSONObject jSONObject = new JSONObject();
                        try {
                            // The stored timestamp string must match this pattern; the parsed Date
                            // becomes epoch milliseconds for "ts".
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Stays 0 when parsing fails, so such a record is still exported, with
                            // ts 0.
                            long time = 0L;
                            try {
                                time = format.parse(historyRecord.timestamp).getTime();
                            } catch (ParseException e2) {
                                Logger.error(e2);
                            }
                            jSONObject.put("id", historyRecord.id);
                            jSONObject.put("url", historyRecord.url);
                            jSONObject.put("title", historyRecord.title);
                            jSONObject.put("src", historyRecord.source);
                            jSONObject.put("ts", time);
                            jSONArray.put(jSONObject);
                        } catch (JSONException e) {
                            Logger.error(e);
                        }
                    }
                    // Reached only for a non-null list; an empty list sends "[]".
                    NativeManager.initNativeQueryData(1, jSONArray.toString());
                }
            }
        }, false);
    }

    /**
     * Runs on the calling thread; in this class every caller is a worker task.
     */
    private void notifyListeners() {
        for (HistoryChangeListener historyChangeListener : this.listeners) {
            historyChangeListener.onHistoryChanged();
        }
    }

    public void addHistory(final String url, final String title, final int source) {
        // In privacy mode nothing is recorded and no listener fires; the delete methods below have
        // no such check.
        if (ConfigManager.getInstance().isPrivacyMode()) {
            return;
        }
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "addHistory");
                // The null check sits inside the task because the field is read only when the task
                // executes, not when it is posted.
                if (HistoryManager.this.database != null) {
                    HistoryManager.this.database.addRecord(url, title, source);
                    HistoryManager.this.notifyListeners();
                }
            }
        });
    }

    public void addSearchHistory(final String content) {
        if (ConfigManager.getInstance().isPrivacyMode()) {
            return;
        }
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "addSearchHistory");
                if (HistoryManager.this.database != null) {
                    HistoryManager.this.database.addSearch(content);
                    HistoryManager.this.notifyListeners();
                }
            }
        });
    }

    public void clearVisitedHistory() {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "deleteAllHistory");
                if (HistoryManager.this.database != null) {
                    HistoryManager.this.database.clearVisited();
                    HistoryManager.this.notifyListeners();
                    // Listeners are told first, then the native export is rebuilt from the
                    // database as it stands after the clear.
                    HistoryManager.this.syncNativeHistory();
                }
            }
        });
    }

    public void deleteAllSearchHistory() {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "deleteAllSearchHistory");
                if (HistoryManager.this.database != null) {
                    // Unlike the other deletes, this one does not refresh the native export.
                    HistoryManager.this.database.clearSearch();
                    HistoryManager.this.notifyListeners();
                }
            }
        });
    }

    public void deleteAllHistory() {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "deleteAllHistory");
                if (HistoryManager.this.database != null) {
                    HistoryManager.this.database.clearHistory();
                    HistoryManager.this.notifyListeners();
                    HistoryManager.this.syncNativeHistory();
                }
            }
        });
    }

    public void deleteHistoryById(final int id) {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "deleteHistoryById");
                if (HistoryManager.this.database != null) {
                    HistoryManager.this.database.deleteById(id);
                    HistoryManager.this.notifyListeners();
                    HistoryManager.this.syncNativeHistory();
                }
            }
        });
    }

    /**
     * The list reference is captured, so changes the caller makes to it before the task runs are
     * what deleteUrls sees.
     */
    public void deleteHistoryByUrls(final List<String> urls) {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "deleteHistoryByUrlList");
                if (HistoryManager.this.database != null) {
                    HistoryManager.this.database.deleteUrls(urls);
                    HistoryManager.this.notifyListeners();
                    HistoryManager.this.syncNativeHistory();
                }
            }
        });
    }

    /**
     * Closes the database without clearing the field, so tasks posted afterwards still reach it.
     */
    public void release() {
        if (this.database != null) {
            this.database.closeDatabase();
        }
    }

    public String queryTitle(String url) {
        // Without a database the URL itself is returned in place of a title.
        return this.database != null ? this.database.queryTitle(url) : url;
    }

    /**
     * Must run before other calls have any effect; the field is set first so the export task
     * posted at the end finds a database.
     */
    public void init(Context context) {
        this.database = HistoryDatabase.getInstance();
        this.database.init(context);
        Logger.debug("HistoryManager", "init");
        syncNativeHistory();
    }

    /**
     * Results come from queryBySource and are delivered on the worker; if the database is null the
     * listener is never called, so callers should not wait on it.
     */
    public void queryVisitedHistory(final int maxCount, final QueryResultListener queryResultListener) {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "queryAddressVisitedHistoryAsync");
                if (HistoryManager.this.database != null) {
                    List<HistoryRecord> records = HistoryManager.this.database.queryBySource(maxCount);
                    if (queryResultListener != null) {
                        queryResultListener.notifyQueryResult(records);
                    }
                }
            }
        });
    }

    /**
     * Groups by URL by default, unlike the native export, which keeps every entry.
     */
    public void queryHistory(final int maxCount, final QueryResultListener queryResultListener) {
        queryHistoryFiltered(maxCount, queryResultListener, true);
    }

    public void queryHistoryFiltered(final int maxCount, final QueryResultListener queryResultListener, final boolean groupByUrl) {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "queryHistoryAsync");
                if (HistoryManager.this.database != null) {
                    List<HistoryRecord> records = HistoryManager.this.database.queryHistory(maxCount, groupByUrl);
                    if (queryResultListener != null) {
                        queryResultListener.notifyQueryResult(records);
                    }
                }
            }
        });
    }

    /**
     * Reads synchronously on the calling thread, so it blocks for the query; without a database it
     * returns an empty list.
     */
    public List<LogoItem2> getHistoryItems(int maxCount, boolean groupByUrl) {
        List<LogoItem2> arrayList = new ArrayList<>();
        if (this.database != null) {
            List<HistoryRecord> records = this.database.queryHistory(maxCount, groupByUrl);
            for (int index = 0; index < records.size(); index++) {
                LogoItem2 logoItem2 = new LogoItem2();
                HistoryRecord historyRecord = records.get(index);
                logoItem2.title = historyRecord.title;
                logoItem2.url = historyRecord.url;
                // Every item gets id -1.
                logoItem2.id = -1L;
                arrayList.add(logoItem2);
            }
        }
        return arrayList;
    }

    public void querySearchHistory(final int maxCount, final SearchQueryCallback searchQueryCallback) {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HistoryManager", "querySearchHistoryAsync");
                // Only this query catches exceptions: anything thrown by querySearch or the
                // callback is logged here instead of escaping the worker task.
                try {
                    if (HistoryManager.this.database != null) {
                        List<SearchRecord> records = HistoryManager.this.database.querySearch(maxCount);
                        if (searchQueryCallback != null) {
                            searchQueryCallback.notifyQueryResult(records);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Registration is posted rather than done at once, so a change notified before this task runs
     * will not reach the new listener.
     */
    public void addListener(final HistoryChangeListener historyChangeListener) {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                HistoryManager.this.listeners.add(historyChangeListener);
            }
        });
    }

    /**
     * Removal is deferred the same way, so the listener may still receive a notification after
     * this returns.
     */
    public void removeListener(final HistoryChangeListener historyChangeListener) {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                HistoryManager.this.listeners.remove(historyChangeListener);
            }
        });
    }
}
