// Stand-in for the Beizi fusion ad SDK's splash ad (vendor AAR no registry here serves). No ad is ever filled:
// loadAd reports onAdFailedToLoad, posted to the main looper like the SDK's own callbacks.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    /** Error code reported when no ad is available. */
    private static final int ERROR_NO_FILL = 0;

    private final AdListener listener;

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, long timeoutMillis) {
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }

    public void show(ViewGroup container) {
    }
}
