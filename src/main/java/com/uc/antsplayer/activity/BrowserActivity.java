/*
 * Runs the main browsing screen. It builds the toolbars, address bar, search frame, multi-window
 * view and find bar, and hands them to the shared TabViewManager. After that it reacts to
 * callbacks from tabs, configuration, bookmarks and broadcasts by updating those views. Startup in
 * onCreate runs in a fixed order: initAppData (service binding, singletons, listener registration,
 * delayed update and config-file checks), then the layout, then initPage, which wires the tab
 * manager and finally handles the launching intent. Intents that arrive before initPage completes
 * are parked in pendingIntent and replayed from handleIntent. Many callbacks post their view work
 * through ThreadManager.runOnUiThread, and isResumed decides whether a change animates or applies
 * at once.
 */
package com.uc.antsplayer.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.bookmark.BookmarkActivity;
import com.uc.antsplayer.bookmark.BookmarkInfo;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.bookmark.EditBookmarkActivity;
import com.uc.antsplayer.bookmark.IBookmarkObserver;
import com.uc.antsplayer.callback.CustomViewHost;
import com.uc.antsplayer.callback.Dismissable;
import com.uc.antsplayer.callback.FileCallback;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.callback.IndexListener;
import com.uc.antsplayer.callback.PlayerListener;
import com.uc.antsplayer.callback.PlayerMarker;
import com.uc.antsplayer.callback.Predicate;
import com.uc.antsplayer.callback.ProgressReporter;
import com.uc.antsplayer.callback.RefreshListener;
import com.uc.antsplayer.callback.ResultCallback;
import com.uc.antsplayer.callback.ScrollListener;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.callback.ValueListener;
import com.uc.antsplayer.callback.WebViewEventListener;
import com.uc.antsplayer.common.ui.BlurUtil;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.download.savedpage.SavedPageHelper;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.homepage.customlogo.EditLogoView;
import com.uc.antsplayer.impl.BottomTipController;
import com.uc.antsplayer.impl.ExitHandler;
import com.uc.antsplayer.impl.MainMenuActions;
import com.uc.antsplayer.impl.MainViewListener;
import com.uc.antsplayer.impl.TabViewOnLongClickListener;
import com.uc.antsplayer.impl.VideoPlayerBridge;
import com.uc.antsplayer.impl.WebViewClientImpl;
import com.uc.antsplayer.jni.NativeManager;
import com.uc.antsplayer.manager.AdBlockServiceConnector;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.manager.ViewListenerHolder;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.base.config.ConfigKeys;
import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.shortcut.ShortcutManager;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.tabview.ContentFrame;
import com.uc.antsplayer.tabview.TabPage;
import com.uc.antsplayer.tabview.TabPageController;
import com.uc.antsplayer.update.CheckVersionTask;
import com.uc.antsplayer.update.FileConfigSyncTask;
import com.uc.antsplayer.update.UpdateHandler;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.BitmapUtils;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.ConnectivityUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.PermissionUtils;
import com.uc.antsplayer.utils.RomUtils;
import com.uc.antsplayer.utils.SysUtils;
import com.uc.antsplayer.utils.ToastUtils;
import com.uc.antsplayer.utils.UrlUtils;
import com.uc.antsplayer.video.VideoPlayerManager;
import com.uc.antsplayer.view.AddFavMenuView;
import com.uc.antsplayer.view.AddressBarController;
import com.uc.antsplayer.view.FullScreenController;
import com.uc.antsplayer.view.MultiWindowView;
import com.uc.antsplayer.view.NightModeAnimator;
import com.uc.antsplayer.view.NoImageLayout;
import com.uc.antsplayer.view.SearchBar;
import com.uc.antsplayer.view.SearchCallback;
import com.uc.antsplayer.view.SearchFrame;
import com.uc.antsplayer.view.ToolbarBottomController;
import com.uc.antsplayer.view.ToolbarMenuView;
import com.uc.business.search.view.QuickInputView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with ConfigManager, TabViewManager and BookmarkManager in registerListeners and
 * with WebViewClientImpl in initDelegate. It is also the click listener of the bottom tip buttons
 * and the search callback of the find bar. onDestroy removes the config, tab, result and bookmark
 * registrations again.
 */
