package com.uc.antsplayer.net;

import com.android.volley.VolleyError;

/**
 * Result of HttpClient.getString: the response body, or the error.
 */
public interface HttpCallback {
    void onSuccess(String data);

    void onError(VolleyError error);
}
