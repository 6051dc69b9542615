/*
 * Forwards WebView page events to the WebViewEventListener, adding the owning TabPage's tab id and
 * page flag where the listener needs them. Request interception and URL-override decisions come
 * entirely from the listener's return values. After a page finishes, a nonzero page flag is
 * applied back on the tab, and any SSL error cancels the load.
 */
package com.uc.antsplayer.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.antsplayer.callback.WebViewEventListener;
import com.uc.antsplayer.tabview.TabPage;
import com.uc.antsplayer.utils.Logger;

public class ForeverWebViewClient extends WebViewClient {
	private WebViewEventListener pageCallback;
	private TabPage tabView;
	
	public ForeverWebViewClient(WebViewEventListener callback,TabPage tabView) {
		this.pageCallback = callback;
		this.tabView = tabView;
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView webView, String url,
			boolean isReload) {
		// tabView and its tab info are dereferenced on every page callback, so both must stay
		// non-null for as long as this client is attached.
		pageCallback.onVisitedHistoryUpdated(webView, url, isReload,tabView.getPageFlag(),tabView.getTabInfo().getTabId());
		
		
	}
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
	    Logger.log("ForeverWebViewClient","shouldInterceptRequest:"+url);
        return pageCallback.shouldInterceptRequest(webView,url);
    }
    
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
	    Logger.log("ForeverWebViewClient","shouldOverrideUrlLoading:url");
		return pageCallback.shouldOverrideUrlLoading(webView, url);
	}
    
    
	@Override
	public void onPageFinished(WebView webview, String url) {
		// The listener receives the flag before applyPageFlag runs, and a flag of 0 skips that
		// step entirely.
		pageCallback.onPageFinished(webview, url, tabView.getTabInfo().getTabId(),tabView.getPageFlag());
        if (tabView.getPageFlag() != 0){
            tabView.applyPageFlag();
        }

	}


    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        pageCallback.onPageStarted(webview,url,tabView.getTabInfo().getTabId());
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {

	    pageCallback.onReceivedHttpAuth(view, handler, host, realm);
	}

	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		pageCallback.onReceivedErrorCode(view,errorCode,description,failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {

		// Cancelling on every SslError, whatever its kind, stops the load instead of proceeding
		// past the certificate problem.
		handler.cancel();

	}
	
}
