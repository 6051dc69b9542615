/*
 * Wraps one browser tab that shows either a home view or a web page, and passes most loading,
 * navigation and lifecycle calls on to a TabPage web controller that it creates itself. The
 * constructor stores the listeners and then calls applyHomeState, which gets the home controller
 * from the tab manager, builds the web controller and tells the manager which of the two views to
 * show. The homeShowing flag decides whether snapshot, title, URL and back/forward requests go to
 * the home side or the web side. Snapshots are kept in capture, and destroy recycles that bitmap
 * and clears the references that several methods use, so destroy must be the last call.
 */
package com.uc.antsplayer.tabview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.BitmapCallback;
import com.uc.antsplayer.callback.CustomViewHost;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.IndexListener;
import com.uc.antsplayer.callback.PlayerMarker;
import com.uc.antsplayer.callback.ReportListener;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.TouchPointListener;
import com.uc.antsplayer.callback.ViewClickListener;
import com.uc.antsplayer.callback.WebViewEventListener;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.manager.ViewListenerHolder;
import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.utils.Logger;

import java.util.Map;

public class TabPage2 {
	/**
	 * Compared with the manager's current tab index, so tab-state events and memory warnings are
	 * only reported while this tab is the current one.
	 */
	private int tabIndex;
	private Activity activity;
	/**
	 * True while the home view is the visible content; applyHomeState, showWebContent and
	 * showHomeContent are the only places that change it.
	 */
	private boolean homeShowing;
	private TabViewManager tabViewManager;
	private CustomViewHost customViewHost;
	private PlayerMarker playerMarker;
	/**
	 * Obtained from the tab manager in applyHomeState, not created by this class.
	 */
	private TabPageController homePageController;
	private WebViewEventListener webEventListener;

	private ReportListener reportListener;
	private MenuModeStore tabMode;

	private View.OnLongClickListener longClickListener;

	private TouchPointListener touchPointListener;
	private TabPage.PageEventListener pageEventListener;
	private TabPage.PageLoadListener pageLoadListener;
	private GestureListener gestureListener;
	private Resettable resettable;

	private IndexListener progressListener;

	/**
	 * Created by createWebController and replaced by reloadWebController; only some callers check
	 * it for null.
	 */
	private TabPage webController;

	/**
	 * Last snapshot taken, from either the home controller or the web controller; it is recycled
	 * in destroy.
	 */
	private Bitmap capture;

	/**
	 * The home branch assigns the snapshot at once, but the web branch is asynchronous: capture is
	 * only set later by captureListener, so it can still be null or old when this method returns.
	 */
	private void requestCapture() {
		if (homeShowing) {
			capture = homePageController.getSnapshot();
		} else {
			webController.captureSnapshot(captureListener);
		}
	}

	/**
	 * Unlike requestCapture, both branches assign capture synchronously and return it; note that
	 * the home and web calls are swapped compared with requestCapture.
	 */
	private Bitmap captureBitmap() {
		if (homeShowing) {
			capture = homePageController.captureSnapshot();
		} else {
			capture = webController.getSnapshot();
		}
		return capture;
	}

	public TabPage2(PlayerMarker playerMarker, TabViewManager tabViewManager, ViewListenerHolder viewListenerHolder,
					Activity activity, MenuModeStore tabMode, boolean homeShowing,
					int tabIndex, ViewClickListener viewClickListener,
					GestureListener gestureListener, TabPage.PageLoadListener pageLoadListener,
					TabPage.PageEventListener pageEventListener,
					Resettable resettable, IndexListener progressListener) {
		// Every listener must be stored before applyHomeState runs, because createWebController
		// passes these fields to TabPage.init.
		this.playerMarker = playerMarker;

		this.tabViewManager = tabViewManager;
		this.reportListener = viewListenerHolder.getMainListener();
		this.webEventListener = viewListenerHolder.getPageListener();
		this.customViewHost = viewListenerHolder.getCustomViewHost();
		this.activity = activity;
		this.tabIndex = tabIndex;
		this.tabMode = tabMode;
		this.longClickListener = viewListenerHolder.getLongClickListener();
		this.touchPointListener = viewListenerHolder.getTouchPointListener();

		this.pageLoadListener = pageLoadListener;
		this.pageEventListener = pageEventListener;

		this.gestureListener = gestureListener;

		this.resettable = resettable;
		this.progressListener = progressListener;

		applyHomeState(homeShowing);
	}

	public boolean isHomeShowing() {
		return homeShowing;
	}

	public void loadWithParams(String url, String postData, String mimeType, String baseUrl, String history) {
		if (webController != null) {
			webController.loadWithParams(url, postData, mimeType, baseUrl, history);
		}
	}

	/**
	 * No null check here, unlike loadWithParams, so the web controller must already exist.
	 */
	public void loadUrlWithType(String url, int type) {
		webController.loadUrl(url, type);
	}

