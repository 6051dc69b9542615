package com.uc.antsplayer.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.callback.IndexListener;
import com.uc.antsplayer.callback.PlayerListener;
import com.uc.antsplayer.callback.PlayerMarker;
import com.uc.antsplayer.callback.RefreshListener;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.ScrollListener;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.impl.MainMenuActions;
import com.uc.antsplayer.impl.MainViewListener;
import com.uc.antsplayer.impl.TabViewOnLongClickListener;
import com.uc.antsplayer.impl.VideoPlayerBridge;
import com.uc.antsplayer.impl.WebViewClientImpl;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ViewListenerHolder;
import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.tabview.ContentFrame;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's toolbar part as BrowserActivity builds it (initView order): the three toolbar
 * layouts and the find bar in a RelativeLayout root, the tab manager, the menu with MainMenuActions,
 * the bottom bar, the address bar and the full-screen controller. navigation does what
 * BrowserActivity's navigationListener does with the tab manager and the menu.
 */
class BrowserScreenFixture {
    final Activity activity;
    final TabViewManager tabs;
    final ToolbarMenuView menuView;
    final ImageModeController actions;
    final ToolbarBottomController bottomBar;
    final AddressBarController addressBar;
    final SearchBar findBar;
    final FullScreenController fullScreen;
    final List<String> events = new ArrayList<>();

    final RefreshListener addFavorite = new RefreshListener() {
        @Override
        public void onRefresh() {
            events.add("addFavorite");
        }
    };

    final PlayerListener navigation = new PlayerListener() {
        public void onPlay() {
            tabs.goBack();
        }

        public void onPauseRequested() {
            tabs.goForward();
        }

        public void onStop() {
            events.add("tabs");
        }

        public void onNext() {
            if (menuView.isShown()) {
                menuView.hide2();
            } else {
                if (!menuView.isInitialized()) {
                    menuView.initViews();
                }
                menuView.show();
            }
        }

        public void onPrevious() {
            tabs.goHome();
        }
    };

    private final ScrollListener scroll = new ScrollListener() {
        public void onDragStart() {
        }

        public void onDragEnd() {
        }

        public void onFlingEnd() {
        }

        public void onScrollChanged() {
        }
    };

    BrowserScreenFixture() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        ContentFrame contentFrame = new ContentFrame(activity, null);
        contentFrame.setId(R.id.content_frame);
        root.addView(contentFrame, new RelativeLayout.LayoutParams(-1, -1));
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.search_page_bar, root);
        inflater.inflate(R.layout.browser_toolbar_top, root);
        inflater.inflate(R.layout.browser_toolbar_bottom, root);
        inflater.inflate(R.layout.browser_overlays, root);

        ConfigManager config = ConfigManager.getInstance();
        actions = new MainMenuActions(activity, addFavorite);
        MenuModeStore store = new MenuModeStore(config.isFullScreen(), config.isNightMode(), config.isPrivacyMode(), 0);
        menuView = (ToolbarMenuView) activity.findViewById(R.id.toolbar_menu_view);
        menuView.setActions(actions, store);
        bottomBar = new ToolbarBottomController(activity, navigation, null, menuView);
        bottomBar.onSettingsRefresh(actions, store);
        addressBar = new AddressBarController(activity, contentFrame, null);
        addressBar.initViews();
        findBar = new SearchBar(activity, null, contentFrame);
        fullScreen = new FullScreenController(activity);
        fullScreen.init(bottomBar, addressBar, findBar);

        HistoryManager.getInstance().init(activity);
        ViewListenerHolder holder = new ViewListenerHolder();
        holder.setMainListener(new MainViewListener());
        holder.setPageListener(new WebViewClientImpl(activity, null, HistoryManager.getInstance(), scroll,
                addressBar.getNavigationController()));
        holder.setReleasable(new VideoPlayerBridge(activity));
        TabViewOnLongClickListener longClick = new TabViewOnLongClickListener(activity, 1080, 1920, root);
        holder.setLongClickListener(longClick);
        holder.setItemListener(longClick);

        tabs = TabViewManager.getInstance();
        tabs.init(new PlayerMarker() {}, holder, config, activity, addressBar.getToolbarState(),
                scroll, null, (GestureListener) null, null, null, (Resettable) fullScreen, null, null,
                (IndexListener) index -> { });
        tabs.restoreTabs();
    }

    void release() {
        bottomBar.unregisterListener();
        ConfigManager.getInstance().removeListener(fullScreen);
        tabs.destroy();
    }
}
