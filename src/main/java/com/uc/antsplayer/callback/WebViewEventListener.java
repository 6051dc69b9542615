package com.uc.antsplayer.callback;

import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.uc.antsplayer.manager.AdBlockServiceConnector;

/**
 * WebView 事件监听接口，用于处理 Web 页面加载过程中的各种事件
 */
public interface WebViewEventListener {
    /**
     * 查找所有匹配结果的异步操作
     *
     * @param szFind   搜索关键字
     * @param listener 查找结果监听器
     */
    void findAllAsync(String szFind, WebView.FindListener listener);

    /**
     * Adds the page flag and tab id to the arguments of WebViewClient.doUpdateVisitedHistory(view,
     * url, isReload).
     */
    void onVisitedHistoryUpdated(WebView view, String szUrl, boolean isReload, int pageFlag, int tabId);

    void onReceivedTitle(String szTitle);

    /**
     * Passes the tab id in place of the favicon of WebViewClient.onPageStarted.
     */
    void onPageStarted(WebView view, String szUrl, int tabId);

    void setAdBlockConnector(AdBlockServiceConnector connector);

    void onPageFinished(WebView view, String szUrl, int tabId, int pageFlag);

    void onPageStopped();

    void onPageStarted(WebView view, String szUrl);

    void onProgressVisible(boolean visible);

    WebBackForwardList copyBackForwardList();

    WebResourceResponse shouldInterceptRequest(WebView webView, String szUrl);

    /**
     * URL加载之前
     */
    boolean shouldOverrideUrlLoading(WebView webView, String szUrl);

    /**
     * 进度显示
     */
    void onProgressChanged(int newProgress);

    /**
     * 添加结果监听
     */
    void addResultListener(ResultCallback callback);

    /**
     * 移除结果监听
     */
    void removeResultListener(ResultCallback callback);

    /**
     * The code comes before the description, as in WebViewClient.onReceivedError.
     */
    void onReceivedErrorCode(WebView view, int errorCode, String szDesc, String failingUrl);

    /**
     * 接收HTTP认证请求时调用
     *
     * @param web     WebView 实例
     * @param handler HTTP 认证处理
     * @param szHost  主机名
     * @param szRealm 认证域
     */
    void onReceivedHttpAuth(WebView web, HttpAuthHandler handler, String szHost, String szRealm);
}
