/*
 * List of logo items whose source is chosen by setDataMode. Mode 1 reads browsing history and mode
 * 2 reads bookmarks. Any other mode loads the recommend list when category is null, or that
 * category's list otherwise. These network-backed modes show data cached in DataCache first when
 * present and otherwise request it, and a cached recommend list is also refreshed from the
 * network. Each successful load replaces logos, passes it to the adapter, notifies the complete
 * listener and makes the view visible.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.base.BaseAdapter2;
import com.uc.antsplayer.config.AppVersion;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.net.HttpClient;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.DataCache;
import com.uc.antsplayer.utils.Logger;

import java.util.List;

import org.json.JSONObject;

public class RecommendView extends ListView {
    private LogoCompleteListener loadListener;
    /**
     * Current data, replaced on each load and cleared on refresh, mode switch or failure.
     */
    private List<LogoItem2> logos;
    private BaseAdapter2<LogoItem2> adapter;
    private DataCache cache;
    private static String TAG = "RecommendView";
    public LogoCategory category;
    /**
     * 1 for history, 2 for bookmarks, anything else for network data.
     */
    private int mode;

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVerticalScrollBarEnabled(false);
        setDivider(getResources().getDrawable(R.color.black12));
        setDividerHeight(1);
    }

    private void loadCachedData(final String key) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logos = LogoCache.loadCategoryCache(key);
                // Run through the UI thread so the adapter is only touched there.
                if (logos != null && adapter != null) {
                	//显示
                    adapter.updateData(logos);
                }
                if (loadListener != null) {
                    loadListener.complete();
                }
                setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean getBookmarkData() {
        // Returns true when there is nothing to show, including when the query gives null or no
        // adapter exists yet.
        logos = BookmarkManager.getInstance().queryBookmarkToLogoInfo();
        if (logos != null && adapter != null) {
            adapter.updateData(logos);
            return logos.size() <= 0;
        } else {
            return true;
        }
    }


    private void getCacheRecommendData() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logos = LogoCache.loadRecommendCache();
                if (logos != null && adapter != null) {
                    adapter.updateData(logos);
                }
                if (loadListener != null) {
                    loadListener.complete();
                }
                setVisibility(View.VISIBLE);
            }
        });
        // The cached list is shown and a refreshing request is started right away.
        requestData(true);
    }

    private boolean getData() {
        if (mode == 1) {
            return getHistoryData();
        } else if (mode == 2) {
            return getBookmarkData();
        } else {
            try {
                // If the cache cannot be opened, data is requested from the network directly.
                cache = DataCache.get(ForEverApp.getAppContext());
            } catch (Throwable e) {
                cache = null;
                requestData(false);
                return false;
            }
            if (category == null) {	//推荐模式
                if(cache.read("RecommendListJSONArray") != null){
                    getCacheRecommendData();
                }else{
                    requestData(false);
                }
            } else {			//分类模式
                // Cache key for a category, e.g. category 7 gives "c7".
                String key = "c" + Long.toString(category.categoryId);
                if (cache.read(key) != null) {
                    loadCachedData(key);
                } else {
                    requestData(false);
                }
                // Network-backed modes return false, as their data arrives later.
                return false;
            }
        }
        return false;
    }

    private boolean getHistoryData() {
        boolean empty = true;
        HistoryManager historyManager = HistoryManager.getInstance();
        // At most 100 history entries are loaded.
        logos = historyManager.getHistoryItems(100, true);
        if (logos != null && adapter != null) {
            adapter.updateData(logos);
            empty = logos.size() <= 0;
        }
        return empty;
    }

    public void requestData(final boolean refresh) {
        final String version = AppVersion.getVersionName();
        // The app version is sent with the request and also passed to the parsers.
        StringBuilder uri = new StringBuilder("http://api.navsite.example/website/listdata?cv=" + version);
        if (category != null) {//拼接出分类数据接口
            uri.append("&id=");
            uri.append(category.categoryId);
            Logger.info(TAG, "分类 id ----- " + uri.toString());
        } else {
            uri = new StringBuilder("http://api.navsite.example/website/recommendList?cv=" + version);
            Logger.info(TAG, "推荐 ----- " + uri.toString());
        }

        HttpClient.addRequest(new JsonObjectRequest(uri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // On a refresh the old list is emptied before the parsed list replaces it.
                    if (refresh && logos != null) {
                        logos.clear();
                    }

                    if (category != null) {		//分类
                        logos = LogoCache.parseCategoryItems(jsonObject.toString(), version, category.categoryId);

                    } else {					//推荐
                        logos = LogoCache.parseRecommendList(jsonObject.toString(), version);
                    }
                    if (logos != null && adapter != null) {//显示logo
                        adapter.updateData(logos);
                    }
                    if (loadListener != null) {
                        loadListener.complete();
                    }
                    setVisibility(VISIBLE);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure clears the current list only when a complete listener is set; without
                // one the old data stays.
                if (loadListener != null) {
                    loadListener.onLoadFailed();
                    if (logos != null && adapter != null) {
                        logos.clear();
                        adapter.updateData(logos);
                    }
                }
            }
        }), "rec request");
    }

    /**
     * Creates the adapter on the first call. For history and bookmarks the old list is cleared
     * first, so stale rows disappear before the new query. Returns the empty flag from history or
     * bookmark loading and false for the other modes.
     */
    public boolean setDataMode(int mode) {
        this.mode = mode;
        if (adapter == null) {
            adapter = new LogoAdapter(getContext());
            setAdapter(adapter);
        }
        if (mode != 1 && mode != 2) {
            return getData();
        } else {//历史和收藏
            if (logos != null) {
                logos.clear();
                adapter.updateData(logos);
            }
            return getData();
        }
    }

    public void setCompleteListener(LogoCompleteListener listener) {
        this.loadListener = listener;
    }

}
