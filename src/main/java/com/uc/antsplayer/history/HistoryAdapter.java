/*
 * Supplies history records to a sticky-header list view. Each row is a reused HistoryItem view
 * bound to its record, and each header shows the first ten characters of the record's timestamp.
 * Selection lives in each record's selected flag, which the bulk methods read and write, so checks
 * survive view reuse.
 */
package com.uc.antsplayer.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.EditModeListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of history records, with one sticky header per day of the record's ts ("yyyy-MM-dd ...").
 */
public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final EditModeListener dataSource;
    private HistoryItemListener itemListener;
    /**
     * Never null, because setRecords swaps in an empty list for null.
     */
    private List<HistoryRecord> records = new ArrayList<HistoryRecord>();

    public HistoryAdapter(Context context, EditModeListener dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    public void setItemListener(HistoryItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here. Unlike
     * updateData, it does not notify the view.
     */
    public void setRecords(List<HistoryRecord> list) {
        records = list != null ? list : new ArrayList<HistoryRecord>();
    }

    public void updateData(List<HistoryRecord> list) {
        setRecords(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list held by the adapter.
     */
    public List<HistoryRecord> getData() {
        return records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public HistoryRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return records.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a HistoryItem is reused; any other recycled view is replaced with a new one.
        HistoryItem item = convertView instanceof HistoryItem ? (HistoryItem) convertView : new HistoryItem(context);
        item.bind(records.get(position));
        item.setListeners(itemListener, dataSource);
        return item;
    }

    /** The day part of the record's local-time stamp. */
    private static String dayOf(HistoryRecord record) {
        String ts = record.timestamp;
        if (ts == null) {
            return "";
        }
        // A timestamp of ten characters or fewer is used whole, and a null one gives "".
        return ts.length() > 10 ? ts.substring(0, 10) : ts;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(context, R.layout.history_list_header, null);
        header.setText(dayOf(records.get(position)));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose first ten characters match share a header id, so consecutive records of one
        // day share one header. A null timestamp gives "", whose hash is 0.
        return dayOf(records.get(position)).hashCode();
    }

    /** A tap on a row: opens its url, or toggles its check box in select mode. */
    public void toggleItem(View row) {
        if (row instanceof HistoryItem) {
            ((HistoryItem) row).onClick();
        }
    }

    public void onItemLongPress(View row, int position) {
        // Positions outside the list, and rows that are not HistoryItem views, are ignored.
        if (row instanceof HistoryItem && position >= 0 && position < records.size()) {
            ((HistoryItem) row).showContextMenu((HistoryItem) row, records.get(position));
        }
    }

    public boolean hasSelection() {
        for (HistoryRecord record : records) {
            if (record.selected) {
                return true;
            }
        }
        return false;
    }

    public boolean isCheckedAll() {
        // An empty list counts as not all checked, so select-all stays clear when there are no
        // records.
        if (records.isEmpty()) {
            return false;
        }
        for (HistoryRecord record : records) {
            if (!record.selected) {
                return false;
            }
        }
        return true;
    }

    public void setAllChecked(boolean checked) {
        for (HistoryRecord record : records) {
            record.selected = checked;
        }
        // Notifies the view so the visible check boxes redraw from the new flags.
        notifyDataSetChanged();
    }
}
