/*
 * Clears each kind of data whose checkbox is ticked when the clear button is pressed, then shows a
 * done toast and closes. History goes through HistoryManager; cache, cookies and form data go
 * through TabViewManager and the WebView APIs.
 */
package com.uc.antsplayer.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.ToastUtils;

/**
 * Clears what the user ticks: browsing history, search history, cache, cookies and form data.
 */
public class ClearDataActivity extends ForeverBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data);
        findViewById(R.id.btn_clear_data).setOnClickListener(this);
    }

    /**
     * Reads the checkbox state at click time; the id must name a CheckBox in activity_clear_data.
     */
    private boolean isChecked(int id) {
        return ((CheckBox) findViewById(id)).isChecked();
    }

    @Override
    public void onClick(View v) {
        if (isChecked(R.id.cb_clear_history)) {
            HistoryManager.getInstance().deleteAllHistory();
        }
        if (isChecked(R.id.cb_clear_search)) {
            HistoryManager.getInstance().deleteAllSearchHistory();
        }
        // Only the WebView steps are guarded: an exception is logged and skips the steps after it,
        // yet the toast and finish below still run.
        try {
            if (isChecked(R.id.cb_clear_cache)) {
                TabViewManager.getInstance().clearCache();
                // A throwaway WebView is created only to call clearCache(true), which also removes
                // the on-disk cache files, and is then destroyed.
                WebView webView = new WebView(this);
                webView.clearCache(true);
                webView.destroy();
            }
            if (isChecked(R.id.cb_clear_cookies)) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Removal with a null callback does not wait for completion; flush then writes the
                // cookie store to disk.
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            }
            if (isChecked(R.id.cb_clear_form)) {
                WebViewDatabase.getInstance(getApplicationContext()).clearFormData();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        ToastUtils.getInstance().showToast(R.string.clear_data_done);
        finish();
    }
}