	public void loadUrlWithHeaders(String url, int type, Map<String, String> headers) {
		webController.loadUrlWithHeaders(url, type, headers);
	}

	public void onTabShown() {
		if (tabViewManager == null) {
			return;
		}

		// Both the listener and the tab index are checked, so a hidden background tab reports
		// nothing.
		if (tabViewManager.getTabStateListener() != null && tabViewManager.getCurrentTabIndex() == tabIndex) {
			tabViewManager.getTabStateListener().onTabShown();
		}
	}

	public void onTabHidden() {
		if (tabViewManager == null) {
			return;
		}

		if (tabViewManager.getTabStateListener() != null && tabViewManager.getCurrentTabIndex() == tabIndex) {
			tabViewManager.getTabStateListener().onTabHidden();
		}
	}

	/**
	 * 检查当前页面内容高度与缩放之积是否超过 AppConfig.SIZE_THRESHOLD * 1.2
	 */
	public void checkMemory() {
		if (tabViewManager == null) {
			return;
		}

		if (tabViewManager.getTabStateListener() != null && tabViewManager.getCurrentTabIndex() == tabIndex) {
			// Warns when the rendered page height (content height times scale) is more than 1.2
			// times the threshold; for example, if SIZE_THRESHOLD were 1000, a height of 600 at
			// scale 2.5 gives 1500, which is above 1200, so onMemoryWarning fires.
			if (webController.getWebView().getContentHeight() * webController.getWebView().getScale() > AppConfig.SIZE_THRESHOLD * 1.2) {
				tabViewManager.getTabStateListener().onMemoryWarning();
			}
		}
	}

	public void onPause() {
		Logger.debug("TabView", "onPause()");
		webController.onPause();

	}

	public void onStop() {
		webController.onStop();
	}

	/**
	 * The old controller is destroyed before the new one is built with the new mode, and the mode
	 * is stored so that getTabId and setTabId then use the new store; the manager is told last, by
	 * index.
	 */
	public void reloadWebController(MenuModeStore newMode) {
		webController.destroy();
		tabMode = newMode;
		createWebController(tabMode);
		tabViewManager.onTabReloaded(tabIndex);
	}

	public void onResume() {
		Logger.debug("TabView", "onResume()");
		webController.onResume();
	}

	public void evaluateScript(String js, ValueCallback<String> callback) {
		if (webController != null) {
			webController.evaluateJavascript(js, false, callback);
		}
	}

	public void setScrollOffset(int offset) {
		webController.setScrollOffset(offset);
	}

	public void setViewportHeight(int height) {
		webController.setViewportHeight(height);
	}

	public void setZoomEnabled(boolean enabled) {
		webController.setZoomEnabled(enabled);
	}

	public void setDisplayMode(int type) {
		webController.setDisplayMode(type);
	}

	public void setTabId(int id) {
		tabMode.setTabId(id);
	}

	public void setTabVisible(boolean visible) {
		if (webController != null) {
			webController.setTabVisible(visible);
		}
	}

	public void setUserAgent(String userAgent) {
		if (webController != null) {
			webController.setUserAgent(userAgent);
		}
	}

	/**
	 * When visible, shows whichever view homeShowing selects and hides the other; when hidden,
	 * hides both; homeShowing itself does not change.
	 */
	public void setContentVisibility(boolean visible) {
		if (visible) {
			if (homeShowing) {
				 tabViewManager.setHomeVisibility(View.VISIBLE);
				 tabViewManager.setWebVisibility(View.GONE);
			} else {
				 tabViewManager.setWebVisibility(View.VISIBLE);
				 tabViewManager.setHomeVisibility(View.GONE);
			}
		} else {
			 tabViewManager.setHomeVisibility(View.GONE);
			 tabViewManager.setWebVisibility(View.GONE);
		}
	}

	/**
	 * The web controller is built even when home is shown, so that web-bound calls always have a
	 * target.
	 */
	private void applyHomeState(boolean showHome) {
		homePageController = tabViewManager.getTabPageController();

		createWebController(tabMode);

		if (showHome) {
			tabViewManager.setHomeVisibility(View.VISIBLE);
			tabViewManager.setWebVisibility(View.GONE);
		} else {
			tabViewManager.setHomeVisibility(View.GONE);
			tabViewManager.setWebVisibility(View.VISIBLE);
		}

		// The flag is set only after the manager's visibility has been switched.
		homeShowing = showHome;
	}

	private void createWebController(MenuModeStore tabMode) {
		webController = new TabPage(this);
		webController.init(playerMarker, webEventListener, customViewHost, reportListener, activity,
				tabMode, longClickListener, touchPointListener, gestureListener,
				pageLoadListener, pageEventListener, resettable, progressListener);
	}

	/**
	 * Does not resume the web controller; navigateBack and navigateForward call onResume
	 * themselves after switching.
	 */
	public void showWebContent() {
		Logger.debug("TabView", "showContent");
		homeShowing = false;
		tabViewManager.setWebVisibility(View.VISIBLE);
		tabViewManager.setHomeVisibility(View.GONE);
	}

