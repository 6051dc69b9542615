/*
 * Shows the task manager's downloads as a list and turns taps into task actions. loadDownloadItems
 * registers this view as the DownloadTaskManager's TaskCallback and asks for a load; each callback
 * then posts its change to the main looper, where items and the adapter are updated. The inner
 * adapter builds rows from items and reads editMode and checkedIds to show and tick check boxes. A
 * delegate, when set, is told about list changes, edit-state changes and requests to enter edit
 * mode. Detaching from the window unregisters the callback.
 */
package com.uc.antsplayer.download.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.download_refactor.DownloadItemInfo;
import com.uc.antsplayer.download_refactor.DownloadTaskManager;
import com.uc.antsplayer.download_refactor.listener.TaskCallback;
import com.uc.antsplayer.download_refactor.ui.DownloadUIDelegate;
import com.uc.antsplayer.utils.BitmapFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The download list: one row per task with its name, state and progress. A tap pauses a running
 * task, resumes a paused or failed one and opens a finished file; a long press starts edit mode.
 */
public class DownloadView extends ListView implements TaskCallback, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Rows in display order, indexed by the position that clicks report; onTaskAdded inserts at
     * index 0, so the most recently added task is at the top.
     */
    private final List<DownloadItemInfo> items = new ArrayList<>();
    /**
     * Checks are kept by task id rather than position, so they stay on the right task when rows
     * shift; onTasksRemoved drops ids for removed tasks.
     */
    private final Set<Long> checkedIds = new HashSet<>();
    /**
     * Bound to the main looper whatever thread builds the view, so posted callbacks always run
     * where the ListView may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ItemAdapter adapter = new ItemAdapter();
    /**
     * May stay null; every use checks for it, and without it a long press does nothing.
     */
    private DownloadUIDelegate delegate;
    /**
     * While true, taps toggle checks instead of acting on the task, and rows show their check
     * boxes.
     */
    private boolean editMode;

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    /**
     * Remove-then-add lets this be called again without stacking registrations; the rows arrive
     * later through onTasksLoaded, so items keeps its old contents until then.
     */
    public void loadDownloadItems() {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        manager.removeListener(this);
        manager.addListener(this);
        manager.loadTasksAsync();
    }

    public void setDownloadUIDelegate(DownloadUIDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only redraws; checkedIds is left as is, so leaving edit mode does not clear earlier checks
     * unless setAllChecked(false) is called.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.notifyDataSetChanged();
    }

    /**
     * Clearing first makes the result exact: true checks every task shown now, false checks none;
     * tasks added afterwards start unchecked.
     */
    public void setAllChecked(boolean checked) {
        checkedIds.clear();
        if (checked) {
            for (DownloadItemInfo item : items) {
                checkedIds.add(item.mId);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares sizes only, e.g. 3 rows with 3 checked ids gives true; an empty list always gives
     * false.
     */
    public boolean isAllChecked() {
        return !items.isEmpty() && checkedIds.size() == items.size();
    }

    public int getCheckItemCount() {
        return checkedIds.size();
    }

    public boolean hasDownloadItems() {
        return !items.isEmpty();
    }

    /**
     * Removes the checked tasks, and their files too when deleteFiles is set; the rows go when the
     * engine reports the removal.
     */
    public void deleteCheckedItems(boolean deleteFiles) {
        // With nothing checked the manager is not called at all.
        if (checkedIds.isEmpty()) {
            return;
        }
        // Copies the boxed ids into the primitive array the manager takes; checks clear at once,
        // while the rows stay until onTasksRemoved arrives.
        long[] ids = new long[checkedIds.size()];
        int i = 0;
        for (Long id : checkedIds) {
            ids[i++] = id;
        }
        checkedIds.clear();
        DownloadTaskManager.getInstance().removeTasksAsync(ids, deleteFiles);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before the super call keeps later engine callbacks from posting into a
        // detached view.
        DownloadTaskManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Linear scan by id; null means the task is not shown, e.g. a callback for a task not yet
     * loaded, and every caller checks for it.
     */
    private DownloadItemInfo find(long id) {
        for (DownloadItemInfo item : items) {
            if (item.mId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * For changes to which rows exist; per-row updates only notify the adapter, so the delegate
     * hears about adds, removals and loads but not progress.
     */
    private void listChanged() {
        adapter.notifyDataSetChanged();
        if (delegate != null) {
            delegate.onDownloadListChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        DownloadItemInfo item = items.get(position);
        if (editMode) {
            // remove returns false when the id was absent, so one call toggles: a checked row
            // becomes unchecked and an unchecked one becomes checked.
            if (!checkedIds.remove(item.mId)) {
                checkedIds.add(item.mId);
            }
            adapter.notifyDataSetChanged();
            if (delegate != null) {
                delegate.updateEditState();
            }
            return;
        }
        // Statuses 1 and 2 (labelled pending and running in statusText) are stopped, 8 (done)
        // opens the file, and every other status, paused or failed, is resumed.
        switch (item.mStatus) {
            case 1:
            case 2:
                DownloadTaskManager.getInstance().stopTaskAsync(item.mId);
                break;
            case 8:
                openFile(item);
                break;
            default:
                DownloadTaskManager.getInstance().resumeTaskAsync(item.mId);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Checks the pressed row before asking the delegate to switch modes, so edit mode opens
        // with that row already ticked; returning true consumes the long press.
        if (!editMode && delegate != null) {
            checkedIds.add(items.get(position).mId);
            delegate.enterEditMode();
            return true;
        }
        return false;
    }

    private void openFile(DownloadItemInfo item) {
        File file = new File(item.mFilePath);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        if (type == null) {
            type = item.mMediaType != null ? item.mMediaType : "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(BitmapFileUtil.getFileUri(file), type);
        // The read grant lets the chosen viewer open the uri, and FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the type the tap has no visible effect beyond the logged trace.
            e.printStackTrace();
        }
    }

    // TaskCallback: the engine calls back on its own thread, the list changes on the main thread.

    @Override
    public void onTaskAdded(final boolean success, long id, final DownloadItemInfo item) {
        // A failed addition produces no row.
        if (!success) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                items.add(0, item);
                listChanged();
            }
        });
    }

    @Override
    public void onTasksRemoved(boolean success, final long[] ids) {
        // Each reported id leaves both the rows and the checks; an id with no row is skipped by
        // the null check but still cleared from checkedIds.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (long id : ids) {
                    DownloadItemInfo item = find(id);
                    if (item != null) {
                        items.remove(item);
                    }
                    checkedIds.remove(id);
                }
                listChanged();
            }
        });
    }

    @Override
    public void onStatusChanged(final long id, final int status, final int reason) {
        // Updates the row's item in place; only the adapter is notified because the row count is
        // unchanged. On status 8 the finish time is stamped with the local clock at the moment the
        // callback runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadItemInfo item = find(id);
                if (item != null) {
                    item.mStatus = status;
                    item.mReason = reason;
                    if (status == 8) {
                        item.mFinishDate = System.currentTimeMillis();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onTasksLoaded(final ArrayList<DownloadItemInfo> loaded) {
        // Replaces every row; checkedIds is not touched here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(loaded);
                listChanged();
            }
        });
    }

    @Override
    public void onProgressUpdated(final long id, final long currentBytes, final long totalBytes, long speed) {
        // Copies the byte counts into the shown item; getView recomputes the row's percentage from
        // them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadItemInfo item = find(id);
                if (item != null) {
                    item.mCurrentBytes = currentBytes;
                    item.mTotalBytes = totalBytes;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onTaskEvent(long id, int event) {
    }

    @Override
    public void onRetryStarted() {
    }

    /**
     * Maps a task to its label resource; for status 4 the reason chooses it: 13 gives
     * wait-for-Wi-Fi, 12 wait-for-network, any other paused. Any status outside 1, 2, 4 and 8
     * reads as failed.
     */
    private int statusText(DownloadItemInfo item) {
        switch (item.mStatus) {
            case 1:
                return R.string.download_status_pending;
            case 2:
                return R.string.download_status_running;
            case 4:
                return item.mReason == 13 ? R.string.download_status_wait_wifi
                        : item.mReason == 12 ? R.string.download_status_wait_network : R.string.download_status_paused;
            case 8:
                return R.string.download_status_done;
            default:
                return R.string.download_status_failed;
        }
    }

    /**
     * Reads straight from items and checkedIds, so any change to either must be followed by
     * notifyDataSetChanged; getItemId is the task id.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).mId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still shows the previous task, so every field below is set on each
            // call.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_download, parent, false);
            DownloadItemInfo item = items.get(position);
            ((TextView) row.findViewById(R.id.tv_download_name)).setText(
                    item.mFilePath == null ? item.mUrl : new File(item.mFilePath).getName());
            ((TextView) row.findViewById(R.id.tv_download_status)).setText(statusText(item));
            // With a known total the text reads current/total; an unknown total (-1 or 0) shows
            // the current size alone.
            String size = Formatter.formatFileSize(getContext(), item.mCurrentBytes);
            if (item.mTotalBytes > 0) {
                size += "/" + Formatter.formatFileSize(getContext(), item.mTotalBytes);
            }
            ((TextView) row.findViewById(R.id.tv_download_size)).setText(size);
            ProgressBar progress = (ProgressBar) row.findViewById(R.id.pb_download);
            progress.setVisibility(item.mStatus == 8 ? View.GONE : View.VISIBLE);
            // Multiplies as long before the int cast, so large files don't overflow: 3,000,000 of
            // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. No known total gives 0.
            progress.setProgress(item.mTotalBytes > 0 ? (int) (item.mCurrentBytes * 100 / item.mTotalBytes) : 0);
            CheckBox check = (CheckBox) row.findViewById(R.id.cb_download);
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Set on every bind so a recycled row never keeps another task's tick.
            check.setChecked(checkedIds.contains(item.mId));
            return row;
        }
    }
}
