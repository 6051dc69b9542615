/*
 * Keeps the list of TabPage2 tabs and the single current tab, and is where the rest of the app
 * goes to load, navigate, open, close and configure them. Every change of current tab passes
 * through showTab. It pauses the old tab, moves the new tab's web controller into the
 * ContentFrame, and then gives the ProgressReporter listeners the current URL and progress. init
 * must run before any tab exists. syncState writes the tab URLs to the config as JSON, and
 * restoreTabs reads them back only to offer the last page for recovery.
 */
package com.uc.antsplayer.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.Dismissable;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.IndexListener;
import com.uc.antsplayer.callback.LayoutCallback;
import com.uc.antsplayer.callback.PlayerMarker;
import com.uc.antsplayer.callback.ProgressListener;
import com.uc.antsplayer.callback.ProgressReporter;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.ScrollListener;
import com.uc.antsplayer.callback.ViewClickListener;
import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.tabview.ContentFrame;
import com.uc.antsplayer.tabview.TabPage;
import com.uc.antsplayer.tabview.TabPage2;
import com.uc.antsplayer.tabview.TabPageController;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.view.EyeProtectPanel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the browser's tabs (TabPage2), shows the current one in the home container or the
 * ContentFrame, and routes loads, navigation and settings to them. Tab ids are the TabPage2 index
 * given at creation; every "index" the page callbacks report is such an id.
 */
public class TabViewManager {

    /**
     * A plain snapshot of one tab for lists, filled in by getTabs.
     */
    public static class TabItem {
        public int id;
        public String url;
        public String title;
    }

    public interface TabStateListener {
        void onTabShown();

        void onTabHidden();

        void onMemoryWarning();
    }

    /**
     * Created on the first getInstance call. destroy clears it, so the next call returns a new
     * manager that needs init again.
     */
    private static TabViewManager instance;

    /** URL of the last closed page, offered by the "recover" tip. */
    public String lastClosedUrl;

    private final List<TabPage2> tabs = new ArrayList<>();
    private final List<ProgressReporter> listeners = new ArrayList<>();
    private TabPage2 currentTab;
    /**
     * Increases on every createTab and is never reset. Ids of closed tabs are not reused, and an
     * id can differ from the tab's position in the list.
     */
    private int nextTabId;

    private PlayerMarker webHost;
    private ViewListenerHolder listenerHolder;
    private ConfigManager config;
    private Activity activity;
    private ProgressListener toolbarState;
    private ScrollListener scrollListener;
    private ViewClickListener viewClickListener;
    private GestureListener gestureListener;
    private TabPage.PageLoadListener pageLoadListener;
    private TabPage.PageEventListener pageEventListener;
    private Resettable resettable;
    private TabPageController tabPageController;
    private IndexListener progressListener;
    private ContentFrame contentFrame;
    private TabStateListener tabStateListener;
    /**
     * Starts off and is loaded from the config in init.
     */
    private int eyeMode = EyeProtectPanel.EYE_MODE_OFF;

