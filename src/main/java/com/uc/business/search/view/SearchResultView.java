/*
 * Shows suggestions for a typed keyword in two parts: local text suggestions in an
 * AutoLinefeedView used as the list header, and remote RecommendData rows in the ListView below
 * it. search drops any tasks not yet run and posts a new LocalSearchTask on the worker handler and
 * a RemoteSearchTask on the background handler, each 200 ms later, so typing quickly only runs the
 * search for the last word. Each callback posts its result to the UI handler, where it is parsed
 * and shown. The keyword field is shared by all these steps: it is read when a result is shown, so
 * results that arrive after clearResults show as empty lists.
 */
package com.uc.business.search.view;

import app.search.suggest.data.ItemActionListener;
import app.search.suggest.api.LocalSearchTask;
import app.search.suggest.api.RemoteSearchTask;
import app.search.suggest.api.SearchResultCallback;
import app.search.suggest.data.recommend.RecommendData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.BackPressListener;
import com.uc.antsplayer.history.HistoryItemListener;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.view.HideIMListView;
import com.uc.business.search.adapter.RecommendAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultView extends RelativeLayout {
    private LayoutInflater inflater;

    private HistoryItemListener historyListener;

    private ItemActionListener actionListener;

    private RecommendAdapter resultAdapter;

    private AutoLinefeedView linefeedView;

    private ListView resultList;
    private String keyword;

    private Runnable localSearchTask;
    private  Runnable remoteSearchTask;

    private AutoLinefeedView.ItemClickListener itemClickListener;

    /**
     * The search task runs on the worker handler, so the result is posted to the UI handler before
     * any view is touched.
     */
    private SearchResultCallback localResultCallback = new SearchResultCallback() {
        @Override
        public void onResult(final String result) {
            ThreadManager.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // keyword is read when the result is shown, so a clearResults or an empty
                    // search after the request turns the late result into an empty list.
                    if (TextUtils.isEmpty(result) || (TextUtils.isEmpty(keyword))) {
                        showLocalList(null);
                        return;
                    }
                    parseLocalResult(result);
                }
            });
        }
    };

    /**
     * Same handling as the local callback, for the JSON result of the background remote task.
     */
    private SearchResultCallback remoteResultCallback = new SearchResultCallback() {
        @Override
        public void onResult(final String result) {
            ThreadManager.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(result) || (TextUtils.isEmpty(keyword))) {
                        showRemoteList(null);
                        return;
                    }
                    parseRemoteResult(result);
                }
            });
        }
    };


    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initViews();
        initAdapter();
    }

    // The first quoted array holds the query, the array after ",[" the suggestions
    private void parseLocalResult(String result) {

        Logger.debug("SearchResultView", "Result1 = " + result);

        List localResults = new ArrayList<String>();

        int firstLeftParenthesis = result.indexOf("[\"");

        int firstright = result.indexOf(",[");

        // The length check keeps the substring end at or after its start; input such as [",[ would
        // otherwise throw StringIndexOutOfBoundsException.
        if ((firstLeftParenthesis >= 0) && (firstright >= 0) && (firstright - 1 >= firstLeftParenthesis + 2)) {

            String searchStr = result.substring(firstLeftParenthesis + 2, firstright - 1);

            Logger.debug("SearchResultView", "searchStr = " + searchStr);
            Logger.debug("SearchResultView", "mKey = " + keyword);

            // The first entry is built from keyword, not from searchStr, which is only logged. For
            // the result ["ab",["abc","abd"]], firstLeftParenthesis is 0 and firstright is 5, so
            // searchStr is "ab".
            localResults.add(String.format("%s\"%s\"", getContext().getResources().getString(R.string.search), keyword));
        }
        int secondLeftParenthesis = result.indexOf(",[\"");
        int secondright = result.indexOf("\"]]");

        // In the same example secondLeftParenthesis is 5 and secondright is 17, so the substring
        // is abc","abd, and splitting it on "," gives abc and abd. Without a second array, only
        // the search entry is shown.
        if ((secondLeftParenthesis >= 0) && (secondright >= 0) && (secondright >= secondLeftParenthesis + 3)) {
            String recommendResult = result.substring(secondLeftParenthesis + 3, secondright);
            String[] recomArr = recommendResult.split("\",\"");
            Logger.debug("SearchResultView", recomArr.toString());
            Logger.debug("SearchResultView", recomArr.length + "");
            if (recomArr.length != 0) {
                for (int i = 0; i < recomArr.length; i++) {
                    localResults.add(recomArr[i]);
                }
            }
        }

        showLocalList(localResults);
        setVisibility(VISIBLE);

    }

    /**
     * Expects a JSON array of objects with title and url; each title is stored in iconUrl and each
     * url in link.
     */
    private void parseRemoteResult(String result) {

        Logger.debug("SearchResultView", "Result2 = " + result);

        List recommendList = new ArrayList<RecommendData>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; (i < array.length()); i++) {
                JSONObject objInstance = array.getJSONObject(i);
                String title = objInstance.getString("title");
                String url = objInstance.getString("url");

                RecommendData aData = new RecommendData();
                aData.iconUrl = title;
                aData.link = url;
                recommendList.add(aData);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        showRemoteList(recommendList);
        setVisibility(VISIBLE);
    }

    private void initAdapter() {
        // Runs after initViews, because resultList has to exist before the adapter is set.
        resultAdapter = new RecommendAdapter(getContext());
        resultList.setAdapter(resultAdapter);
    }

    private void showLocalList(List<String> list) {
        // A null list becomes an empty one, so passing null clears the shown suggestions.
        if (list == null) {
            list = new ArrayList<>();
        }
        linefeedView.setItems(list);
    }

    private void showRemoteList(List<RecommendData> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // The current keyword goes to the adapter with each new data set, including the empty one
        // used for clearing.
        resultAdapter.setKeyword(keyword);
        resultAdapter.updateData(list);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        inflater.inflate(R.layout.view_search_result, this);
        // The header is inflated with no parent, which the lint suppression allows, and is added
        // to the list, so the local suggestions scroll with the remote rows.
        View header = inflater.inflate(R.layout.view_search_result_part1, null);

        linefeedView = (AutoLinefeedView) header.findViewById(R.id.view_result_part1);
        resultList = (ListView) findViewById(R.id.lv_result_part2);

        resultList.addHeaderView(header);

        setNightMode(ConfigManager.getInstance().isNightMode());
    }

    public void clearResults() {
        // keyword is cleared first, so callbacks already posted show empty lists. removeCallbacks
        // drops only tasks that have not started yet.
        keyword = null;
        if ((localSearchTask != null)) {
            ThreadManager.getWorkerHandler().removeCallbacks(localSearchTask);
        }
        if (remoteSearchTask != null) {
            ThreadManager.getBackgroundHandler().removeCallbacks(remoteSearchTask);
        }
        showLocalList(null);
        showRemoteList(null);
    }

    public void search(String word, boolean clear) {
        // An empty word still replaces keyword before returning, so pending results show as empty
        // lists, even though no task is cancelled.
        keyword = word;

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // Longer words are cut to 2048 characters before they reach either task.
        if (keyword.length() > 2048) {
            keyword = keyword.substring(0, 2048);
        }

        if (localSearchTask != null) {
            ThreadManager.getWorkerHandler().removeCallbacks(localSearchTask);
        }

        // With clear set, the local list is emptied and no local task is posted, but the remote
        // search still runs.
        if (clear) {
            showLocalList(null);
        } else {
            localSearchTask = new LocalSearchTask(keyword, localResultCallback);
            ThreadManager.getWorkerHandler().postDelayed(localSearchTask, 200);
        }

        if (remoteSearchTask != null) {
            ThreadManager.getBackgroundHandler().removeCallbacks(remoteSearchTask);
        }

        remoteSearchTask = new RemoteSearchTask(keyword, remoteResultCallback);
        // Any earlier remote task still pending was removed above, so within 200 ms only the
        // newest word is searched.
        ThreadManager.getBackgroundHandler().postDelayed(remoteSearchTask, 200);
    }

    public void setListeners(HistoryItemListener historyListener, ItemActionListener actionListener) {
        this.historyListener = historyListener;
        this.actionListener = actionListener;
        // Both listeners are forwarded to the adapter, which uses them for the remote rows.
        resultAdapter.setListeners(historyListener, actionListener);
    }

    public void setNightMode(Boolean isNightMode) {
        // Recolors only the children linefeedView holds now; it does not affect items set later.
        if (isNightMode) {
            for (int i = 0; i < linefeedView.getChildCount(); i++) {
                linefeedView.getChildAt(i).setBackgroundResource(R.color.night_black_26);
            }
        } else {
            for (int i = 0; i < linefeedView.getChildCount(); i++) {
                linefeedView.getChildAt(i).setBackgroundResource(R.drawable.corner_press);
            }
        }
    }

    public void setHideImListener(BackPressListener hideImListener) {
        // Has no effect unless the layout's list is a HideIMListView.
        if (resultList instanceof HideIMListView) {
            ((HideIMListView) resultList).setHideImListener(hideImListener);
        }
    }

    public void setItemClickListener(AutoLinefeedView.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Kept and also handed to linefeedView, which reports clicks on the local suggestions.
        linefeedView.setItemClickListener(itemClickListener);
    }
}
