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

    void goBack();

    void goForward();

    String getOriginalUrl();

    void reload();

    void destroy();

    float getScale();

    void setTextZoom(int textZoom);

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

    void stopLoading();

    /**
     * @param color 背景颜色
     */
    void setBackgroundColor(int color);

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
     * @param includeDiskFiles 是否同时清除磁盘文件
     */
    void clearCache(boolean includeDiskFiles);

    int getContentHeight();

    void onPause();

    void onResume();

    /**
     * 以基础URL加载数据
     *
     * @param baseUrl            基础URL
     * @param data               数据
     * @param mimeType           MIME类型
     * @param encoding           编码
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    boolean canGoForward();

    /**
     * @param chromeClient Web客户端
     */
    void setWebChromeClient(WebChromeClient chromeClient);

    /**
     * @param basename 保存路径
     * @param callback 保存完成回调
     */
    void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);
}
