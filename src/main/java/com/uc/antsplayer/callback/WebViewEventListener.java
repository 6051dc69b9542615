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
     * Adds progress and formState to the arguments of WebViewClient.doUpdateVisitedHistory(view,
     * url, isReload).
     */
    void onVisitedHistoryUpdated(WebView view, String szUrl, boolean isReload, int newProgress, int formState);

    void onReceivedTitle(String szTitle);

    /**
     * Description precedes the error code here; onReceivedErrorCode takes the code first.
     */
    void onReceivedError(WebView web, String szDesc, int nError);

    void setTabCallback(AdBlockServiceConnector webView);

    void onScaleChanged(WebView view, String szUrl, int newProgress, int formState);

    void onPageStopped();

    void onPageStarted(WebView view, String szUrl);

    void onProgressVisible(boolean firstVisible);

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
     * The code comes before the description, the reverse of onReceivedError.
     */
    void onReceivedErrorCode(WebView view, int i, String szDesc, String failingUrl);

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
