/*
 * A panel listing past searches, with a trash button that deletes all search history after the
 * user confirms. init must be called first: it inflates the layout, finds the views, creates the
 * adapter with the click listener, and starts a query. Results come back through
 * QueryResultListener on the main thread. It swaps the adapter data and switches the title and the
 * trash button between the empty and non-empty states.
 */
package com.uc.business.search.view;

import app.search.suggest.data.SearchClickListener;
import app.search.history.model.SearchQueryCallback;
import app.search.history.model.SearchRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.history.HistoryChangeListener;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.business.search.adapter.HistorySearchAdapter;

import java.util.List;

/**
 * Shows past searches with a trash button to clear them all, and reloads the list whenever history
 * changes while it is attached.
 */
public class HistorySearchView extends LinearLayout implements HistoryChangeListener, View.OnClickListener {

    private HistorySearchAdapter adapter;
    private SearchClickListener clickListener;
    private ListView listView;
    private View trashView;
    private TextView titleView;
    private RelativeLayout searchBackground;


    /**
     * Builds no child views; init supplies the layout and the click listener.
     */
    public HistorySearchView(Context context) {
        super(context);
    }

    private void setupAdapter() {
        adapter = new HistorySearchAdapter(getContext());
        // The listener is passed before any row exists, so every row the adapter creates reports
        // clicks to the listener given to init.
        adapter.setItemListener(clickListener);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);

        // This is the first query, and attaching to a window issues another; results may therefore
        // arrive more than once, and each one replaces the adapter data.
        HistoryManager.getInstance().querySearchHistory(
                2000,
                new QueryResultListener()
        );
    }

    /**
     * Listens for history changes only while attached, after init has made the adapter that a
     * change updates; a change missed while detached is caught up by querying again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HistoryManager.getInstance().addListener(this);
        onHistoryChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering first means changes made while detached start no queries; results from a
        // query already running can still arrive and update the adapter.
        HistoryManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    private void findViews() {
        listView = findViewById(R.id.list);
        trashView = findViewById(R.id.trash);
        titleView = findViewById(R.id.title);
        trashView.setOnClickListener(this);
        searchBackground=findViewById(R.id.search_history_bg);
    }

    private void showClearDialog() {
        // Both buttons dismiss the dialog; only OK deletes, and the list is not cleared here
        // directly, so it changes only when a later query returns.
        final CommonDialog dialog = new CommonDialog(getContext(),
                getContext().getString(R.string.tips),
                getContext().getString(R.string.history_clean_searched));
        dialog.setCancelButton(getContext().getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setOkButton(getContext().getString(R.string.ok),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        HistoryManager.getInstance().deleteAllSearchHistory();
                    }
                });

        dialog.show();
    }

    @Override
    public void onHistoryChanged() {
        //更新adapter
        HistoryManager.getInstance().querySearchHistory(
                2000,
                new QueryResultListener()
        );
    }


    public void init(SearchClickListener clickListener) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_history, this);
        this.clickListener = clickListener;

        findViews();
        setupAdapter();
    }


    public void applyNightMode(boolean isNightMode) {
        // Requires init to have run, since the adapter and views used here are created there;
        // notifying the adapter prompts the list to redraw its rows, and each row reads the
        // night-mode setting when bound.
        adapter.notifyDataSetChanged();
        if (isNightMode) {
            trashView.setAlpha(NightModeManager.dimAlpha);
            searchBackground.setBackgroundResource(R.color.night_black_26);
            listView.setBackgroundResource(R.color.night_black_26);
        } else {
            trashView.setAlpha(NightModeManager.fullAlpha);
            searchBackground.setBackgroundResource(R.color.white);
            listView.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are ignored, so a quick burst opens only one dialog.
        if (ClickGuard.isFastClick())
            return;
        final int viewId = view.getId();
        if (viewId == R.id.trash) {
            showClearDialog();
            return;
        }
    }


    /**
     * Each query gets a new instance; results are applied in the order they arrive, so the last
     * one to arrive wins.
     */
    private class QueryResultListener implements SearchQueryCallback {

        @Override
        public void notifyQueryResult(final List<SearchRecord> list) {
            ThreadManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateData(list);
                    // The empty state hides the trash button, since there is nothing to clear, and
                    // shows the no-records title.
                    if (adapter.getCount() == 0) {
                        trashView.setVisibility(View.GONE);
                        titleView.setText(getResources()
                                .getString(R.string.no_history_search_record));
                    } else {
                        trashView.setVisibility(View.VISIBLE);
                        titleView.setText(getResources()
                                .getString(R.string.history_search_record));
                    }
                }
            });
        }
    }
}
