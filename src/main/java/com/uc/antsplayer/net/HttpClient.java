package com.uc.antsplayer.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.utils.Logger;

import org.json.JSONObject;

/**
 * One Volley request queue for the app's small JSON/text requests (Volley's HurlStack, i.e.
 * HttpURLConnection). Callbacks arrive on the main thread. The tag names the request in the log
 * and on the queue.
 */
public final class HttpClient {

    private static final String TAG = "HttpClient";

    private static RequestQueue queue;

    private HttpClient() {
    }

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(ForEverApp.getAppContext());
        }
        return queue;
    }

    public static void addRequest(Request<?> request, String tag) {
        request.setTag(tag);
        getQueue().add(request);
    }

    /**
     * GET url; the body goes to callback.onSuccess, a failure to callback.onError.
     */
    public static void getString(String url, String tag, final HttpCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        addRequest(request, tag);
    }

    /**
     * POSTs body as JSON; the JSON reply goes to listener. A failure is only logged.
     */
    public static void postJson(String url, final String tag, JSONObject body, Response.Listener<JSONObject> listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, tag + " failed: " + error);
                    }
                });
        addRequest(request, tag);
    }
}