	public void loadAndShow(String url, Map<String, String> headers) {
		// The load uses type 0, and the tab switches to the web view straight after the load is
		// started.
		webController.loadUrlWithHeaders(url, 0, headers);
		showWebContent();
	}

	public void release() {
		webController.release();
	}

	public boolean canGoBack() {
		if (webController != null) {
			return webController.canGoBack();
		}
		return false;
	}

	/**
	 * While home is showing, the web page behind it counts as somewhere to go back to, so this
	 * returns true unless that page is the bundled home asset, in which case the web history
	 * decides; a null URL means nothing is loaded, so it returns false.
	 */
	public boolean canNavigateBack() {
		if (webController != null) {
			if (homeShowing) {
				String originalUrl = webController.getOriginalUrl();
				if (originalUrl != null) {
					if (originalUrl.equals("file:///android_asset/html/home.html")) {
						return webController.canNavigateBack();
					} else {
						return true;
					}
				} else {
					return false;
				}
			} else {
				return webController.canNavigateBack();
			}
		}
		return false;
	}

	/**
	 * Always takes a fresh snapshot, unlike getCachedCapture.
	 */
	public Bitmap getScreenshot() {
		return captureBitmap();
	}

	public void goBack() {
		webController.goBack();
	}

	public void destroy() {
		webController.destroy();

		// The bitmap is recycled only if it has not been recycled already.
		if (capture != null && !capture.isRecycled()) {
			capture.recycle();
		}

		activity = null;
		reportListener = null;
		webEventListener = null;
		customViewHost = null;
		tabViewManager = null;
		homePageController = null;
	}

	public void setNightMode(boolean isNight) {
		webController.setNightMode(isNight);
	}

	/**
	 * Waits 500 ms before capturing; the result is only stored in capture, not returned.
	 */
	public void forceCaptureInNightMode() {
		Logger.debug("TabView", "forceCaptureScreenInNightMode");
		ThreadManager.postDelayed(new Runnable() {
			@Override
			public void run() {
				captureBitmap();
			}
		}, 500);
	}

	public String getTitle() {
		return webController != null ? webController.getTitle() : null;
	}

	public String getUrl() {
		return webController != null ? webController.getUrl() : null;
	}

	public String getOriginalUrl() {
		return webController != null ? webController.getOriginalUrl() : null;
	}

	public TabPage getWebController() {
		return webController;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public int getProgress() {
		return webController.getProgress();
	}

	public int getTabId() {
		return tabMode.getTabId();
	}

	/**
	 * Reuses a non-null capture. On the web side, the first call can return null because
	 * requestCapture fills the field later through the callback.
	 */
	public Bitmap getCachedCapture() {
		if (homeShowing) {
			if (capture == null) {
				capture = homePageController.captureSnapshot();
			}
		} else {
			if (capture == null) {
				requestCapture();
			}
		}

		return capture;
	}

	public String getDisplayTitle() {
		if (homeShowing) {
			return activity.getString(R.string.home_page);
		}
		String title = webController.getTitle();
		// Falls back to the URL when the page title is empty or null.
		return TextUtils.isEmpty(title) ? webController.getUrl() : title;
	}

	public String getDisplayUrl() {
		if (homeShowing) {
			return "";
		}
		return webController.getOriginalUrl();
	}

	/**
	 * From home, switches to the web view and only steps back in history if the web page is the
	 * home asset; it then resumes the controller, which showHomeContent had paused. Otherwise it
	 * goes back directly.
	 */
	public void navigateBack() {
		if (homeShowing) {
			showWebContent();
			String originalUrl = webController.getOriginalUrl();
			if (!TextUtils.isEmpty(originalUrl) && originalUrl.equals("file:///android_asset/html/home.html")) {
				webController.navigateBack();
			}
			webController.onResume();
		} else {
			webController.navigateBack();
		}
	}

	/**
	 * Same as navigateBack but moving forward.
	 */
	public void navigateForward() {
		if (homeShowing) {
			showWebContent();
			String originalUrl = webController.getOriginalUrl();
			if (!TextUtils.isEmpty(originalUrl) && originalUrl.equals("file:///android_asset/html/home.html")) {
				webController.navigateForward();
			}
			webController.onResume();
		} else {
			webController.navigateForward();
		}
	}

	public void showHomeContent() {
		Logger.debug("TabView", "showContent");
		homeShowing = true;
		tabViewManager.setHomeVisibility(View.VISIBLE);
		tabViewManager.setWebVisibility(View.GONE);
		// Pausing the web page while home covers it pairs with the onResume call in navigateBack
		// and navigateForward.
		webController.onPause();
	}

	/**
	 * Receives the asynchronous result from requestCapture and replaces capture with it.
	 */
	private BitmapCallback captureListener = new BitmapCallback() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap) {
			capture = bitmap;
		}
	};
}
