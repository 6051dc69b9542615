/*
 * Adapts search-history records to list rows. newView builds a HistorySearchItem and wires it to
 * the item listener. bindView fills a new or recycled row with a record through bind.
 */
package com.uc.business.search.adapter;

import app.search.suggest.data.SearchClickListener;
import app.search.history.model.SearchRecord;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.antsplayer.base.BaseAdapter2;
import com.uc.business.search.view.HistorySearchItem;

public class HistorySearchAdapter extends BaseAdapter2<SearchRecord> {

    private SearchClickListener itemListener;

    public HistorySearchAdapter(Context mContext) {
        super(mContext);
        this.mContext=mContext;
    }

    @Override
    public void bindView(View view, int position, SearchRecord item) {
        HistorySearchItem historySearchItem = (HistorySearchItem) view;
        historySearchItem.bind(item);
    }

    @Override
    public View newView(Context context, SearchRecord item, ViewGroup parent, int position) {
        HistorySearchItem historySearchItem = new HistorySearchItem(context);
        // The listener is handed over only when a row is created, so setItemListener must run
        // before the list creates rows; rows made earlier keep the listener they had.
        historySearchItem.setClickListener(itemListener);
        return historySearchItem;
    }

    public void setItemListener(SearchClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
