/*
 * Shows a grid of logo categories, filled first from a local cache and then from a server JSON
 * request. getCacheData posts a UI-thread task that loads the cache, and it starts
 * loadCategories(true) at once. A successful response is parsed into the shared categories field
 * and pushed to the same adapter. The listener set by setCompleteListener is told when data
 * arrives or when loading fails. The grid only becomes visible when that listener is set.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.uc.antsplayer.R;
import com.uc.antsplayer.config.AppVersion;
import com.uc.antsplayer.net.HttpClient;
import com.uc.antsplayer.manager.ThreadManager;

import java.util.List;

import org.json.JSONObject;

public class ClassifyView extends GridView {
    private LogoCompleteListener listener;

    private List<LogoCategory> categories;
    private LogoAdapterBase adapter;

    public ClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSelector(R.drawable.empty_selector);

        // Spacing is in pixels, so cells sit one pixel apart and the background shows through as
        // grid lines.
        setVerticalSpacing(1);
        setHorizontalSpacing(1);

        adapter = new LogoAdapterBase();
        setAdapter(adapter);
    }

    // Shows the cached categories first, then refreshes them from the server.
    public void getCacheData() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so the adapter is updated on the thread that owns
                // the view. A null cache leaves the adapter unchanged.
                categories = LogoCache.loadClassifyCache();
                if (categories != null && adapter != null) {
                    adapter.updateData(categories);
                }
                if (listener != null) {
                    listener.complete();
                    // Visibility depends on the listener: with no listener set, the grid keeps
                    // whatever visibility it already had.
                    setVisibility(VISIBLE);
                }
            }
        });

        loadCategories(true);
    }

    public void loadCategories(final boolean refresh) {
        // The same version string goes into the cv query parameter and into parseClassifyList, so
        // the parsed result matches the version that was requested.
        final String version = AppVersion.getVersion();

        String url = "http://api.catalog.example/website/categoryList?cv=" + version;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // With refresh true, the old list object is emptied before the field is pointed at
                // the newly parsed list.
                if (refresh && categories != null) {
                    categories.clear();
                }
                categories = LogoCache.parseClassifyList(response.toString(), version);

                if (categories != null && adapter != null) {
                    adapter.updateData(categories);
                }
                if (listener != null) {
                    listener.complete();
                    setVisibility(VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is emptied and the grid is redrawn empty, but only when a
                // listener is set. Without a listener, the previous data stays on screen.
                if (listener != null) {
                    listener.onLoadFailed();
                    if (categories != null && adapter != null) {
                        categories.clear();
                        adapter.updateData(categories);
                    }
                }
            }
        });
        HttpClient.addRequest(jsonRequest, "classify request");
    }

    public void setCompleteListener(LogoCompleteListener listener) {
        this.listener = listener;
    }

}
