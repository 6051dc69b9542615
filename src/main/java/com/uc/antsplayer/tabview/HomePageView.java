/*
 * Drives the home screen inside a container view. It finds the search box, QR button, logo grid,
 * empty-logo tip and bottom tip, and routes their clicks to onClick. The logo list is read from
 * LogoManager and may be rewritten by a server logo config before it is shown or hidden per the
 * card-logos setting. LogoManager, ConfigManager and hot-word callbacks trigger refreshes. The
 * search marquee shows hot words when hot search is on and there are at least two of them,
 * otherwise one default hint, and it flips only for hot words. The constructor binds views and
 * registers with ConfigManager, attach must follow to supply the search frame and logo editor and
 * register the remaining listeners, and unregisterListener removes all three registrations.
 */
package com.uc.antsplayer.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.activity.BrowserActivity;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.callback.DismissedListener;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.HotWordListener;
import com.uc.antsplayer.callback.LayoutCallback;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.callback.ViewClickListener;
import com.uc.antsplayer.homepage.customlogo.HomeLogoView;
import com.uc.antsplayer.homepage.customlogo.LogoItem2;
import com.uc.antsplayer.homepage.customlogo.LogoManager;
import com.uc.antsplayer.homepage.customlogo.LogoResultListener;
import com.uc.antsplayer.homepage.customlogo.ServerLogoConfig;
import com.uc.antsplayer.homepage.customlogo.ServerLogoItem;
import com.uc.antsplayer.homepage.customlogo.ServerLogoJsonParser;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.PermissionUtils;
import com.uc.antsplayer.utils.SysUtils;
import com.uc.antsplayer.view.SearchFrame;
import com.uc.business.qrcode.zxing.CaptureActivity;
import com.xuexiang.xui.widget.textview.marqueen.MarqueeFactory;
import com.xuexiang.xui.widget.textview.marqueen.MarqueeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomePageView implements View.OnClickListener, View.OnLongClickListener, DismissedListener, StatListener {
    private HomeLogoView logoView;
    private BrowserActivity activity;
    private ViewGroup container;
    private RelativeLayout searchBox;
    private ViewClickListener searchFrame;
    /**
     * Cleared in onDismissed.
     */
    private boolean pendingShow;
    private View homeFrame;
    private ImageView qrcodeButton;
    private RelativeLayout bottomTip;
    private View bottomTipChild;
    private MarqueeView searchMarquee;
    MarqueeFactory<TextView, String> searchAdapter;
    /**
     * True while the marquee holds only the default hint string; it stops flipping and keeps
     * openSearch from recording a hot-word index.
     */
    private boolean defaultHint = true;
    private TextView noLogoTip;
    /**
     * Null until attach supplies it, so logo edit wiring made during construction is skipped and
     * redone in bindClickListeners.
     */
    private LayoutCallback logoEditor;
    private View contentView;
    private RelativeLayout homeLayout;

    public HomePageView(ViewGroup container, BrowserActivity activity) {
        this.container = container;
        this.activity = activity;
        // Runs before attach, so searchFrame and logoEditor are still null here.
        initViews();
    }

    private void refreshPreferences() {
        // Both handled config flags end here, and the screenshot setting is set to true whatever
        // the changed value was.
        ConfigManager.getInstance().setScreenShotDisabled(true);
    }

    private void bindLogoView() {
        logoView = (HomeLogoView) container.findViewById(R.id.view_homepage_logo);
        // The grid is optional in the layout; without it the logo list is never loaded or shown.
        if (logoView != null) {
            logoView.setParentLayout(homeLayout);
            if (logoEditor != null) {
                logoView.setIEditLogo(logoEditor);
            }
            refreshLogoList();
        }
    }

    private void refreshLogoList() {
        // A new list is built so the server pass can edit it and hand it to replaceLogos as a
        // whole.
        List<LogoItem2> logos = new ArrayList<>();
        logos.addAll(LogoManager.getInstance().getLogos());
        // At exactly 20 logos the edit-logo guide is marked as shown; the AppConfig flag limits
        // this to the first time.
        if (logos.size() == 20 && !AppConfig.logoFullHandled) {
            ConfigManager.getInstance().setEditLogoGuideShown();
            AppConfig.logoFullHandled = true;
        }
        updateLogoListFromServer(logos);
        logoView.setLogos(logos);
        // Three outcomes: enabled with logos shows only the grid, enabled with none shows only the
        // tip, disabled hides both.
        if (ConfigManager.getInstance().isCardLogosEnabled()) {
            if (logos.size() == 0) {
                noLogoTip.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
            } else {
                noLogoTip.setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);
            }
        } else {
            noLogoTip.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        qrcodeButton.setOnClickListener(this);
        noLogoTip.setOnClickListener(this);
        searchBox.setOnClickListener(this);
        // Only a SearchFrame can report its dismissal back, which is what restores the marquee in
        // onDismissed.
        if (searchFrame instanceof SearchFrame) {
            ((SearchFrame) searchFrame).setHideListener(this);
        }
        if (logoView != null && logoEditor != null) {
            logoView.setIEditLogo(logoEditor);
        }
    }

    private void applyNightMode() {
        if (ConfigManager.getInstance().isNightMode()) {
            setNightMode(true);
        }
    }

    private void initViews() {
        // homeLayout and homeFrame (looked up below) use the same id and so refer to the same
        // view.
        homeLayout = (RelativeLayout) container.findViewById(R.id.home_frame);
        SysUtils.init(container.getContext());
        searchBox = (RelativeLayout) container.findViewById(R.id.search_box);
        qrcodeButton = (ImageView) container.findViewById(R.id.search_box_btn_qrcode);
        bottomTip = (RelativeLayout) container.findViewById(R.id.rl_bottom_tip);
        searchMarquee = (MarqueeView) container.findViewById(R.id.search_box_text_view);
        searchAdapter = new SearchTextFactory(activity);
        searchMarquee.setMarqueeFactory(searchAdapter);
        searchAdapter.setOnItemClickListener(new MarqueeFactory.OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClick(View view, MarqueeFactory.ViewHolder<TextView, String> holder) {
                openSearch();
            }
        });
        // Needs searchMarquee and searchAdapter already set, since it fills and starts the
        // marquee.
        refreshSearchHints();
        homeFrame = container.findViewById(R.id.home_frame);
        contentView = container.findViewById(R.id.content);
        noLogoTip = (TextView) container.findViewById(R.id.tv_no_logo_tip);
        ConfigManager.getInstance().addListener(this);
        // Must come after noLogoTip is found, because refreshLogoList sets the tip's visibility.
        bindLogoView();
        // Placed last because setNightMode uses logoView, searchBox and contentView.
        applyNightMode();
    }

    private void openSearch() {
        if (searchFrame != null) {
            // The marquee is stopped and hidden while the search frame is open; onDismissed brings
            // it back.
            searchMarquee.stopFlipping();
            searchMarquee.setVisibility(View.INVISIBLE);
            if (!defaultHint) {
                // The displayed child is the hot word currently on screen, so its index is
                // recorded only when hot words, not the default hint, are showing.
                SearchEngineManager.getInstance().setSelectedHotWordIndex(searchMarquee.getDisplayedChild());
            }
            searchFrame.onViewClick("", homeFrame);
        }
    }

    private void updateLogoListFromServer(List<LogoItem2> logos) {
        // user_type defaults to 1. A type-1 user whose list is not exactly 7 logos is switched to
        // 2 and saved, e.g. 8 logos gives type 2 from then on, and full replacement is never
        // applied to them again.
        int userType = ConfigWrapper.getInt("user_type", 1);
        if (userType == 1 && logos.size() != 7) {
            ConfigWrapper.putInt("user_type", 2);
            ConfigWrapper.commit();
            userType = 2;
        }
        // Each failed check below returns with the list untouched: no config, an empty
        // replace_all, a replace_all other than "true" or "false", or no logo_info items.
        ServerLogoConfig serverLogoConfig = ServerLogoJsonParser.parseServerLogos();
        if (serverLogoConfig == null) {
            Logger.log("updateLogoListByServer", "ServerLogoNode == null");
            return;
        }
        String replaceAll = serverLogoConfig.replaceAll;
        if (TextUtils.isEmpty(replaceAll)) {
            Logger.log("updateLogoListByServer", "replace_all == null");
            return;
        }
        if (!TextUtils.equals("true", replaceAll) && !TextUtils.equals("false", replaceAll)) {
            Logger.log("updateLogoListByServer", "replace_all is not true or false !");
            return;
        }
        List<ServerLogoItem> serverLogoItems = serverLogoConfig.logoInfos;
        if (serverLogoItems == null || serverLogoItems.size() == 0) {
            Logger.log("updateLogoListByServer", "logo_info == null or size == 0 !");
            return;
        }
        if (TextUtils.equals("true", replaceAll)) {
            //全量替换
            if (serverLogoItems.size() != 7) {
                Logger.log("updateLogoListByServer", "logo_info  size != 7 !");
                return;
            }
            if (userType == 2) {
                Logger.log("updateLogoListByServer", "user_type == 2 !");
                return;
            }
            synchronized (logos) {
                for (int i = 0; i < serverLogoItems.size(); i++) {
                    // Positions are matched by index, not id: server item 0 overwrites logos[0]
                    // whatever id it had, e.g. id 3 becomes newId 101.
                    LogoItem2 logoItem = logos.get(i);
                    ServerLogoItem logoItemByServer = serverLogoItems.get(i);
                    long oldId = logoItem.id;
                    logoItem.id = logoItemByServer.newId;
                    logoItem.title = logoItemByServer.title;
                    logoItem.url = logoItemByServer.url;
                    logoItem.imageUrl = logoItemByServer.img;
                    logoItem.md5 = logoItemByServer.md5;
                    Logger.log("updateLogoListByServer", "替换 --->  " + oldId + "  为----> " + logoItem.id);
                }

                LogoManager.getInstance().replaceLogos(logos);
            }

        } else if (TextUtils.equals("false", replaceAll)) {
            //部分替换
            synchronized (logos) {
                boolean hasReplace = false;
                // Each server item is matched by oldId against every local logo. Level 1 applies
                // only to type-1 users. Level 2 applies to any user type. Other levels are
                // ignored.
                for (int i = 0; i < serverLogoItems.size(); i++) {
                    //判断下发图标替换的方式
                    ServerLogoItem logoItemByServer = serverLogoItems.get(i);
                    if (logoItemByServer.replaceLevel == 1 && userType == 1) {
                        for (int j = 0; j < logos.size(); j++) {
                            if (logos.get(j).id == logoItemByServer.oldId) {
                                long oldId = logos.get(j).id;
                                logos.get(j).id = logoItemByServer.newId;
                                logos.get(j).title = logoItemByServer.title;
                                logos.get(j).url = logoItemByServer.url;
                                logos.get(j).imageUrl = logoItemByServer.img;
                                logos.get(j).md5 = logoItemByServer.md5;
                                Logger.log("updateLogoListByServer", "replace_level == 1  " + "替换 --->  " + oldId + "  为----> " + logoItemByServer.newId);
                                hasReplace = true;
                            }
                        }
                    } else if (logoItemByServer.replaceLevel == 2) {
                        for (int j = 0; j < logos.size(); j++) {
                            if (logos.get(j).id == logoItemByServer.oldId) {
                                // Level 2 never matches ids of 0 or below.
                                if (logoItemByServer.oldId <= 0) {
                                    continue;
                                }
                                long oldId = logos.get(j).id;
                                // A user-added logo is overwritten only when oldId equals newId,
                                // e.g. 5 to 5 refreshes its title, url and image, while 5 to 9
                                // leaves it alone.
                                if (logoItemByServer.oldId == logoItemByServer.newId || !LogoManager.getInstance().isUserAdded(logoItemByServer.oldId)) {
                                    logos.get(j).id = logoItemByServer.newId;
                                    logos.get(j).title = logoItemByServer.title;
                                    logos.get(j).url = logoItemByServer.url;
                                    logos.get(j).imageUrl = logoItemByServer.img;
                                    logos.get(j).md5 = logoItemByServer.md5;
                                    Logger.log("updateLogoListByServer", "replace_level == 2  " + "替换 --->  " + oldId + "  为----> " + logoItemByServer.newId);
                                    hasReplace = true;
                                }
                            }
                        }
                    }
                }
                // The list is saved and the event reported only if at least one logo changed.
                if (hasReplace) {
                    LogoManager.getInstance().replaceLogos(logos);
                    StatsReporter.reportEvent("a58");
                }
            }
        }
    }

    @Override
    public void onDismissed() {
        // Flipping resumes only for hot words on a visible home frame, but the marquee is made
        // visible again in every case.
        if (!defaultHint && homeFrame.getVisibility() == View.VISIBLE) {
            searchMarquee.startFlipping();
        }
        searchMarquee.setVisibility(View.VISIBLE);
        if (pendingShow) {
            pendingShow = false;
        }
    }

    /**
     * Ignores the added flag and reloads the whole logo list, posting through ThreadManager so
     * view updates run on the UI thread.
     */
    private LogoResultListener logoChangeListener = new LogoResultListener() {
        @Override
        public void onResult(boolean added) {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLogoList();
                }
            });
        }
    };
    /**
     * Rebuilds the marquee content on the UI thread whenever the hot words change.
     */
    private HotWordListener hotWordListener = new HotWordListener() {
        @Override
        public void onHotWordsUpdated() {
            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSearchHints();
                }
            });
        }
    };

    /**
     * Removes the hot-word, logo and config listeners; hotWordListener is null afterwards.
     */
    public void unregisterListener() {
        SearchEngineManager.getInstance().removeHotWordListener(hotWordListener);
        hotWordListener = null;
        LogoManager.getInstance().removeListener(logoChangeListener);
        ConfigManager.getInstance().removeListener(this);
    }

    public View getHomeFrame() {
        return homeFrame;
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void attach(TabViewManager tabManager, ViewClickListener searchFrameListener, GestureListener tabListener, Resettable verticalTabListener, LayoutCallback logoEditor) {
        // Both fields are stored before bindClickListeners, which reads them.
        searchFrame = searchFrameListener;
        this.logoEditor = logoEditor;
        bindClickListeners();
        LogoManager.getInstance().addListener(logoChangeListener);
        SearchEngineManager.getInstance().addHotWordListener(hotWordListener);
        // Hot words are fetched only when hot search is on. The results come back through
        // hotWordListener.
        if (ConfigManager.getInstance().isHotSearchEnabled()) {
            // The listener is registered first, so results from this fetch are not missed.
            SearchEngineManager.getInstance().fetchHotWords();
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void onConfigChanged(String flag, boolean value) {
        // Only CARD_LOGOS_ENABLE and ENABLE_FULL_SCREEN are handled; any other flag is ignored.
        if (flag.equals("CARD_LOGOS_ENABLE")) {
            if (value) {
                List<LogoItem2> logoItems = LogoManager.getInstance().getLogos();
                // Turning logos on shows the grid if LogoManager has any logos, otherwise the
                // add-logo tip.
                if (logoItems != null && logoItems.size() > 0) {
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    noLogoTip.setVisibility(View.VISIBLE);
                }

            } else {
                logoView.setVisibility(View.GONE);
                noLogoTip.setVisibility(View.GONE);
            }
            refreshPreferences();
        } else if (flag.equals("ENABLE_FULL_SCREEN")) {
            refreshPreferences();
        }
    }

    @Override
    public void onConfigChanged(String flag, int value) {
    }

    @Override
    public void onConfigChanged(String flag, String value) {
    }

    @Override
    public void onClick(View view) {
        // ClickGuard drops rapid repeat clicks on every handled view.
        if (ClickGuard.isFastDoubleClick()) return;
        if (view.getId() == R.id.search_box) {
            openSearch();
        } else if (view.getId() == R.id.search_box_btn_qrcode) {
            // The scanner opens only when requestCameraPermission returns false, and then with a
            // right-to-left slide.
            if (!PermissionUtils.requestCameraPermission((Activity) container.getContext())) {
                container.getContext().startActivity(new Intent(container.getContext(), CaptureActivity.class));
                ((Activity) container.getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        } else if (view.getId() == R.id.tv_no_logo_tip) {
            // The empty-logo tip enters logo edit mode with a 78dp offset passed to the editor.
            logoEditor.enterEditMode(DensityUtils.dip2px(container.getContext(), 78f), 0, homeLayout, true, true);
            StatsReporter.reportEvent("homeLogoAddClicked");
        } else if (view.getId() == R.id.tv_bottom_tip_setting) {
            // The settings and close buttons of the bottom tip act alike: the child view is
            // removed and the tip hidden.
            bottomTip.removeView(bottomTipChild);
            bottomTip.setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_bottom_tip_close) {
            bottomTip.removeView(bottomTipChild);
            bottomTip.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void setHomeVisibility(int visibility) {
        homeFrame.setVisibility(visibility);
        // The marquee flips only while the home frame is visible and hot words are loaded; any
        // other visibility stops it.
        if (visibility == View.VISIBLE) {
            if (!defaultHint) {
                searchMarquee.startFlipping();
            }
        } else {
            searchMarquee.stopFlipping();
        }
    }

    public void setNightMode(boolean isNightMode) {
        logoView.setNightMode(isNightMode);
        if (isNightMode) {
            // Night mode uses flat colors, while day mode restores the search box drawable and a
            // white content background.
            searchBox.setBackgroundColor(searchBox.getResources().getColor(R.color.night_black_26));
            contentView.setBackgroundColor(contentView.getResources().getColor(R.color.night_black_25));
        } else {
            searchBox.setBackgroundResource(R.drawable.home_search_box);
            contentView.setBackgroundColor(contentView.getResources().getColor(R.color.white));
        }
    }

    public void refreshSearchHints() {
        // Needs at least two hot words; with exactly one, the default hint is used. Each time hot
        // words are shown, a "show" action is reported.
        if (ConfigManager.getInstance().isHotSearchEnabled() && SearchEngineManager.getInstance().getHotWords().size() > 1) {
            searchAdapter.setData(SearchEngineManager.getInstance().getHotWords());
            SearchEngineManager.getInstance().reportSogouAction("show");
            defaultHint = false;
            searchMarquee.startFlipping();
        } else {
            searchAdapter.setData(Arrays.asList(activity.getResources().getString(R.string.search_input_hint)));
            defaultHint = true;
            searchMarquee.stopFlipping();
        }
    }
}
