/*
 * Adapts hot-search keyword strings to list rows: it creates HotSearchItem views that carry the
 * item listener and binds each keyword into them.
 */
package com.uc.business.search.adapter;

import app.search.suggest.data.SearchClickListener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.antsplayer.base.BaseAdapter2;
import com.uc.business.search.view.HotSearchItem;

public class HotSearchAdapter extends BaseAdapter2<String> {

    private SearchClickListener itemListener;

    public HotSearchAdapter(Context mContext) {
        super(mContext);
        this.mContext=mContext;
    }

    @Override
    public void bindView(View view, int position, String item) {
        HotSearchItem hotSearchItem = (HotSearchItem) view;
        hotSearchItem.bind(item);
    }

    @Override
    public View newView(Context context, String item, ViewGroup parent, int position) {
        HotSearchItem hotSearchItem = new HotSearchItem(context);
        // The listener is set only at creation, so call setItemListener before rows exist;
        // recycled rows are never given a newer one.
        hotSearchItem.setClickListener(itemListener);
        return hotSearchItem;
    }

    public void setItemListener(SearchClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
