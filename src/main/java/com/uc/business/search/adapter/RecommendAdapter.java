/*
 * Adapts recommendation entries to RecommendItem rows. The adapter holds the listeners and the
 * current keyword and pushes them into a row on every bind, before the row's data. This way a
 * recycled row picks up the latest keyword and starts its text loads with it.
 */
package com.uc.business.search.adapter;

import app.search.suggest.data.ItemActionListener;
import app.search.suggest.data.recommend.RecommendData;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.antsplayer.base.BaseAdapter2;
import com.uc.antsplayer.history.HistoryItemListener;

public class RecommendAdapter extends BaseAdapter2<RecommendData> {

    private HistoryItemListener historyListener;
    private ItemActionListener actionListener;
    //当前adapter,当前的关键字
    private String keyword;

    public RecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, int position, RecommendData item) {
        RecommendItem recommendItem = (RecommendItem) view;
        // This must come before bind, because bind starts its loads only when the row's keyword is
        // non-null, and its callbacks compare results against this keyword.
        recommendItem.setDependencies(historyListener, actionListener, keyword);
        recommendItem.bind(item);
    }

    @Override
    public View newView(Context context, RecommendData item, ViewGroup parent, int position) {
        return new RecommendItem(context);
    }

    public void setListeners(
            HistoryItemListener historyListener, ItemActionListener actionListener
    ) {
        this.historyListener = historyListener;
        this.actionListener = actionListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