public class BrowserActivity extends ForeverBaseActivity
        implements StatListener, ProgressReporter, ResultCallback, IBookmarkObserver, ValueListener, View.OnTouchListener, View.OnClickListener, SearchCallback {
    /**
     * Singleton tab manager, fetched in initManagers and again in initPage if still null.
     * onDestroy calls destroy() and sets it to null, which is why several callbacks test it for
     * null before use.
     */
    private TabViewManager tabViewManager;
    /**
     * Created in initDelegate, so it is null until initPage has run and again after onDestroy;
     * updateAdToast, onNext, onPrevious and progressListener check for that.
     */
    private WebViewClientImpl webClient;
    private CustomViewHost customViewHost;
    private ViewListenerHolder listenerHolder;
    private ToolbarMenuView toolbarMenuView;
    private HistoryManager historyManager;
    private BookmarkManager bookmarkManager;
    private ForEverApp app;
    /**
     * False from the start of onCreate until the last step of initPage; while false, onNewIntent
     * stores the intent in pendingIntent instead of dispatching it.
     */
    private boolean isActivityReady = false;
    /**
     * Makes bindAdBlockService bind at most once per activity instance. It is never reset here, so
     * once bound, a rule-file update reloads rules through the existing connector instead of
     * binding again.
     */
    private boolean adBlockServiceBound = false;
    /**
     * Passed as both scale arguments to BitmapUtils.captureView when blurBackground captures the
     * root view for the multi-window background.
     */
    private float blurRatio = 0.07F;
    /**
     * Tracks whether the last onProgress call saw the home page. The first progress update after
     * leaving home hides the progress bar instead of forcing the address bar to show; later
     * updates on the same page show it.
     */
    private boolean wasHomePage = true;

    /**
     * Passed into TabViewManager.init; forwards each index change to webClient and drops it while
     * webClient is null.
     */
    IndexListener progressListener = new IndexListener() {
        @Override
        public void onProgressChanged(int progress) {
            if (BrowserActivity.this.webClient != null) {
                BrowserActivity.this.webClient.onIndexChanged(progress);
            }
        }
    };

    /**
     * Uses the sizes cached in AppConfig, so the answer is only as fresh as the last
     * onConfigurationChanged; for example 1920 wide by 1080 high gives true, and a square size
     * gives false.
     */
    private boolean isLandscape() {
        return AppConfig.screenWidth > AppConfig.screenHeight;
    }

    private NightModeAnimator nightModeAnimator;
    private View navigationBar;
    /**
     * Routes the EYE_MODE value from onConfigChanged to applyEyeMode on the UI thread, because
     * applying settings touches the tab views.
     */
    private void postEyeMode(final int eyeMode) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyEyeMode(eyeMode);
            }
        });
    }

    /**
     * AppConfig.fullScreen is written before applyFullScreenLayout and the controller run, because
     * layoutListener and scrollListener read that flag to decide whether bars may show. isResumed
     * is handed to the controller in both branches.
     */
    private void setFullScreen(final boolean enabled) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SysUtils.setFullScreen(BrowserActivity.this, enabled);
                AppConfig.fullScreen = enabled;
                applyFullScreenLayout(enabled);
                if (enabled) {
                    fullScreenController.applyFullScreen(isResumed);
                } else {
                    fullScreenController.setControlsVisible(isResumed);
                }
            }
        });
    }

    /**
     * While resumed, the switch is animated and applyNightMode runs from onPostAnimation, after
     * the animation; while paused, the theme is applied at once. The animator is created lazily on
     * the first animated switch.
     */
    private void setNightMode(final boolean enabled) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    if (isResumed) {
                        ensureNightModeAnimator();
                        nightModeAnimator.switchToNight(new NightModeAnimator.NightModeCallback() {
                            @Override
                            public void onAnimationFinished() {

                            }

                            @Override
                            public void onPostAnimation() {
                                applyNightMode(true);
                            }
                        });
                    } else {
                        applyNightMode(true);
                    }

                } else {
                    if (isResumed) {
                        ensureNightModeAnimator();
                        nightModeAnimator.switchToDay(new NightModeAnimator.NightModeCallback() {
                            @Override
                            public void onAnimationFinished() {

                            }

                            @Override
                            public void onPostAnimation() {
                                applyNightMode(false);
                            }
                        });
                    } else {
                        applyNightMode(false);
                    }
                }
            }
        });
    }

    private NoImageLayout noImageLayout;
    /**
     * Mode 1 turns image loading off. Mode 2 turns it on only if ConnectivityUtil.isWifi is true
     * at the moment the setting changes; a later network change is not followed here. Mode 0 turns
     * it on. Any other value updates the menu but leaves loading as it was. The no-image layout is
     * built only while the activity is resumed.
     */
    private void postImageLoading(final int mode) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbarMenuView.updateImageMode(mode);
                if (isResumed) {
                    if (mode == 1 || mode == 2) {
                        ensureNoImageLayout();
                    } else if (mode == 0) {
                        ensureNoImageLayout();
                    }
                }

                if (mode == 1) {
                    tabViewManager.setImageLoadingEnabled(false);
                } else if (mode == 2) {
                    tabViewManager.setImageLoadingEnabled(ConnectivityUtil.isWifi(BrowserActivity.this));
                } else if (mode == 0) {
                    tabViewManager.setImageLoadingEnabled(true);
                }
            }
        });
    }

    /**
     * Updates the multi-window view and the bottom bar's privacy logo together on the UI thread;
     * isResumed is passed to the multi-window view.
     */
    private void setPrivacyMode(final boolean enabled) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                multiWindowView.setPrivacyMode(enabled, isResumed);
                bottomBar.updatePrivacyLogo(enabled);
            }
        });
    }

    /**
     * Internal navigation entry point; always loads without the extra Referer header.
     */
    private void openUrl(String url, int type) {
        loadUrl(url, type, false);
    }

    /**
     * Maps the caller's type to a TabViewManager load mode: 1 to 2, 2 to 1, 3 to 3, 5 to 0, 6 to
     * 6, and anything else (including the intent default 0) to 4. Type 4 uses mode 4 only on the
     * home page and otherwise loads into the current tab. A null url is ignored in every branch,
     * so callers may pass an unresolved search URL. Example: type 5 with a resolved search URL
     * becomes tabViewManager.loadUrl(url, 0).
     */
    private void loadUrl(String url, int type, boolean referer) {
        switch (type) {
            case 1:
                if (url != null) {
                    tabViewManager.loadUrl(url, 2);
                }
                break;
            case 2:
                if (url != null) {
                    // referer is only true when openUrl(int, String, boolean) is called with
                    // magicMode set. The page then goes through loadUrlWithData with a fixed
                    // Referer header and no inline data, instead of plain loadUrl.
                    if (referer) {
                        Map<String, String> additionalHttpHeaders = new HashMap<>();
                        additionalHttpHeaders.put("Referer", "http://m.baidu.com/");
                        tabViewManager.loadUrlWithData(url, null, 1, additionalHttpHeaders, false);
                    } else {
                        tabViewManager.loadUrl(url, 1);
                    }
                }
                break;
            case 3:
                if (url != null) {
                    tabViewManager.loadUrl(url, 3);
                }
                break;
            case 4:
                if (url != null) {
                    if (tabViewManager.isHomePage()) {
                        tabViewManager.loadUrl(url, 4);
                    } else {
                        tabViewManager.loadInCurrentTab(url, false);
                    }
                }
                break;
            case 5:
                if (url != null) {
                    tabViewManager.loadUrl(url, 0);
                }
                break;
            case 6:
                if (url != null) {
                    tabViewManager.loadUrl(url, 6);
                }
                break;
            default:
                if (url != null) {
                    tabViewManager.loadUrl(url, 4);
                }
                break;
        }

    }

    /**
     * An intent delivered by onNewIntent before initPage finished; handleIntent dispatches it once
     * and clears it.
     */
    private Intent pendingIntent = null;

    /**
     * initView must run before TabViewManager.init, because the address bar state, search frame,
     * gesture handler, content frame and logo editor it creates are passed in. initDelegate runs
     * before restoreTabs so the page listener and custom view host are already in listenerHolder.
     * The intent is handled last, and isActivityReady is set only after that, so intents arriving
     * meanwhile are queued.
     */
    private void initPage() {
        initView();

        if (tabViewManager == null) {
            tabViewManager = TabViewManager.getInstance();
        }

        tabViewManager.init(placeholderListener, listenerHolder, app.getConfigManager(), this, addressPanel.getToolbarState(), scrollListener, searchFrame, gestureHandler, pageLoadListener, pageEventListener, fullScreenController, tabContainer, editLogoView, progressListener);
        initDelegate();
        tabViewManager.restoreTabs();
        registerActionReceiver();
        // Posted so the recovery check runs after the first layout pass. When its prompt is
        // dismissed, the bottom tip offering to reopen the last closed page is shown.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (tabViewManager != null) {
                    tabViewManager.checkRecoverablePages(new Dismissable() {
                        @Override
                        public void onDismiss() {
                            showBottomTip();
                        }
                    });
                }
            }
        });

        // Starts with an empty URL display, and the add-favorite and refresh menu entries follow
        // whether the current tab is the home page.
        addressPanel.updateUrlDisplay(null);
        toolbarMenuView.updateAddFavoriteState(tabViewManager.isHomePage());
        toolbarMenuView.updateRefreshState(tabViewManager.isHomePage());

        // Only has effect in privacy mode, where caches and stored WebView form and login data are
        // wiped on each launch.
        clearWebFormData();
        handleIntent();
        isActivityReady = true;
    }

    private AddressBarController addressPanel;
    private FullScreenController fullScreenController;
    private ToolbarBottomController bottomBar;
    /**
     * True only until the first applyFullScreenLayout call, which comes from initView. That call
     * shows or hides the bars without animation regardless of isResumed; later calls may animate.
     */
    private boolean initialLayout = true;
    private AdBlockServiceConnector adBlockConnector;

    private SearchFrame searchFrame;
    /**
     * Full screen sets the top margins of the content frame and the tab content view to 0 and
     * collapses the navigation bar to height 0. Normal mode anchors both views above the bottom
     * toolbar. After the first call, the bottom bar animates only while resumed, while the address
     * bar uses its animated show or hide either way.
     */
    private void applyFullScreenLayout(boolean fullScreen) {
        if (fullScreen) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
            lp.topMargin = 0;
            contentFrame.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tabContainer.getContentView().getLayoutParams();
            lp2.topMargin = 0;
            tabContainer.getContentView().setLayoutParams(lp2);

            if (initialLayout) {
                bottomBar.hideImmediately();
                addressPanel.hideImmediately();
            } else {
                if (isResumed) {
                    bottomBar.hide();
                } else {
                    bottomBar.hideImmediately();
                }
                addressPanel.hide();
            }
            RelativeLayout.LayoutParams navLayoutParams = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
            navLayoutParams.height = 0;
            navigationBar.setLayoutParams(navLayoutParams);

        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, R.id.toolbar_bottom);
            contentFrame.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tabContainer.getContentView().getLayoutParams();
            lp2.addRule(RelativeLayout.ABOVE, R.id.toolbar_bottom);
            tabContainer.getContentView().setLayoutParams(lp2);

            if (initialLayout) {
                bottomBar.showImmediately();
                addressPanel.showImmediately();
            } else {
                if (isResumed) {
                    bottomBar.show();
                } else {
                    bottomBar.showImmediately();
                }
                addressPanel.show();
            }
        }
        // The logo editor is told about the new mode only while it is editing.
        if (editLogoView.isEditing()) {
            editLogoView.setFullScreen(fullScreen);
        }
        initialLayout = false;
    }

    /**
     * Ad toasts are turned on in onResume and off in onPause, on back and forward navigation, and
     * by the IS_AD_TOAST setting; the call is skipped while webClient is null.
     */
    private void updateAdToast(boolean enabled) {
        if (webClient != null) {
            webClient.setAdToastEnabled(enabled);
        }
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requests dark status-bar icons, so dark=true sets the bit
     * and false clears it. The visibility is written back only when the value changed. Returns
     * false below API 23 or when there is no decor view.
     */
    private static boolean setStatusBarDarkApi23(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decor = activity.getWindow().getDecorView();
            if (decor != null) {
                int vis = decor.getSystemUiVisibility();
                if (dark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                if (decor.getSystemUiVisibility() != vis) {
                    decor.setSystemUiVisibility(vis);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reflective variant: reads the static bit from MEIZU_FLAG_DARK_STATUS_BAR_ICON, ORs it into
     * or masks it out of the window's meizuFlags instance field, and reapplies the attributes. If
     * either field is missing or access fails, the exception is caught and false is returned.
     */
    private static boolean setStatusBarDarkMeizu(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reflective variant: reads EXTRA_FLAG_STATUS_BAR_DARK_MODE from
     * android.view.MiuiWindowManager$LayoutParams and calls the window's setExtraFlags(value,
     * mask). Passing the flag as both value and mask sets it; passing 0 with the flag as mask
     * clears it. Returns false if the class, field or method is absent.
     */
    private static boolean setStatusBarDarkMiui(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getDeclaredMethod("setExtraFlags", int.class, int.class);
            extraFlagField.setAccessible(true);
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Chooses a strategy by API level. From API 23 it uses the platform flag (type 3, which falls
     * to the default branch of setStatusBarDarkByType). From API 19 to 22 it uses the reflective
     * variant matching RomUtils, or returns false if neither matches. Below API 19 it does
     * nothing. It returns true once a strategy was chosen, whatever that helper itself returns.
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarDarkByType(activity, 3, dark);
            } else {
                if (RomUtils.isMiui()) {
                    setStatusBarDarkByType(activity, 0, dark);
                } else if (RomUtils.isFlyme()) {
                    setStatusBarDarkByType(activity, 1, dark);
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Type 0 and 1 select the two reflective variants; every other type, such as the 3 used from
     * API 23, uses setStatusBarDarkApi23.
     */
    private static boolean setStatusBarDarkByType(Activity activity, int type, boolean dark) {
        switch (type) {
            case 0:
                return setStatusBarDarkMiui(activity, dark);
            case 1:
                return setStatusBarDarkMeizu(activity, dark);
            default:
                break;
        }
        return setStatusBarDarkApi23(activity, dark);
    }

    /**
     * On API 23 and above, night gives a black bar with light icons and day a white bar with dark
     * icons. On API 21 and 22 only the colour changes, after FLAG_TRANSLUCENT_STATUS is cleared,
     * because setStatusBarColor has no effect while that flag is set. Below API 21 nothing
     * changes.
     */
    public static void setStatusBarColor(Activity activity, boolean isNight) {
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(isNight ? R.color.black : R.color.white));
            setStatusBarDarkMode(activity, !isNight);
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(isNight ? R.color.black : R.color.white));
        }
    }

    /**
     * Shows the number of open tabs; onProgress rewrites it.
     */
    private TextView multiWindowSizeText;
    /**
     * Always logs the text, but shows the toast only while resumed, so bookmark notifications
     * received in the background stay silent.
     */
    private void showTip(final int textId) {
        Logger.info("BrowserActivity", "tips=====" + getString(textId));
        if (isResumed) {
            ToastUtils.getInstance().show(getString(textId));
        }
    }

    /**
     * Inflates a new tip view into bottomTipContainer on each call. The container is shown after
     * 500 ms and faded out after 5000 ms; both delays are posted through ThreadManager, and
     * onDestroy clears the main handler's queue. The recover and close buttons report to onClick.
     */
    private void showBottomTip() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomTipView = LayoutInflater.from(BrowserActivity.this).inflate(R.layout.view_bottom_tip, null);
        bottomTipView.setLayoutParams(layoutParams);
        bottomTipView.setBackgroundColor(getResources().getColor(R.color.recover_tip_bg));
        bottomTipText = (TextView) bottomTipView.findViewById(R.id.tv_bottom_tip);
        bottomTipSetting = (TextView) bottomTipView.findViewById(R.id.tv_bottom_tip_setting);
        bottomTipClose = bottomTipView.findViewById(R.id.tv_bottom_tip_close);

        bottomTipText.setText(getResources().getString(R.string.recover_closed_page));
        bottomTipSetting.setText(getResources().getString(R.string.recover));
        bottomTipSetting.setOnClickListener(this);
        bottomTipClose.setOnClickListener(this);

        bottomTipContainer.addView(bottomTipView);
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomTipContainer.setVisibility(View.VISIBLE);
            }
        }, 500);
        StatsReporter.onEvent("a43");
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideBottomTipAnimated();
            }
        }, 5000);

        // In night mode the tip gets the dark background and the recover button is dimmed to
        // NightModeManager.dimAlpha.
        if (ConfigManager.getInstance().isNightMode()) {
            findViewById(R.id.bottom_tip).setBackgroundResource(R.color.night_black_26);
            bottomTipSetting.setAlpha(NightModeManager.dimAlpha);
        }
    }

    /**
     * The whole root view is captured and blurred first, so the overlay's background shows the
     * screen as it was. On the home page the tab content view is handed over as the source view,
     * on a web page the content frame.
     */
    private void showMultiWindow() {
        Logger.debug("BrowserActivity", "multi tabview");
        blurBackground();
        if (tabViewManager.isHomePage()) {
            multiWindowView.showTabs(tabViewManager, blurredBitmap, isLandscape(), tabContainer.getContentView());
        } else {
            multiWindowView.showTabs(tabViewManager, blurredBitmap, isLandscape(), contentFrame);
        }
        multiWindowView.playShowAnimation();
    }

    /**
     * Sets the mode and then reapplies all tab settings so the change takes effect on open pages.
     */
    private void applyEyeMode(int mode) {
        tabViewManager.setEyeMode(mode);
        tabViewManager.applySettings();
    }

    private TabPageController tabContainer;
    /**
     * Pushes the theme to the tabs and every chrome controller, then sets the status bar and
     * background colours. It needs every view from initView, which is why initView calls it only
     * at its end.
     */
    private void applyNightMode(boolean enabled) {
        tabViewManager.setNightMode(enabled);
        tabViewManager.applySettings();
        tabContainer.setNightMode(enabled);
        toolbarMenuView.applyNightMode(enabled);
        addressPanel.applyNightMode(enabled);
        searchFrame.applyTheme(enabled);
        quickInputView.setNightMode(enabled);
        bottomBar.applyTheme(enabled);
        if (enabled) {
            setStatusBarColor(this, true);
            rootView.setBackgroundResource(R.color.night_black_25);
            rootView.findViewById(R.id.toolbar_bottom).setBackgroundResource(R.color.night_black_25);
            quickInputView.setBackgroundResource(R.color.night_black_25);
        } else {
            setStatusBarColor(this, false);
            quickInputView.setBackgroundResource(R.color.quick_input_view_background_color);
            rootView.setBackgroundResource(R.color.white);
            rootView.findViewById(R.id.toolbar_bottom).setBackgroundResource(R.drawable.navigation_bottom_bg);
        }
    }

    /**
     * Runs FileConfigSyncTask on a background thread 8 seconds after startup. For each file the
     * task reports, the callback reloads the matching subsystem chosen by exact file name; any
     * other name is ignored.
     */
    private void loadConfigFiles() {
        FileCallback fileCallback = new FileCallback() {
            @Override
            public void onFileReady(String fileName, File file) {
                Logger.debug("pwd", "fileName is :" + fileName);
                if (fileName.equals("topws.txt")) {
                    if (file.exists()) {
                        Logger.debug("BrowserActivity", "reinit history preset data");
                        // The whole file is read and passed to the native query store as one
                        // string decoded with the platform default charset; a missing file is
                        // skipped.
                        byte data[] = BitmapFileUtil.readBytes(file);
                        NativeManager.initNativeQueryData(0, new String(data));
                    }
                } else if (fileName.equals("urlRule.dat") || fileName.equals("cssRule.dat")) {
                    // If the service is not bound yet, binding it is enough. Otherwise the live
                    // service reloads just this file, and any failure of that call is swallowed so
                    // the sync callback keeps running.
                    if (!adBlockServiceBound) {
                        bindAdBlockService();
                    } else {
                        try {
                            adBlockConnector.getService().reloadRules(fileName);
                        } catch (Throwable e) {
                        }
                    }
                } else if (fileName.equals("shortcut.dat")) {
                    // The archive is unpacked first so loadConfig reads the new contents.
                    ShortcutManager.extractArchive(file);
                    ShortcutManager.loadConfig();
                } else if (fileName.equals("jsrules.dat")) {
                    com.uc.antsplayer.jsrule.JsRuleManager.getInstance().reload();
                } else if (fileName.equals("eyemode.dat")) {
                    NightModeManager.getInstance().reload();
                }
            }
        };

        FileConfigSyncTask checkFileTask = new FileConfigSyncTask(fileCallback);
        ThreadManager.postDelayedInBackground(checkFileTask, 8000L);
    }

    /**
     * On a search-engine result page the address bar shows the current engine's icon instead of
     * the favicon; on other pages it shows the given icon for the tab index. Nothing happens if
     * there is no back-forward list, and any exception from the history or icon calls is
     * swallowed.
     */
    private void updateAddressBarIcon(Bitmap icon, int index) {
        if (webClient.copyBackForwardList() != null) {
            try {
                WebHistoryItem item = webClient.copyBackForwardList().getCurrentItem();
                if (item != null && SearchEngineManager.getInstance().isSearchUrl(item.getUrl())) {
                    addressPanel.refreshSearchEngineIcon(ConfigManager.getInstance().getSearchEngine());
                } else {
                    addressPanel.updateIcon(icon, index);
                }
            } catch (Throwable e) {
            }
        }
    }

    private TextView bottomTipText;
    private TextView bottomTipSetting;
    private View bottomTipClose;
    private View bottomTipView;
    /**
     * Schedules CheckVersionTask on a background thread 1.5 s after startup, with a predicate that
     * decides when an update dialog may appear.
     */
    private void checkUpdate() {
        UpdateHandler updateHandler = new UpdateHandler(this);

        // the update dialog may only show on the visible home page while the search frame is closed
        Predicate homeState = new Predicate() {
            @Override
            public boolean test() {
                // The fields are read when test() is called, not when the predicate is built, so
                // the result reflects the screen at that later moment.
                if (isResumed && tabViewManager != null && tabViewManager.isHomePage()) {
                    return searchFrame == null || !searchFrame.isShown();
                }
                return false;
            }
        };

        ThreadManager.postDelayedInBackground(new CheckVersionTask(updateHandler, true, homeState), 1500L);
    }

    /**
     * Hides the menu only if it is visible, so calling this when the menu is closed is harmless.
     */
    private void hideMenu() {
        if (toolbarMenuView.getVisibility() == View.VISIBLE) {
            toolbarMenuView.hide();
        }
    }

    /**
     * The menu views are built on first open unless the delayed task in initView already did it.
     * isInitialized keeps the two paths from building twice, and the favorite and refresh entries
     * are refreshed right after building.
     */
    private void toggleMenu() {
        if (toolbarMenuView.isShown()) {
            toolbarMenuView.hide();
        } else {
            if (!toolbarMenuView.isInitialized()) {
                toolbarMenuView.initViews();
                toolbarMenuView.updateAddFavoriteState(tabViewManager.isHomePage());
                toolbarMenuView.updateRefreshState(tabViewManager.isHomePage());
            }
            toolbarMenuView.show();
        }
    }

    /**
     * Builds the page-level listeners and registers them in the shared ViewListenerHolder.
     * webClient receives the adBlockConnector already bound by initAppData and the address bar's
     * navigation controller, so initView must have run first. The long-click listener serves as
     * both the long-click and touch-point listener. It gets the display size once, here, and is
     * not rebuilt on rotation.
     */
    private void initDelegate() {
        MainViewListener mainDelegate = new MainViewListener();
        webClient = new WebViewClientImpl(this, adBlockConnector, historyManager, scrollListener, addressPanel.getNavigationController());
        webClient.addResultListener(this);
        listenerHolder.setMainListener(mainDelegate);
        listenerHolder.setPageListener(webClient);
        customViewHost = new VideoPlayerBridge(this);
        listenerHolder.setCustomViewHost(customViewHost);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        TabViewOnLongClickListener longClickListener = new TabViewOnLongClickListener(this, screenWidth, screenHeight, rootView);
        listenerHolder.setLongClickListener(longClickListener);
        listenerHolder.setTouchPointListener(longClickListener);
    }

    private ContentFrame contentFrame;
    private GestureListener gestureHandler;
    private EditLogoView editLogoView;
    private QuickInputView quickInputView;
    private RelativeLayout bottomTipContainer;
    private SearchBar findBar;
    private void initView() {
        // Menu state is seeded from ConfigManager with full screen, night and privacy mode, and 0
        // for the last argument.
        MenuModeStore viewStore = new MenuModeStore(app.getConfigManager().isFullScreen(),
                app.getConfigManager().isNightMode(), app.getConfigManager().isPrivacyMode(), 0);

        rootView = (ViewGroup) findViewById(R.id.root);
        toolbarMenuView = (ToolbarMenuView) findViewById(R.id.toolbar_menu_view);
        toolbarMenuView.setActions(menuListener, viewStore);
        searchFrame = (SearchFrame) findViewById(R.id.search_frame);
        bottomBar = new ToolbarBottomController(this, navigationListener, searchFrame, toolbarMenuView);
        bottomBar.onSettingsRefresh(menuListener, viewStore);
        multiWindowView = (MultiWindowView) findViewById(R.id.multi_window_view);
        addFavMenuView = (AddFavMenuView) findViewById(R.id.addfav_view);
        contentFrame = (ContentFrame) findViewById(R.id.content_frame);
        tabContainer = new TabPageController(rootView, this);
        quickInputView = (QuickInputView) findViewById(R.id.quick_input);
        searchFrame.attachControllers(this, quickInputView);
        // The address bar controller works on the content frame and search frame created just
        // above, so their lookups must come first.
        addressPanel = new AddressBarController(this, contentFrame, searchFrame);
        addressPanel.initViews();
        findBar = new SearchBar(this, this, contentFrame);
        multiWindowSizeText = (TextView) findViewById(R.id.multiwindow_size);
        fullScreenController = new FullScreenController(this);
        // The full-screen controller needs the bottom bar, address panel and find bar, which are
        // all created before this call.
        fullScreenController.init(bottomBar, addressPanel, findBar);
        navigationBar = findViewById(R.id.browser_navigation_bar);
        gestureHandler = new BottomTipController(this);
        editLogoView = (EditLogoView) findViewById(R.id.editlogo_view);
        bottomTipContainer = (RelativeLayout) findViewById(R.id.rl_bottom_tip);
        // First layout call: initialLayout is still true, so the bars switch without animation.
        applyFullScreenLayout(AppConfig.fullScreen);

        // Registered so the bottom bar can hide while the soft keyboard covers the screen; removed
        // in onDestroy.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Builds the menu views 3 s after startup unless toggleMenu already did. Any error is
        // caught here so the deferred work cannot take down the activity.
        Runnable toolbarTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!toolbarMenuView.isInitialized()) {
                        toolbarMenuView.initViews();
                        toolbarMenuView.updateAddFavoriteState(tabViewManager.isHomePage());
                        toolbarMenuView.updateRefreshState(tabViewManager.isHomePage());
                    }
                } catch (Throwable ex) {
                }
            }
        };

        if (ConfigManager.getInstance().isNightMode()) {
            applyNightMode(true);
        } else {
            applyNightMode(false);
        }
        ThreadManager.postDelayed(toolbarTask, 3000);
    }

    /**
     * Runs in onCreate before setContentView, so nothing here may touch views. dispatchIntent also
     * calls it, together with initPage, when tabViewManager is null.
     */
    private void initAppData() {
        bindAdBlockService();
        initManagers();
        registerListeners();

        // The favicon database is opened only on API 18 and below, in the app-private icons
        // directory.
        if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        }
        checkUpdate();
        loadConfigFiles();
    }

    private void initManagers() {
        // Each manager is a singleton shared across the app; onDestroy releases and clears these
        // references.
        historyManager = HistoryManager.getInstance();
        bookmarkManager = BookmarkManager.getInstance();
        tabViewManager = TabViewManager.getInstance();
        listenerHolder = ViewListenerHolder.getInstance();
    }

    /**
     * Creates the animator on first use and keeps it for later switches.
     */
    private void ensureNightModeAnimator() {
        if (nightModeAnimator == null) {
            nightModeAnimator = new NightModeAnimator(this, rootView);
            nightModeAnimator.bindViews();
        }
    }

    /**
     * Creates the no-image layout on first use and keeps it for later mode changes.
     */
    private void ensureNoImageLayout() {
        if (noImageLayout == null) {
            noImageLayout = new NoImageLayout(this, rootView);
            noImageLayout.bindViews();
        }
    }

    /**
     * Each registration here is reversed in onDestroy.
     */
    private void registerListeners() {
        app.getConfigManager().addListener(this);
        tabViewManager.addListener(this);
        bookmarkManager.registerObserver(this);
    }

    private void clearWebFormData() {
        // Clear webform data (user input)
        if (ConfigManager.getInstance().isPrivacyMode()) {
            // Each WebView store is cleared only if it reports data. Any failure is logged instead
            // of aborting startup.
            try {
                com.uc.antsplayer.utils.CacheCleaner.clear(this.getApplicationContext());
                tabViewManager.clearCache();
                if (WebViewDatabase.getInstance(getApplicationContext()).hasFormData()) {
                    WebViewDatabase.getInstance(getApplicationContext().getApplicationContext()).clearFormData();
                }
                if (WebViewDatabase.getInstance(getApplicationContext()).hasHttpAuthUsernamePassword()) {
                    WebViewDatabase.getInstance(getApplicationContext().getApplicationContext()).clearHttpAuthUsernamePassword();
                }
                if (WebViewDatabase.getInstance(getApplicationContext()).hasUsernamePassword()) {
                    WebViewDatabase.getInstance(getApplicationContext().getApplicationContext()).clearUsernamePassword();
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Listens for three app-internal actions, all handled by actionReceiver: downloading state,
     * download statistics and download folder changes.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.uc.antsplayer.action_has_downloading_task");
        filter.addAction("com.uc.antsplayer.action_add_download_statistics");
        filter.addAction("com.uc.antsplayer.ACTION_DOWNLOAD_FOLDER_CHANGED");
        ForEverApp.registerOwnReceiver(this, actionReceiver, filter);
    }

    private AddFavMenuView addFavMenuView;
    private MultiWindowView multiWindowView;

    private Bitmap blurredBitmap;
    private boolean isResumed;

    private ViewGroup rootView;

    /**
     * Hides the bottom bar while the soft keyboard is up and brings it back afterwards. It does
     * nothing while the content frame is not shown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!contentFrame.isShown()) {
                return;
            }
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();
            // The keyboard height is the root height minus the visible frame. For example, with a
            // 1920 px root and a visible frame from 0 to 1000, it is 920, which is above 1920 / 3
            // = 640, so the bar hides. With the frame at 0 to 1850 it is 70, and the bar returns
            // unless full screen is on.
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            if (keyboardHeight > screenHeight / 3) { //keyboard is shown
                if (bottomBar.isShowing()) {
                    bottomBar.hideImmediately();
                }
            } else {
                if (!bottomBar.isShowing() && !AppConfig.fullScreen) {
                    bottomBar.showImmediately();
                }
            }
        }
    };

    /**
     * Binds the ad-block service once and, if webClient already exists, hands it the new
     * connector. At startup webClient is still null, and initDelegate passes the connector in its
     * constructor instead.
     */
    private void bindAdBlockService() {
        if (adBlockServiceBound) {
            return;
        }
        adBlockConnector = new AdBlockServiceConnector();
        adBlockConnector.bindAdBlockService(this);
        if (webClient != null) {
            webClient.setAdBlockConnector(adBlockConnector);
        }
        adBlockServiceBound = true;
    }

    /**
     * Hides the address bar at once so the find bar takes its place; onClose brings the address
     * bar back.
     */
    public void openFindBar() {
        addressPanel.hideImmediately();
        findBar.showSearchBar();
        findBar.openSearch();
        findBar.setSearching(true);
    }

    /**
     * Falls back to the text in the address bar when the tab reports no URL, then refreshes the
     * bookmark state for that URL. It returns early when there is no tab manager or current tab.
     */
    public void updateAddressBar() {
        if (tabViewManager == null || tabViewManager.getCurrentTab() == null) {
            return;
        }
        String url = tabViewManager.getCurrentUrl();
        if (url == null || url.isEmpty()) {
            url = addressPanel.urlText.getText().toString();
        }
        addressPanel.updateBookmarkState(url);
    }

    /**
     * Moves to the next match; onPrevious passes false to go backwards. Both close the soft
     * keyboard first.
     */
    @Override
    public void onNext() {
        if (webClient != null) {
            hideIM();
            webClient.findNext(true);
        }
    }

    /**
     * Integer settings. Font size is applied on the UI thread, eye and image modes through their
     * post helpers, and the search engine index updates both engine icons.
     */
    @Override
    public void onConfigChanged(String flag, final int value) {
        if (flag.equals("FONT_SIZE")) {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabViewManager.setFontSize(value);
                }
            });
        } else if (flag.equals("EYE_MODE")) {
            postEyeMode(value);
        } else if (flag.equals("ENABLE_IMG")) {
            postImageLoading(value);
        } else if (flag.equals("AD_BLOCKED_COUNT") && ConfigManager.getInstance().isAdBlockTipEnabled()) {
            ToastUtils.getInstance().showWithAction(String.format(getResources().getString(R.string.setting_ad_block_count), value),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfigManager.getInstance().setAdBlockTipEnabled(false);
                        }
                    }, getString(R.string.never_mind_block_tip), getResources().getColor(R.color.ad_block_not_tip_color));
        } else if (flag.equals("SEARCH_ENGINE")) {
            if (searchFrame != null) {
                searchFrame.loadEngineIcon(value);
            }
            if (addressPanel != null) {
                addressPanel.refreshSearchEngineIcon(ConfigManager.getInstance().getSearchEngine());
            }
        }
    }

    /**
     * Ignores results for tabs other than the current one. When notify is false, the address bar
     * may be shown, its URL text and the menu entries are updated, and the tab state is synced.
     * When notify is true, only the bottom-bar buttons and the bookmark state are refreshed.
     */
    @Override
    public void onResult(final String url, int index, final boolean notify) {
        if (index == tabViewManager.getCurrentIndex()) {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The address bar is not forced visible in full screen or on the home page.
                    if (!AppConfig.fullScreen && !notify && !tabViewManager.isHomePage()) {
                        addressPanel.showAddressBarIfNeeded(true);
                    }
                    if (!notify && tabViewManager != null) {
                        addressPanel.updateUrlDisplay(url);
                        toolbarMenuView.updateAddFavoriteState(tabViewManager.isHomePage());
                        toolbarMenuView.updateRefreshState(tabViewManager.isHomePage());
                    }
                    if (tabViewManager != null && tabViewManager.getCurrentTab() != null) {
                        bottomBar.updateEnabledState(tabViewManager.isHomePage(), tabViewManager.getCurrentTab().isLoading(), tabViewManager.getCurrentTab().canGoForward(), tabViewManager.getCurrentTab().canGoBack());
                    }
                    updateAddressBar();
                }
            });

            if (!notify) {
                tabViewManager.syncState();
            }
        }
        Logger.info("", "---------notifyUrlChanged(final String url,");
    }

    /**
     * String settings. search_key_changed updates the search frame's key. ON_PAGE_STARTED closes
     * an active find and picks the address-bar icon for the page being started.
     */
    @Override
    public void onConfigChanged(String flag, String value) {
        if (flag.equals("search_key_changed")) {
            searchFrame.setSearchKey(value);
        } else if (flag.equals("ON_PAGE_STARTED")) {
            if (findBar != null && findBar.isSearching()) {
                findBar.hideIfVisible();
            }
            try {
                // A real site URL that is not a search URL or engine keyword resets the icon to
                // the default only when its host differs from the current URL. Navigation inside
                // one site therefore keeps its favicon. Search URLs and keywords get the engine
                // icon instead.
                if (UrlUtils.isValidUrl(value) && !SearchEngineManager.getInstance().isSearchUrl(value) && !SearchEngineManager.getInstance().hasEngineKeyword(value)) {
                    if (!UrlUtils.isSameHost(TabViewManager.getInstance().getCurrentUrl(), value)) {
                        addressPanel.updateIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_default), TabViewManager.getInstance().getCurrentIndex());
                    }
                } else {
                    addressPanel.refreshSearchEngineIcon(ConfigManager.getInstance().getSearchEngine());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrevious() {
        if (webClient != null) {
            hideIM();
            webClient.findNext(false);
        }
    }

    /**
     * The view updates run on the UI thread, but syncState at the end runs right away on the
     * calling thread. The tab count, bottom-bar buttons and menu entries are refreshed on every
     * call.
     */
    @Override
    public void onProgress(final String url, final int progress) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                multiWindowSizeText.setText(String.valueOf(tabViewManager.getTabCount()));
                bottomBar.updateEnabledState(tabViewManager.isHomePage(), tabViewManager.getCurrentTab().isLoading(), tabViewManager.getCurrentTab().canGoForward(), tabViewManager.getCurrentTab().canGoBack());
                toolbarMenuView.updateAddFavoriteState(tabViewManager.isHomePage());
                toolbarMenuView.updateRefreshState(tabViewManager.isHomePage());
                if (tabViewManager.isHomePage()) {
                    addressPanel.collapseBar();
                    wasHomePage = true;
                } else {
                    if (!AppConfig.fullScreen) {
                        if (wasHomePage) {
                            addressPanel.hideProgressBar();
                        } else {
                            addressPanel.showAddressBarIfNeeded(true);
                        }
                        // A current tab at 100 gets the refresh button and anything lower the stop
                        // button; for example 60 shows stop.
                        if (tabViewManager.getCurrentTab().getProgress() >= 100) {
                            addressPanel.showRefreshButton();
                        } else {
                            addressPanel.showStopButton();
                        }
                        Logger.debug("BrowserActivity", "get progress=" + tabViewManager.getCurrentTab().getProgress());
                    }
                    addressPanel.updateUrlDisplay(url);
                    addressPanel.makeBarVisible();
                    wasHomePage = false;
                }
            }
        });

        tabViewManager.syncState();
    }

    /**
     * Closing find clears the keyboard, restores the address bar hidden by openFindBar, and
     * removes match highlighting.
     */
    @Override
    public void onClose() {
        hideIM();
        if (addressPanel != null) {
            addressPanel.showImmediately();
        }
        if (webClient != null) {
            webClient.clearMatches();
        }
    }

    /**
     * Entry point for the search callback. magicMode becomes the referer flag, so type 2 with
     * magicMode set loads with the Referer header.
     */
    @Override
    public void openUrl(int type, String url, boolean magicMode) {
        loadUrl(url, type, magicMode);
    }

    /**
     * The root view is captured with RGB_565 at blurRatio scale and then blurred; only the blur
     * step is timed for the log. The result is kept in blurredBitmap for rotation and recycled in
     * onDestroy.
     */
    public void blurBackground() {
        blurredBitmap = BitmapUtils.captureView(rootView, blurRatio, blurRatio, Bitmap.Config.RGB_565);
        long time = System.currentTimeMillis();
        blurredBitmap = BlurUtil.blur(this, blurredBitmap, 4);
        Logger.debug("BrowserActivity", "Blur time:"
                + String.valueOf(System.currentTimeMillis() - time));
    }

    /**
     * Old matches are cleared before each new search. From API 16 the count is reported once
     * counting is done: activeMatchOrdinal is zero-based, so ordinal 2 of 5 matches shows 3 of 5,
     * and no matches shows 0 of 0. Older versions search without a listener, so no count is shown.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onQueryChanged(String query) {
        webClient.clearMatches();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webClient.findAllAsync(query, new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    if (isDoneCounting) {
                        findBar.updateResultCount(numberOfMatches == 0 ? 0 : activeMatchOrdinal + 1, numberOfMatches);
                    }
                }
            });

        } else {
            webClient.findAllAsync(query, null);
        }
    }

    /**
     * Bottom-bar bookmark action: a URL that is already bookmarked only gets the fav_already
     * toast; otherwise toggleBookmark opens the editor.
     */
    private RefreshListener bookmarkClickListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            if (BookmarkManager.getInstance().isUrlExist(
                    TabViewManager.getInstance().getCurrentUrl())) {
                ToastUtils.getInstance().show(
                        getResources().getString(R.string.fav_already));
            } else {
                toggleBookmark();
            }
        }
    };

    /**
     * Built at field initialisation, before onCreate runs, with this activity and the bookmark
     * listener.
     */
    private ImageModeController menuListener = new MainMenuActions(this, bookmarkClickListener);

    /**
     * Handlers for the bottom toolbar buttons.
     */
    private PlayerListener navigationListener = new PlayerListener() {
        @Override
        public void onBack() {
            updateAdToast(false);
            tabViewManager.goBack();
            hideMenu();
            webClient.clearMatches();
            dismissInputAndFind();
            updateAddressBarIcon(currentFavicon(), TabViewManager.getInstance().getCurrentIndex());
        }

        @Override
        public void onForward() {
            // Going forward marks the address bar to be shown unless full screen is on.
            updateAdToast(false);
            tabViewManager.goForward();
            if (!AppConfig.fullScreen) {
                addressPanel.markShouldShow();
            }
            hideMenu();
            updateAddressBarIcon(currentFavicon(), TabViewManager.getInstance().getCurrentIndex());
        }

        @Override
        public void onMultiWindow() {
            showMultiWindow();
            hideMenu();
            findBar.hideIfVisible();
        }

        @Override
        public void onMenu() {
            toggleMenu();
        }

        // On the home page this only shows a toast; otherwise it navigates home and collapses the
        // address bar. The menu is closed in both cases.
        @Override
        public void onHome() {
            if (tabViewManager.isHomePage()) {
                ToastUtils.getInstance().showRes(R.string.already_on_home_page);
            } else {
                tabViewManager.goHome();
                addressPanel.collapseBar();
            }

            hideMenu();
        }
    };

    /**
     * Empty implementation passed as the first argument of TabViewManager.init.
     */
    private PlayerMarker placeholderListener = new PlayerMarker() {};

    /**
     * Handles the three actions registered in registerActionReceiver.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.uc.antsplayer.action_has_downloading_task")) {
                // The downloading state is stored through ConfigWrapper under HAS_DOWNLOADING_TASK
                // and mirrored in the menu's download indicator; it defaults to false when the
                // extra is missing.
                boolean hasTask = intent.getBooleanExtra("HAS_DOWNLOADING_TASK", false);
                ConfigWrapper.putBoolean("HAS_DOWNLOADING_TASK", hasTask);
                ConfigWrapper.apply();
                toolbarMenuView.updateDownloadIndicator(hasTask);
            } else if (TextUtils.equals(intent.getAction(), "com.uc.antsplayer.action_add_download_statistics")) {
                intent.getStringExtra("DOWNLOAD_FILENAME");
            } else if (TextUtils.equals(intent.getAction(), "com.uc.antsplayer.ACTION_DOWNLOAD_FOLDER_CHANGED")) {
                // The new download root from the extra is stored under key_down_root.
                ConfigWrapper.putString("key_down_root", intent.getStringExtra("key_down_root"));
                ConfigWrapper.apply();
            }
        }
    };

    private void dismissInputAndFind() {
        hideIM();
        findBar.hideSearchBar();
    }

    /**
     * Boolean settings. The mode switches go to their UI-thread helpers. KEY_PAGE_REFRESH resets
     * the icon and find state as a navigation does. KEY_RESET_ICON clears the current tab's icon.
     * KEY_OPEN_BOOKMARK opens the bookmark list.
     */
    @Override
    public void onConfigChanged(String flag, boolean val) {
        if (flag.equals("ENABLE_NIGHT_MODE")) {
            setNightMode(val);
        } else if (flag.equals("ENABLE_FULL_SCREEN")) {
            setFullScreen(val);
        } else if (flag.equals("PRIVACY_MODE")) {
            setPrivacyMode(val);
        } else if (flag.equals("IS_AD_TOAST")) {
            updateAdToast(val);
        } else if (flag.equals("HIDE_IM")) {
            hideIM();
        } else if (flag.equals(ConfigKeys.KEY_PAGE_REFRESH)) {
            updateAddressBarIcon(currentFavicon(), TabViewManager.getInstance().getCurrentIndex());
            webClient.clearMatches();
            dismissInputAndFind();
        } else if (flag.equals(ConfigKeys.KEY_RESET_ICON)) {
            try {
                addressPanel.updateIcon(null, TabViewManager.getInstance().getCurrentIndex());
            } catch (Throwable e) {
            }
        } else if (flag.equals(ConfigKeys.KEY_OPEN_BOOKMARK)) {
            startActivity(new Intent(this, BookmarkActivity.class));
        } else {
            flag.equals(ConfigKeys.KEY_OPEN_HISTORY);
        }
    }

    /**
     * Runs on the UI thread: the bookmark state in the address bar is refreshed and, if requested,
     * the message resource is shown through showTip, which stays silent while paused.
     */
    @Override
    public void notifyBookmarkChanged(final int resId, List<BookmarkInfo> infoList, final boolean showToast) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAddressBar();
                if (showToast) {
                    showTip(resId);
                }
            }
        });
    }

    /**
     * Request code 12 goes to the one-shot handler kept by BitmapFileUtil. The handler is cleared
     * after use so a later result cannot reach it again. Other codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            com.uc.antsplayer.photo.ImageResultHandler handler = BitmapFileUtil.getActivityResultHandler();
            if (handler != null) {
                handler.handleResult(requestCode, resultCode, data);
                BitmapFileUtil.clearActivityResultHandler();
            }
        }
        Logger.info("", "requestCode = " + requestCode);
        Logger.info("", "resultCode = " + resultCode);
    }

    /**
     * Back closes the topmost overlay first, in this order: search frame, menu, multi-window,
     * add-favorite menu, logo editor, find bar. With none open it navigates back, or hands over to
     * ExitHandler when the home page has no history. Any exception is logged instead of
     * propagated.
     */
    @Override
    public void onBackPressed() {
        try {
            if (searchFrame != null && searchFrame.isShown()) {
                searchFrame.hide(true);
            } else if (toolbarMenuView != null && toolbarMenuView.isShown()) {
                toolbarMenuView.hide();
            } else if (multiWindowView != null && multiWindowView.isShown()) {
                multiWindowView.dismiss();
            } else if (addFavMenuView != null && addFavMenuView.isActive() && addFavMenuView.isShown()) {
                addFavMenuView.dismiss();
            } else if (editLogoView != null && editLogoView.isShown()) {
                editLogoView.exitEditMode();
            } else if (findBar != null && findBar.isVisible()) {
                dismissInputAndFind();
            } else if (tabViewManager != null) {
                if (tabViewManager.isHomePage() && tabViewManager.getCurrentTab() != null && !tabViewManager.getCurrentTab().canGoBack()) {
                    new ExitHandler().onExitRequested(BrowserActivity.this);
                } else {
                    updateAdToast(false);
                    tabViewManager.goBack();
                }
            }
        } catch (Exception ex){
            Logger.error(ex);
        }
    }

    /**
     * Recover removes the tip, clears the address-bar icon and reopens TabViewManager's
     * lastClosedUrl with type 0, which loadUrl maps to mode 4. Close only removes the tip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom_tip_setting:
                bottomTipContainer.removeView(bottomTipView);
                bottomTipContainer.setVisibility(View.GONE);
                addressPanel.updateIcon(null, TabViewManager.getInstance().getCurrentIndex());
                openUrl(TabViewManager.getInstance().lastClosedUrl, 0);
                StatsReporter.onEvent("a44");
                break;
            case R.id.tv_bottom_tip_close:
                bottomTipContainer.removeView(bottomTipView);
                bottomTipContainer.setVisibility(View.GONE);
                StatsReporter.onEvent("a45");
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes everything that depends on screen size after rotation. Each component is checked
     * for null because this can run before initView finished.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While a video plays full screen the activity is forced to landscape and the player is
        // laid out again.
        if (VideoPlayerManager.getInstance().isFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            VideoPlayerManager.getInstance().refreshLayout();
        }
        // Updates the cached size that isLandscape reads, so the multi-window call below sees the
        // new orientation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;
        if (searchFrame != null) {
            searchFrame.hideDelayed();
        }
        if (bottomBar != null) {
            bottomBar.release();
        }
        if (toolbarMenuView != null && toolbarMenuView.isInitialized()) {
            toolbarMenuView.clearState();
        }
        if (multiWindowView != null) {
            boolean isLandscape = isLandscape();
            // Passes the blurred bitmap captured when the multi-window view was last opened, which
            // may be null if it was never opened.
            multiWindowView.onOrientationChanged(isLandscape, blurredBitmap);
        }
        if (gestureHandler != null) {
            gestureHandler.onGestureStart();
        }
        if (fullScreenController != null) {
            fullScreenController.updateButtonPosition();
        }
        if (tabContainer != null) {
            tabContainer.getContentView().requestLayout();
        }
    }

    /**
     * The order matters: services and managers first, then the layout, then initPage, which needs
     * both. isActivityReady is cleared first so intents arriving during setup are queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityReady = false;
        Logger.debug("BrowserActivity", "onCreate is call!!!");
        app = ForEverApp.getInstance();
        startup.core.init.impl.StartupInitializer.init();
        // resetScreenSize is called only when the cached width exceeds the height.
        if (AppConfig.screenWidth > AppConfig.screenHeight) {
            resetScreenSize();
        }
        initAppData();
        // API 19 uses its own layout variant.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_browser_19);
        } else {
            setContentView(R.layout.activity_browser);
        }

        initPage();

        // The touch slop is read one second later on a worker thread; until then
        // AppConfig.touchSlop keeps whatever value it already had.
        Runnable touchSlopTask = new Runnable() {
            @Override
            public void run() {
                AppConfig.touchSlop = ViewConfiguration.get(app).getScaledTouchSlop();
            }
        };

        ThreadManager.postDelayedOnWorker(touchSlopTask, 1000);
    }

    /**
     * Unregisters from every manager, releases the views and the ad-block connection, and drops
     * pending main-thread work before calling super.
     */
    @Override
    protected void onDestroy() {
        ThreadManager.release();
        try {
            // Wrapped in a try so a failing removal does not stop the rest of the teardown.
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } catch (Throwable ex){}
        BitmapFileUtil.clearCache();
        BitmapFileUtil.clearActivityResultHandler();
        if (tabViewManager != null) {
            tabViewManager.removeListener(this);
            tabViewManager.destroy();
            tabViewManager = null;
        }
        if (webClient != null) {
            webClient.removeResultListener(this);
            webClient = null;
        }
        if (listenerHolder != null) {
            listenerHolder.release();
            listenerHolder = null;
        }
        if (historyManager != null) {
            historyManager.release();
            historyManager = null;
        }
        if (bookmarkManager != null) {
            bookmarkManager.unregisterObserver(this);
            bookmarkManager = null;
        }
        if (multiWindowView != null) {
            multiWindowView.release();
        }
        app.getConfigManager().removeListener(this);
        if (adBlockConnector != null) {
            adBlockConnector.unbindAdBlockService(this);
            adBlockConnector = null;
        }
        if (tabContainer != null) {
            tabContainer.release();
        }
        if (toolbarMenuView != null) {
            toolbarMenuView.releaseResources();
        }
        if (bottomBar != null) {
            bottomBar.unregisterListener();
        }
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
        }
        if (actionReceiver != null) {
            try {
                // Wrapped in a try so a failing unregister does not stop the rest of the teardown.
                unregisterReceiver(actionReceiver);
            } catch (Throwable ex) {
            }
        }
        // Removes every callback still queued on the main handler, such as the delayed bottom-tip
        // runnables, so none runs against destroyed views.
        ThreadManager.getMainHandler().removeCallbacksAndMessages(null);
        PermissionUtils.dismissPermissionBar();
        super.onDestroy();
    }

    /**
     * Returns the current history entry of the page, or null when there is no webClient, list or
     * current item.
     */
    private WebHistoryItem currentHistoryItem() {
        if (webClient != null) {
            WebBackForwardList list = webClient.copyBackForwardList();
            if (list != null && list.getCurrentItem() != null) {
                return list.getCurrentItem();
            }
        }
        return null;
    }

    /**
     * Favicon of the current history entry, or null; updateAddressBarIcon accepts null.
     */
    private Bitmap currentFavicon() {
        WebHistoryItem item = currentHistoryItem();
        return item != null ? item.getFavicon() : null;
    }

    /**
     * Deletes the bookmark if the current URL already has one. Otherwise it opens the bookmark
     * editor prefilled with the current title and URL, using a slide transition.
     */
    private void toggleBookmark() {
        String url = TabViewManager.getInstance().getCurrentUrl();
        if (BookmarkManager.getInstance().isUrlExist(url)) {
            BookmarkManager.getInstance().deleteBookmarkByUrl(url);
        } else {
            Intent i = new Intent(this, EditBookmarkActivity.class);
            i.putExtra("name", TabViewManager.getInstance().getCurrentTitle());
            i.putExtra("url", url);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            StatsReporter.onEvent("a21");
        }
    }

    /**
     * A queued pendingIntent is dispatched first and cleared. If that intent was handled, the
     * launch intent is skipped, so a stale launch URL is not reopened. Otherwise the launch intent
     * is handled as a web search or, if it carries a goto URL, as a page load in a reset current
     * tab.
     */
    private void handleIntent() {
        Logger.debug("BrowserActivity", "handleIntent");
        if (pendingIntent != null) {
            boolean validAction = dispatchIntent(pendingIntent);
            pendingIntent = null;
            if (validAction) {
                return;
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_WEB_SEARCH)) {
                handleWebSearch(intent);
            } else {
                final int type = intent.getIntExtra(
                        "com.uc.antsplayer.BrowserActivity.type.from", 0);
                final String gotoUrl = intent
                        .getStringExtra("com.uc.antsplayer.BrowserActivity.goto");
                if (!TextUtils.isEmpty(gotoUrl)) {
                    tabViewManager.resetCurrentTab();
                    // Posted so the load starts after the current layout pass, once the reset tab
                    // is in place.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            openUrl(gotoUrl, type);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true when the intent was consumed: a web search, a saved-page request (even when the
     * path is rejected), or any intent with a goto extra (even an empty one). It returns false
     * only when none of these apply.
     */
    private boolean dispatchIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_WEB_SEARCH)) {
            handleWebSearch(intent);
            return true;
        }
        if (action != null && action.equals("com.uc.antsplayer.BrowserActivity.load.savedpage")) {
            String filePath = intent.getStringExtra("com.uc.antsplayer.BrowserActivity.type.load.savedpage.data");

            Logger.debug("BrowserActivity", "filePath:" + filePath);
            // A path that SavedPageHelper does not accept is consumed without loading anything.
            if (!SavedPageHelper.isSavedPage(this, filePath)) {
                return true;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String content = new String(BitmapFileUtil.readBytes(new File(filePath)));
                tabViewManager.loadUrlWithData(filePath, content, 4, null, true);
            } else {
                String url = "file://" + filePath;
                tabViewManager.loadUrl(url, 0);
            }
            return true;
        }
        if (intent.hasExtra("com.uc.antsplayer.BrowserActivity.goto")) {
            try {
                addressPanel.updateIcon(null, TabViewManager.getInstance().getCurrentIndex());
            } catch (Throwable ex) {
            }
            final int type = intent.getIntExtra(
                    "com.uc.antsplayer.BrowserActivity.type.from", 0);
            final String gotoUrl = intent
                    .getStringExtra("com.uc.antsplayer.BrowserActivity.goto");
            if (TextUtils.isEmpty(gotoUrl)) {
                return true;
            }
            if (Intent.ACTION_VIEW.equals(action)) {
                StatsReporter.onEvent("a55");
            }

            // A goto intent can arrive after onDestroy cleared tabViewManager; in that case the
            // full startup sequence runs again here.
            if (tabViewManager == null) {
                initAppData();
                initPage();
            }

            if (rootView != null) {
                rootView.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      // startsWith("http") already covers https. A URL that begins
                                      // with the url_google_hk resource string is treated as a
                                      // query: the remaining text becomes the keyword and is
                                      // resolved with the current search engine, then loaded as
                                      // type 5. If resolving throws, url stays null and openUrl
                                      // ignores it.
                                      if (!TextUtils.isEmpty(gotoUrl)
                                              && (gotoUrl.startsWith("http") || gotoUrl
                                              .startsWith("https"))) {
                                          String searchPrefix = ForEverApp.getContext().getString(R.string.url_google_hk);
                                          if (!TextUtils.isEmpty(gotoUrl) && gotoUrl.startsWith(searchPrefix)) {
                                              String keyword = gotoUrl.substring(searchPrefix.length());
                                              String url = null;
                                              try {
                                                  url = SearchEngineManager.getInstance().getSearchUrl(keyword);
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }
                                              openUrl(url, 5);
                                          } else {
                                              openUrl(gotoUrl, type);
                                          }
                                      } else {
                                          openUrl(gotoUrl, type);
                                      }
                                      // The search frame is closed without animation so the loaded
                                      // page is visible.
                                      if (searchFrame != null && searchFrame.isShown()) {
                                          searchFrame.hide(false);
                                      }
                                  }
                              }
                );
            }
            return true;
        }
        return false;
    }

    /**
     * The query is capped at 200 characters, so a 250-character query keeps its first 200. An
     * OutOfMemoryError while reading the extra is reported through MobclickAgent and the search is
     * dropped. An empty query, or one that resolves to an empty URL, loads nothing.
     */
    private void handleWebSearch(Intent intent) {
        String query = null;
        try {
            query = intent.getStringExtra("query");
            if (query != null && query.length() > 200) {
                query = query.substring(0, 200);
            }
        } catch (OutOfMemoryError e){
            MobclickAgent.reportError(this, e);
            return;
        }
        if (!TextUtils.isEmpty(query)) {
            try {
                final String resolved = SearchEngineManager.getInstance().getSearchUrl(query);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(resolved)) {
                            openUrl(resolved, 5);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fade-out runs on the container, and the tip view is removed and the container hidden
     * only once the animation ends.
     */
    private void hideBottomTipAnimated() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.tip_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomTipContainer.removeView(bottomTipView);
                bottomTipContainer.setVisibility(View.GONE);
            }
        });
        bottomTipContainer.startAnimation(anim);
    }

    /**
     * Before setup completes, only the newest intent is kept: a second early intent replaces the
     * first. After setup, the intent is dispatched at once and its result is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("BrowserActivity", "onNewIntent");
        if (intent != null) {
            if (!isActivityReady) {
                pendingIntent = intent;
            } else {
                dispatchIntent(intent);
            }
        }
    }

    /**
     * isResumed turns false first, so later changes apply without animation; ad toasts are turned
     * off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        TabViewManager.getInstance().onPause();
        updateAdToast(false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Permission results go to PermissionUtils before the base class sees them.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * isResumed turns true, the tab container resumes after the next layout pass, ad toasts are
     * turned back on, and storage permission is requested with its tip.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    tabContainer.resume();
                }
            });
        }
        TabViewManager.getInstance().onResume();
        updateAdToast(true);

        PermissionUtils.requestStoragePermissionWithTip(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hands bottom-bar touches to the bottom bar controller. A down event is always consumed, an
     * up event is consumed only when it completes a press, and a move event is consumed while it
     * still counts as a tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.verbose("BrowserActivity", "ACTION_DOWN");
                bottomBar.onTouchDown(event);
                return true;
            case MotionEvent.ACTION_UP:
                Logger.verbose("BrowserActivity", "ACTION_UP");
                return bottomBar.performClickIfPressed(event);
            case MotionEvent.ACTION_MOVE:
                return bottomBar.isTapGesture(event);
            default:
                return false;
        }
    }


    /**
     * Moves the address bar with page scrolling, and does nothing while in full screen. A drag
     * start shows the bar, a drag end restores it, and the end of a fling hides it; the last two
     * apply only to a visible web page, not the home page.
     */
    private ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onDragStart() {
            if (AppConfig.fullScreen) {
                return;
            }
            addressPanel.showAddressBarIfNeeded(false);
        }

        @Override
        public void onDragEnd() {
            if (AppConfig.fullScreen) {
                return;
            }
            if (contentFrame.isShown() && !tabViewManager.isHomePage()) {
                addressPanel.restoreAddressBar();
            }
        }

        @Override
        public void onFlingEnd() {
            if (AppConfig.fullScreen) {
                return;
            }
            if (contentFrame.isShown() && !tabViewManager.isHomePage()) {
                addressPanel.hide();
            }
        }

        @Override
        public void onScrollChanged() {
        }
    };

    /**
     * Only the current tab's title goes into the address bar, but the bookmark check runs for any
     * tab. The find bar is closed whenever a title arrives.
     */
    private TabPage.PageLoadListener pageLoadListener = new TabPage.PageLoadListener() {
        @Override
        public void onTitleReceived(String title, int index) {
            if (tabViewManager == null) {
                return;
            }

            if (index == tabViewManager.getCurrentIndex()) {
                addressPanel.setUrlText(title);
            }

            if (tabViewManager.getTab(index) == null) {
                return;
            }
            String url = tabViewManager.getTab(index).getUrl();
            if (!TextUtils.isEmpty(url) && bookmarkManager.isUrlExist(url)) {
                BookmarkInfo bookmarkInfo = bookmarkManager
                        .queryBookmarkInfoByUrl(url);
                // A bookmark whose stored name is just its URL is added again under the same
                // folder, this time with the received title.
                if (TextUtils.equals(bookmarkInfo.name, url)) {
                    bookmarkManager.reAddToFav(title, url,
                            bookmarkInfo.parentId);
                }
            }
            findBar.hideIfVisible();
        }
    };

    /**
     * Favicons are ignored once onDestroy has cleared tabViewManager; otherwise they go to
     * updateAddressBarIcon, where search result pages get the engine icon instead.
     */
    private TabPage.PageEventListener pageEventListener = new TabPage.PageEventListener() {
        @Override
        public void onIconReceived(Bitmap favicon, int index) {
            if (tabViewManager == null) {
                return;
            }
            updateAddressBarIcon(favicon, index);
        }
    };
}
