package com.uc.antsplayer.callback;

import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * Abstraction over a web view; most methods share names with android.webkit.WebView, but several
 * signatures differ.
 */
public interface WebViewWrapper {

    void stopLoading();

    void reload();

    String getOriginalUrl();

    void clearCache();

    void destroy();

    /**
     * A float here, whereas WebView.getProgress returns an int.
     */
    float getProgress();

    void setOverScrollMode2(int overScrollMode);

    /**
     * @param url     URL地址
     * @param headers 额外的header
     */
    void loadUrlWithHeaders(String url, Map<String, String> headers);

    String getTitle();

    String getUrl();

    /**
     * The view callers add to their layouts.
     */
    View getView();

    void requestFocus();

    /**
     * @param layerType 图层类型
     */
    void setLayerType(int layerType);

    /**
     * @param downloadListener 下载监听器
     */
    void setDownloadListener(DownloadListener downloadListener);

    WebSettings getSettings();

    boolean canGoBack();

    /**
     * @param url URL地址
     */
    void loadUrl(String url);

    /**
     * @param webViewClient WebView客户端
     */
    void setWebViewClient(WebViewClient webViewClient);

    /**
     * @param enabled 是否启用
     */
    void setJavaScriptEnabled2(boolean enabled);

    int getContentHeight();

    void onPause();

    void onResume();

    /**
     * 下载开始
     *
     * @param url                URL地址
     * @param userAgent          用户代理
     * @param mimeType           MIME类型
     * @param contentLength      文件长度
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, String contentLength);

    boolean canGoForward();

    /**
     * @param chromeClient Web客户端
     */
    void setWebChromeClient(WebChromeClient chromeClient);

    /**
     * @param szCode    JS脚本
     * @param szHandler 执行回调
     */
    void evaluateJavascript(String szCode, boolean enabled, ValueCallback<String> szHandler);
}
