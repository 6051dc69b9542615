package com.uc.antsplayer.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List of items: subclasses create a row in newView and fill it in bindView.
 * Rows are reused, so bindView must set everything a row shows.
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData = new ArrayList<>();

    public BaseAdapter2(Context context) {
        this.mContext = context;
    }

    /**
     * Shows this list (kept, not copied; null shows nothing) and redraws.
     */
    public void updateData(List<T> data) {
        mData = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = newView(mContext != null ? mContext : parent.getContext(), item, parent, position);
        }
        bindView(view, position, item);
        return view;
    }

    public abstract View newView(Context context, T item, ViewGroup parent, int position);

    public abstract void bindView(View view, int position, T item);
}
