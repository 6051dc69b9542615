/*
 * Overlay that shows a page in a WebView below a title bar, with a progress bar tracking loading.
 * loadPage creates and configures a new WebView in the container on each call. The back control or
 * releaseWebView hides the overlay, detaches and destroys that WebView, clears the field and hides
 * the soft keyboard. So webView is non-null only between a loadPage call and the next teardown.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.utils.ClickGuard;

import java.lang.reflect.Method;

public class PreviewView extends RelativeLayout implements View.OnClickListener {
    private CommonTitleBar titleBar;
    private RelativeLayout container;
    private ProgressBar progressBar;
    private WebView webView;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_preview, this);
        titleBar = findViewById(R.id.preview_title_bar);
        // The overlay itself is the back listener; onClick tells back clicks apart by view id.
        titleBar.setOnBackListener(this);
        container = findViewById(R.id.preview_container);
        progressBar = findViewById(R.id.preview_progress);
        //防止点击后有穿透
        setOnClickListener(this);
    }


    /**
     * Calls setPageCacheCapacity(5) by reflection; if WebSettings has no such method or the call
     * fails, the exception is ignored and nothing changes.
     */
    private void setPageCache(WebSettings settings) {
        try {
            Class clazz = WebSettings.class;
            Method method = clazz.getMethod("setPageCacheCapacity", Integer.TYPE);
            method.invoke(settings, 5);
        } catch (Exception e) {

        }
    }

    public void hideKeyboard() {
        // Posted so it runs after the current UI work. The cast requires this view's context to be
        // an Activity, and nothing happens when no view has focus.
        this.post(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && ((Activity) getContext()).getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * 释放强引用
     */
    public void releaseWebView() {
        // A second call within the ClickGuard interval returns without doing anything.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        setVisibility(GONE);

        // Expects loadPage to have created the WebView. It is detached from its parent before
        // destroy, as a WebView should be destroyed only after removal from the view tree.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();

        // Dropping the reference lets the next loadPage build a fresh instance.
        webView = null;
        hideKeyboard();
    }

    public void loadPage(String url) {
        // Each call creates a new WebView and adds it to fill the container.
        webView = new WebView(getContext());
        container.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100 and shown again for any lower value,
                // such as when a new page starts.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        //是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //是否支持通过JavaScript打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置定位
        webSettings.setGeolocationEnabled(true);

        // setRenderPriority only affects platforms before API 18; it is wrapped so a failure there
        // does not stop the setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {

            }
        }

        webSettings.setUseWideViewPort(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        setPageCache(webSettings);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        // These two settings exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.loadUrl(url);
    }

    public void setTitleBarShown(boolean isShown) {
        titleBar.setTitleShown(isShown);
    }

    @Override
    public void onClick(View v) {

        // Only the view with id common_img_back starts teardown; clicks on the overlay itself
        // match no case and are just consumed.
        switch (v.getId()) {
            case R.id.common_img_back:
                setVisibility(GONE);

                // An already released page returns here, so repeated back taps only hide the
                // overlay.
                if (webView == null) {
                    return;
                }
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();

                webView = null;
                hideKeyboard();
                break;
        }
    }
}