    public static TabViewManager getInstance() {
        if (instance == null) {
            synchronized (TabViewManager.class) {
                if (instance == null) {
                    instance = new TabViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any tab is created or shown. createTab reads the config, the activity and
     * the listeners, and showTab needs contentFrame, which is looked up in the activity here.
     */
    public void init(PlayerMarker webHost, ViewListenerHolder listenerHolder, ConfigManager config, Activity activity,
                     ProgressListener toolbarState, ScrollListener scrollListener, ViewClickListener viewClickListener,
                     GestureListener gestureListener, TabPage.PageLoadListener pageLoadListener,
                     TabPage.PageEventListener pageEventListener, Resettable resettable,
                     TabPageController tabPageController, LayoutCallback logoEditor, IndexListener progressListener) {
        this.webHost = webHost;
        this.listenerHolder = listenerHolder;
        this.config = config;
        this.activity = activity;
        this.toolbarState = toolbarState;
        this.scrollListener = scrollListener;
        this.viewClickListener = viewClickListener;
        this.gestureListener = gestureListener;
        this.pageLoadListener = pageLoadListener;
        this.pageEventListener = pageEventListener;
        this.resettable = resettable;
        this.tabPageController = tabPageController;
        this.progressListener = progressListener;
        this.contentFrame = (ContentFrame) activity.findViewById(R.id.content_frame);
        this.eyeMode = config.getEyeMode();
        if (tabPageController != null) {
            // The home-page controller is bound to this manager, the click, gesture and reset
            // listeners, and the logo editor.
            tabPageController.bindManagers(this, viewClickListener, gestureListener, resettable, logoEditor);
        }
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public TabPageController getTabPageController() {
        return tabPageController;
    }

    public TabStateListener getTabStateListener() {
        return tabStateListener;
    }

    public void setHomeVisibility(int visibility) {
        if (tabPageController != null) {
            tabPageController.setVisibility(visibility);
        }
    }

    public void setWebVisibility(int visibility) {
        if (contentFrame != null) {
            contentFrame.setVisibility(visibility);
        }
    }

    /**
     * Showing the current tab again puts its web controller back into the content frame after a
     * reload. Other ids are ignored.
     */
    public void onTabReloaded(int id) {
        if (currentTab != null && currentTab.getTabIndex() == id) {
            showTab(currentTab);
        }
    }

    // ---- listeners ----

    public void addListener(ProgressReporter listener) {
        // A listener already added is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressReporter listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        String url = getCurrentUrl();
        // With no tab, listeners get an empty URL and progress 100.
        int progress = currentTab != null ? currentTab.getProgress() : 100;
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // onProgress.
        for (ProgressReporter listener : new ArrayList<>(listeners)) {
            listener.onProgress(url, progress);
        }
    }

    // ---- tabs ----

    private TabPage2 createTab(boolean showHome) {
        int id = nextTabId++;
        // Each tab starts with the current full-screen, night and privacy settings and its own id.
        MenuModeStore mode = new MenuModeStore(config.isFullScreen(), config.isNightMode(), config.isPrivacyMode(), id);
        TabPage2 tab = new TabPage2(webHost, this, listenerHolder, activity, mode, showHome, id,
                viewClickListener, gestureListener, pageLoadListener, pageEventListener, resettable, progressListener);
        // The tab is only added to the list here; it becomes current only when passed to showTab.
        tabs.add(tab);
        return tab;
    }

    private void showTab(TabPage2 tab) {
        // The previous tab is hidden and paused only when it is a different tab. Calling this with
        // the current tab just re-attaches and resumes it.
        if (currentTab != null && currentTab != tab) {
            currentTab.onTabHidden();
            currentTab.setTabVisible(false);
            currentTab.onPause();
        }
        currentTab = tab;
        if (contentFrame != null) {
            // The content frame holds one page at a time: the old one is removed before the new
            // tab's web controller is added.
            contentFrame.removePage();
            contentFrame.addPage(tab.getWebController());
        }
        tab.setTabVisible(true);
        tab.setContentVisibility(true);
        tab.onResume();
        tab.onTabShown();
        // Listeners are told last, after the tab is resumed and shown, so they read the new
        // current URL.
        notifyListeners();
    }

    private TabPage2 findTab(int id) {
        for (TabPage2 tab : tabs) {
            if (tab.getTabIndex() == id) {
                return tab;
            }
        }
        return null;
    }

    /** Opens the saved session: a fresh home tab, with the page left open last time offered for recovery. */
    public void restoreTabs() {
        // The saved value is the JSON written by syncState, and only the entry at "current" is
        // used. It becomes lastClosedUrl when it holds a web page rather than the empty string
        // saved for home tabs. For example, current 1 with tabs ["", u] gives u.
        String saved = config.getTabList();
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject session = new JSONObject(saved);
                JSONArray urls = session.getJSONArray("tabs");
                int current = session.optInt("current", 0);
                if (current >= 0 && current < urls.length() && !TextUtils.isEmpty(urls.optString(current))) {
                    lastClosedUrl = urls.optString(current);
                }
            } catch (JSONException e) {
                // Malformed JSON means nothing is offered for recovery.
                lastClosedUrl = null;
            }
        }
        // No saved tabs are reopened; a home tab is created only if none is showing yet.
        if (currentTab == null) {
            showTab(createTab(true));
        }
    }

    /** Tells the caller, through onDismiss, when a closed page can be recovered. */
    public void checkRecoverablePages(Dismissable callback) {
        // onDismiss serves as the signal that a page can be recovered. Nothing is called when
        // there is none.
        if (!TextUtils.isEmpty(lastClosedUrl) && callback != null) {
            callback.onDismiss();
        }
    }

    /** Saves the tab list so the next start can offer the open page back. */
    public void syncState() {
        if (config == null) {
            return;
        }
        JSONArray urls = new JSONArray();
        int current = 0;
        for (int i = 0; i < tabs.size(); i++) {
            TabPage2 tab = tabs.get(i);
            // A tab showing home is saved as an empty string, and so is a null URL.
            String url = tab.isHomeShowing() ? "" : tab.getUrl();
            urls.put(url == null ? "" : url);
            // current is the tab's position in the list, not its id. It stays 0 when no tab is
            // current.
            if (tab == currentTab) {
                current = i;
            }
        }
        try {
            JSONObject session = new JSONObject();
            session.put("current", current);
            session.put("tabs", urls);
            config.setTabList(session.toString());
        } catch (JSONException e) {
            // On failure an empty string is saved, which restoreTabs treats as no session.
            config.setTabList("");
        }
    }

    /** The tab switcher's "new tab": a home tab in front. */
    public void openNewHomeTab() {
        showTab(createTab(true));
    }

    public void switchToTab(int id) {
        TabPage2 tab = findTab(id);
        if (tab != null) {
            showTab(tab);
        }
    }

    /** Closes a tab and remembers its URL; the last tab closed leaves a fresh home tab. */
    public void closeTab(int id) {
        TabPage2 tab = findTab(id);
        if (tab == null) {
            return;
        }
        // Only a web page is remembered. Closing a home tab keeps the previous lastClosedUrl.
        if (!tab.isHomeShowing() && !TextUtils.isEmpty(tab.getUrl())) {
            lastClosedUrl = tab.getUrl();
        }
        int position = tabs.indexOf(tab);
        tabs.remove(tab);
        // The page is removed from the frame before the tab is destroyed.
        if (tab == currentTab) {
            currentTab = null;
            if (contentFrame != null) {
                contentFrame.removePage();
            }
            tab.destroy();
            if (tabs.isEmpty()) {
                showTab(createTab(true));
            } else {
                // The tab that moved into the closed one's position becomes current, or else the
                // new last tab. Closing current B at index 1 of [A,B,C] shows C; closing current C
                // at index 2 shows B.
                showTab(tabs.get(Math.min(position, tabs.size() - 1)));
            }
        } else {
            tab.destroy();
            notifyListeners();
        }
    }

    public void closeAllTabs() {
        // Iterates over a copy because closeTab removes entries from tabs.
        for (TabPage2 tab : new ArrayList<>(tabs)) {
            if (tab != currentTab) {
                closeTab(tab.getTabIndex());
            }
        }
        // The current tab goes last. By then it is the only tab, so closing it leaves one fresh
        // home tab instead of showing each remaining tab in turn.
        if (currentTab != null) {
            closeTab(currentTab.getTabIndex());
        }
    }

    /** Puts the current tab back on the home page with a new web controller. */
    public void resetCurrentTab() {
        if (currentTab == null) {
            return;
        }
        // The tab keeps its id. Only its web controller is rebuilt, with the current full-screen,
        // night and privacy settings.
        currentTab.reloadWebController(new MenuModeStore(config.isFullScreen(), config.isNightMode(),
                config.isPrivacyMode(), currentTab.getTabIndex()));
        currentTab.showHomeContent();
        notifyListeners();
    }

    // ---- loading ----

    public void loadUrl(String url, int type) {
        // With no tab, a non-home tab is created to hold the page.
        if (currentTab == null) {
            showTab(createTab(false));
        }
        currentTab.loadUrlWithType(url, type);
        currentTab.showWebContent();
        notifyListeners();
    }

    public void loadInCurrentTab(String url, boolean unused) {
        loadUrl(url, 0);
    }

    /** Loads data (a saved page) with the URL as base, or the URL with extra headers. */
    public void loadUrlWithData(String url, String data, int type, Map<String, String> headers, boolean unused) {
        if (currentTab == null) {
            showTab(createTab(false));
        }
        if (data != null) {
            // With data, the URL is passed in both URL positions, and the headers and type are not
            // used.
            currentTab.loadWithParams(url, data, "text/html", "utf-8", url);
        } else {
            currentTab.loadUrlWithHeaders(url, type, headers);
        }
        currentTab.showWebContent();
        notifyListeners();
    }

    /** Opens a URL from the home logos in the current tab (TabLoader does the work). */
    public void jsShowContent(String url, Map<String, String> headers) {
        if (currentTab == null) {
            // Unlike loadUrl, a missing tab is created as a home tab. This method neither switches
            // the tab to web content nor notifies listeners itself.
            showTab(createTab(true));
        }
        new com.uc.antsplayer.impl.TabLoader().loadUrl(currentTab, url, headers);
    }

    public void openUrl(String url, boolean unused, boolean foreground) {
        openUrlInNewTab(url, unused, foreground);
    }

    /** Opens a URL in a new tab, brought to the front or left behind the current one. */
    public void openUrlInNewTab(String url, boolean unused, boolean foreground) {
        TabPage2 tab = createTab(false);
        tab.loadUrlWithType(url, 0);
        tab.showWebContent();
        // With no current tab, the new one is shown even when foreground is false.
        if (foreground || currentTab == null) {
            showTab(tab);
        } else {
            tab.setTabVisible(false);
            tab.onPause();
            // Building the tab switched the containers; give them back to the current tab.
            currentTab.setContentVisibility(true);
            notifyListeners();
        }
    }

    // ---- navigation ----

    public void goBack() {
        TabPage2 tab = currentTab;
        if (tab == null) {
            return;
        }
        // On the home page, back is passed to the tab only when the tab says it can go back.
        if (tab.isHomeShowing()) {
            if (tab.canNavigateBack()) {
                tab.navigateBack();
            }
        } else if (tab.getWebController().canNavigateBack()) {
            tab.navigateBack();
        } else {
            // At the start of the web history, back shows the tab's home page.
            tab.showHomeContent();
        }
        notifyListeners();
    }

    public void goForward() {
        TabPage2 tab = currentTab;
        if (tab == null) {
            return;
        }
        if (tab.isHomeShowing()) {
            // From home, forward returns to the tab's page only when the tab has a URL.
            if (!TextUtils.isEmpty(tab.getUrl())) {
                tab.navigateForward();
            }
        } else if (tab.getWebController().canGoForward()) {
            tab.navigateForward();
        }
        notifyListeners();
    }

    public void goHome() {
        if (currentTab != null && !currentTab.isHomeShowing()) {
            currentTab.showHomeContent();
            notifyListeners();
        }
    }

    // ---- queries ----

    public boolean isHomePage() {
        // Having no tab at all counts as the home page.
        return currentTab == null || currentTab.isHomeShowing();
    }

    public boolean isShowingHome() {
        return isHomePage();
    }

    /** Sharing from the home page shares the app itself. */
    public boolean isBrandShare() {
        return isHomePage();
    }

    public TabPage getCurrentTab() {
        // Returns the web controller, not the TabPage2 itself, or null with no tab.
        return currentTab != null ? currentTab.getWebController() : null;
    }

    public TabPage getCurrentBrowser() {
        return getCurrentTab();
    }

    public TabPage2 getTab(int id) {
        return findTab(id);
    }

    public int getCurrentIndex() {
        // -1 means no tab is current.
        return currentTab != null ? currentTab.getTabIndex() : -1;
    }

    public int getCurrentTabIndex() {
        return getCurrentIndex();
    }

    public int getCurrentTabId() {
        return getCurrentIndex();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public String getCurrentUrl() {
        if (currentTab == null || currentTab.isHomeShowing()) {
            return "";
        }
        return currentTab.getUrl();
    }

    public String getCurrentTitle() {
        if (currentTab == null) {
            return "";
        }
        // On the home page this is getDisplayTitle; on a web page it is the page's own title.
        return currentTab.isHomeShowing() ? currentTab.getDisplayTitle() : currentTab.getTitle();
    }

    /** The tabs in the switcher's order. */
    public List<TabPage2> getTabPages() {
        // Returns a copy, so callers cannot change the manager's list.
        return new ArrayList<>(tabs);
    }

    public List<TabItem> getTabs() {
        List<TabItem> items = new ArrayList<>();
        for (TabPage2 tab : tabs) {
            TabItem item = new TabItem();
            item.id = tab.getTabIndex();
            item.url = tab.getUrl();
            item.title = tab.getTitle();
            items.add(item);
        }
        return items;
    }

    public int getViewportHeight() {
        return contentFrame != null ? contentFrame.getHeight() : 0;
    }

    // ---- settings pushed to every tab ----

    /** While eye mode is on, every tab runs NightModeManager's eye-mode script on its page. */
    public void setEyeMode(int mode) {
        eyeMode = mode;
        for (TabPage2 tab : tabs) {
            // Turning the mode off runs nothing, since applyEyeMode skips the script while the
            // mode is off.
            applyEyeMode(tab.getWebController().getWebView());
        }
    }

    /** Runs the eye-mode script on a page, now and as each page finishes, while the mode is on. */
    public void applyEyeMode(WebView webView) {
        String script = NightModeManager.getInstance().getScript();
        // Nothing runs while the mode is off, when NightModeManager has no script, or for a null
        // WebView.
        if (eyeMode != EyeProtectPanel.EYE_MODE_OFF && script != null && webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    public void setNightMode(boolean enabled) {
        for (TabPage2 tab : tabs) {
            tab.setNightMode(enabled);
        }
        if (tabPageController != null) {
            tabPageController.setNightMode(enabled);
        }
    }

    /** Font sizes are -1 (small), 0 (middle) and 1 (large). */
    public void setFontSize(int size) {
        for (TabPage2 tab : tabs) {
            // Text zoom in percent: -1 gives 85, 0 gives 100, and 1 gives 115.
            tab.getWebController().setTextZoom(100 + size * 15);
        }
    }

    public void setImageLoadingEnabled(boolean enabled) {
        for (TabPage2 tab : tabs) {
            // Display mode is 0 when images load and 1 when they are blocked.
            tab.setDisplayMode(enabled ? 0 : 1);
        }
    }

    public void setUserAgent(String userAgent) {
        for (TabPage2 tab : tabs) {
            tab.setUserAgent(userAgent);
        }
    }

    /** Re-applies night mode and the user agent from the settings to every tab. */
    public void applySettings() {
        // Before init there is no config, and nothing is applied.
        if (config == null) {
            return;
        }
        setNightMode(config.isNightMode());
        setUserAgent(config.getUserAgent());
    }

    public void clearCache() {
        for (TabPage2 tab : tabs) {
            // clearCache(true) clears the disk files as well as memory.
            if (tab.getWebController().getWebView() != null) {
                tab.getWebController().getWebView().clearCache(true);
            }
        }
    }

    // ---- lifecycle ----

    public void onPause() {
        if (currentTab != null) {
            currentTab.onPause();
        }
        if (tabPageController != null) {
            tabPageController.pause();
        }
        // The session is saved on every pause, so restoreTabs sees the tabs as they were when the
        // app last went to the background.
        syncState();
    }

    public void onResume() {
        if (currentTab != null) {
            currentTab.onResume();
        }
    }

    public void destroy() {
        for (TabPage2 tab : tabs) {
            // Every tab is destroyed and all references are dropped. A later getInstance needs
            // init again before use.
            tab.destroy();
        }
        tabs.clear();
        listeners.clear();
        currentTab = null;
        contentFrame = null;
        tabPageController = null;
        activity = null;
        instance = null;
    }
}
