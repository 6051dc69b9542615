package com.uc.business.search.view;

import app.search.suggest.data.SearchClickListener;
import thirdparty.sdk.support.query.QueryResultReceiver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.HotWordListener;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.business.search.adapter.HotSearchAdapter;

import java.util.List;

/**
 * Lists hot search words. While attached it is registered with SearchEngineManager, so each
 * hot-word update triggers a fresh query and redraws the list.
 */
public class HotSearchView extends LinearLayout implements HotWordListener, View.OnClickListener {

    private ListView listView;

    private HotSearchAdapter adapter;

    private SearchClickListener clickListener;

    private RelativeLayout historyBackground;

    public HotSearchView(Context context) {
        super(context);
    }

    /**
     * Inflation and view lookup happen here, not in the constructor. The listener must be stored
     * before setupAdapter hands it to the items. Each call inflates the layout again.
     */
    public void init(SearchClickListener clickListener) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_hot, this);
        this.clickListener = clickListener;
        findViews();
        setupAdapter();

    }

    /**
     * Call only after init, which creates the adapter and finds both views.
     */
    public void setNightMode(boolean isNight) {
        adapter.notifyDataSetChanged();
        if(isNight) {
            historyBackground.setBackgroundResource(R.color.night_black_26);
            listView.setBackgroundResource(R.color.night_black_26);
        } else {
            historyBackground.setBackgroundResource(R.color.white);
            listView.setBackgroundResource(R.color.white);
        }
    }

    private void setupAdapter() {
        adapter = new HotSearchAdapter(getContext());
        adapter.setItemListener(clickListener);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        // Query the current words first; updates are listened for while the view is attached.
        SearchEngineManager.getInstance().queryHotWords(new QueryResultListener());
    }

    /** The pager attaches the page again after dropping it, so the words are queried anew. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SearchEngineManager.getInstance().addHotWordListener(this);
        onHotWordsUpdated();
    }

    @Override
    protected void onDetachedFromWindow() {
        SearchEngineManager.getInstance().removeHotWordListener(this);
        super.onDetachedFromWindow();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.list);
        historyBackground = (RelativeLayout) findViewById(R.id.search_history_bg);
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {

        }
    }

    @Override
    public void onHotWordsUpdated() {
        SearchEngineManager.getInstance().queryHotWords(new QueryResultListener());
    }

    private class QueryResultListener implements QueryResultReceiver {
        @Override
        public void notifyQueryResult(final List<String> results) {
            // Results can arrive off the main thread, so the adapter is only changed from the UI
            // thread.
            ThreadManager.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(results);
                }
            });

        }
    }

}
