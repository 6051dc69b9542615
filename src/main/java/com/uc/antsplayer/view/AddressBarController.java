/*
 * Drives the browser's top address bar: initViews binds the toolbar views, and onClick routes
 * their clicks to page reload or stop, the search frame, QR scanning and an attached overflow
 * menu. The bar is animated in and out, with shouldShow and animating tracking its intended and
 * in-flight state. When overlay mode is off, showing or hiding also moves the content container's
 * top margin so the page sits just under the bar. updateIcon caches each tab's icon state in
 * iconStates, and onModeSelected replays it. initViews must run first, because every view field
 * stays null until it assigns them.
 */
package com.uc.antsplayer.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.uc.antsplayer.R;
import com.uc.antsplayer.activity.BrowserActivity;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.bookmark.EditBookmarkActivity;
import com.uc.antsplayer.callback.PairedListener;
import com.uc.antsplayer.callback.PanelController;
import com.uc.antsplayer.callback.ProgressListener;
import com.uc.antsplayer.common.ui.CommonProgressBar1;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.cropedit.CropEditActivity;
import com.uc.antsplayer.cropedit.CropEditHelper;
import com.uc.antsplayer.download.savedpage.SavedPageHelper;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.network.ImageLoaderManager;
import com.uc.antsplayer.impl.ForwardingListener;
import com.uc.antsplayer.impl.ToolbarStateImpl;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.searchengine.bean.SearchEngineVo;
import com.uc.antsplayer.setting.FeedBackActivity;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.BitmapUtils;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.PermissionUtils;
import com.uc.antsplayer.utils.ShareUtils;
import com.uc.business.qrcode.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBarController implements View.OnClickListener, PanelController, NoImageModeListener {
    /**
     * Intended visibility: set true by the show paths and cleared by hide(). restoreAddressBar
     * compares its old value to decide between animating in and just making the bar visible.
     */
    private boolean shouldShow = true;
    /**
     * True from the start to the end of either bar animation. While it is set,
     * showAddressBarIfNeeded leaves the margin to the animation's end callback.
     */
    private boolean animating = false;
    private Activity activity;
    private ViewGroup contentContainer;
    private ImageView searchIcon;
    private View addressBar;
    private View qrcodeButton;
    private View refreshButton;
    private View stopButton;
    /**
     * Shows the page title or URL, or the search hint. getCurrentUrl and reloadPage read it back
     * when the tab has no URL.
     */
    public TextView urlText;
    /**
     * Set only by updateBookmarkState. It picks the label and icon of the first overflow menu
     * item, and the selection handler compares that label.
     */
    private boolean bookmarked = false;

    private CommonProgressBar1 progressBar;
    private CommonProgressBar1 fullscreenProgressBar;

    private SearchFrame searchFrame;

    // Icon state per tab, keyed by tab index
    private SparseArray<IconState> iconStates = new SparseArray<IconState>();

    /**
     * Both listeners are created in initViews around the same ToolbarStateImpl, so the getters
     * return null before initViews.
     */
    private ProgressListener toolbarState;
    private PairedListener navigationController;
    /**
     * Only stores references. No view lookups happen until initViews.
     */
    public AddressBarController(Activity activity, ViewGroup contentContainer, SearchFrame searchFrame ) {
        this.activity = activity;
        this.contentContainer = contentContainer;
        this.searchFrame = searchFrame;
    }

    /**
     * Three cases. With an empty tab URL, getCurrentUrl falls back to the bar text unless that
     * text is the search hint. On the bundled home page the bar text is loaded as typed. Any other
     * page is simply reloaded. The first two use the tab's own load mode.
     */
    private void reloadPage() {
        String url = TabViewManager.getInstance().getCurrentUrl();
        if (TextUtils.isEmpty(url)) {
            TabViewManager.getInstance().getCurrentTab().loadUrl(getCurrentUrl(),
                    TabViewManager.getInstance().getCurrentTab().getTabState().getLoadMode());
        } else if (url.equals("file:///android_asset/html/home.html")) {
            TabViewManager.getInstance().getCurrentTab().loadUrl(urlText.getText().toString(),
                    TabViewManager.getInstance().getCurrentTab().getTabState().getLoadMode());
        } else {
            TabViewManager.getInstance().getCurrentTab().reload();
        }
    }

    /**
     * Snapshots searchIcon's visibility at call time, with clickState fixed to INVISIBLE. As a
     * result onModeSelected always restores the icon as not clickable.
     */
    private void cacheIcon(int tabIndex, Bitmap bitmap, boolean shown) {
        iconStates.put(tabIndex, new IconState(searchIcon
                .getVisibility(), bitmap, View.INVISIBLE, shown));
    }

    /**
     * Reports event "a54" with the single parameter click_key.
     */
    private void sendClickStat(String key) {
        Map<String, String> element = new HashMap<>();
        element.put("click_key", key);
        StatsReporter.reportEventWithParams("a54", element);
    }

    /**
     * The bar is made visible right after the slide-in starts, so it animates from its first
     * frame. The margin is applied only when the animation ends.
     */
    private void showAddressBar(final boolean showTab) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.addressbar_in);
        addressBar.startAnimation(animation);
        addressBar.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Top margin = bar height − 4dp − 1px, so the content overlaps the bar's bottom
                // edge. Example: a 150px bar at density 3 gives 150 − 12 − 1 = 137px.
                if (showTab && !AppConfig.overlayMode) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) contentContainer
                            .getLayoutParams();
                    p.setMargins(0, addressBar.getHeight() -
                            DensityUtils.dip2px(activity, 4) - 1, 0, 0);
                    contentContainer.setLayoutParams(p);
                }
                addressBar.setVisibility(View.VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void stopPageLoading() {
        TabViewManager.getInstance().getCurrentTab().stopLoading();
    }

    /**
     * Falls back to 0 when there is no current tab, so updateIcon for tab 0 then still updates the
     * visible icon.
     */
    private int getCurrentTabIndex() {
        if (TabViewManager.getInstance().getCurrentTab() != null) {
            return TabViewManager.getInstance().getCurrentIndex();
        }
        return 0;
    }

    /**
     * An existing bookmark is deleted at once, with no confirmation. Otherwise
     * EditBookmarkActivity opens prefilled with the title and URL, so a bookmark is added only if
     * the user saves there.
     */
    private void toggleBookmark() {

        String current = TabViewManager.getInstance().getCurrentUrl();

        if (BookmarkManager.getInstance().isUrlExist(current)) {
            BookmarkManager.getInstance().deleteBookmarkByUrl(current);
        } else {
            Intent intent = new Intent(activity, EditBookmarkActivity.class);
            intent.putExtra("name", TabViewManager.getInstance().getCurrentTitle());
            intent.putExtra("url", current);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * The margin is zeroed before the slide-out plays, so content moves up while the bar leaves.
     * At the end the bar becomes GONE in overlay mode and INVISIBLE otherwise, which keeps it laid
     * out with its height.
     */
    private void hideAddressBar() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.addressbar_out);
        addressBar.startAnimation(animation);
        if (!AppConfig.overlayMode) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) contentContainer
                    .getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            contentContainer.setLayoutParams(p);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (AppConfig.overlayMode) {
                    addressBar.setVisibility(View.GONE);
                } else {
                    addressBar.setVisibility(View.INVISIBLE);
                }
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void hideFullscreenProgress() {
        fullscreenProgressBar.setVisibility(View.INVISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Passes the current URL and an anchor view to the search frame: home_frame on the home page,
     * content_frame elsewhere. Does nothing if no search frame was given.
     */
    private void openSearchFrame() {
        String url = getCurrentUrl();
        if (TabViewManager.getInstance().isHomePage()) {
            if (searchFrame != null) {
                searchFrame.onViewClick(url, activity.findViewById(R.id.home_frame));
            }
        } else {
            if (searchFrame != null) {
                searchFrame.onViewClick(url, activity.findViewById(R.id.content_frame));
            }
        }
    }

    /**
     * Only fills in a margin that is zero or negative. A positive top margin is left unchanged,
     * and overlay mode never gets one.
     */
    private void adjustContentMargin() {
        if (AppConfig.overlayMode) {
            return;
        }
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();

        if (p.topMargin <= 0) {
            p.setMargins(0, addressBar.getHeight() - DensityUtils.dip2px(activity, 4) - 1, 0, 0);
            contentContainer.setLayoutParams(p);
        }
    }

    /**
     * isShown is false if the bar or any ancestor is hidden, which triggers the animated show.
     * When the bar is already shown and not animating, only the margin is rechecked.
     */
    public void showAddressBarIfNeeded(boolean showTab) {
        shouldShow = true;
        if (!addressBar.isShown()) {
            Logger.debug("AddressBarController", "needshowAddress: !mAddressBar.isShown()");
            showAddressBar(showTab);
        } else if (showTab && addressBar.isShown() && !animating) {
            adjustContentMargin();
        }
    }

    /**
     * searchEngine is an index into the engine list. An out-of-range value throws inside the try,
     * and the icon keeps its current image. The icon is made visible and clickable before the
     * image arrives.
     */
    public void refreshSearchEngineIcon(int searchEngine) {
        Logger.print("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-searchEngine=" + searchEngine);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setClickable(true);
        try {
            List<SearchEngineVo> engineList = SearchEngineManager.getInstance().getEngineList();
            // Volley's ImageLoader can call onResponse right away with a null bitmap when the
            // image isn't cached, then again once it loads. The null check skips that first call.
            // An error shows the default engine drawable.
            ImageLoaderManager.getInstance().getImageLoader().get(engineList.get(searchEngine).getEnginePic(), new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.print("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-onErrorResponse="
                            + error.getMessage());
                    if (null != searchIcon) {
                        searchIcon.setImageResource(R.drawable.engin_default_bg);
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Logger.print("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-onResponse");
                    if (response.getBitmap() != null) {
                        if (null != searchIcon) {
                            searchIcon.setImageBitmap(response.getBitmap());
                        }
                    }

                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {

            Logger.print("SearchEnginMansger", "AddressBarController-refreshSearchEngineUI()-catch异常");
            e.printStackTrace();
        }
    }

    public void markShouldShow() {
        shouldShow = true;
    }

    /**
     * The shown icon changes only for the current tab. A null bitmap shows the default drawable
     * but does not force VISIBLE. The cache always receives a real bitmap, decoding the default
     * when none was given.
     */
    public synchronized void updateIcon(Bitmap bitmap, int id) {
        searchIcon.setClickable(false);

        if (id == getCurrentTabIndex()) {
            if (bitmap != null) {
                searchIcon.setVisibility(View.VISIBLE);
                searchIcon.setImageBitmap(bitmap);
            } else {
                searchIcon.setImageResource(R.drawable.icon_default);
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.icon_default);
        }
        // Runs after the view update, so for the current tab the cached visibility includes that
        // change. For any other tab it records the current tab's visibility.
        cacheIcon(id, bitmap, false);
    }

    public void makeBarVisible() {
        addressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The refresh and stop buttons are kept mutually exclusive: one is VISIBLE and the other GONE.
     */
    public void showRefreshButton() {
        refreshButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    public void showStopButton() {
        refreshButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches four toolbar backgrounds and the alpha of the search icon and progress bar. The
     * fullscreen progress bar is left unchanged.
     */
    public void applyNightMode(boolean isNight) {

        if (isNight) {
            activity.findViewById(R.id.left_layout).setBackgroundResource(R.color.night_black_26);
            activity.findViewById(R.id.toolbar_top_rl).setBackgroundResource(R.color.night_black_26);
            activity.findViewById(R.id.toolbar_top_ll).setBackgroundResource(R.color.night_black_26);
            activity.findViewById(R.id.tool_bar_more).setBackgroundResource(R.color.night_black_26);
            searchIcon.setAlpha(NightModeManager.dimAlpha);
            progressBar.setAlpha(NightModeManager.dimAlpha);
        } else {
            activity.findViewById(R.id.left_layout).setBackgroundResource(R.color.rl_search_bg_color);
            activity.findViewById(R.id.toolbar_top_ll).setBackgroundResource(R.drawable.navigation_top_bg);
            activity.findViewById(R.id.toolbar_top_rl).setBackgroundResource(R.drawable.navigation_top_bg);
            activity.findViewById(R.id.tool_bar_more).setBackgroundResource(R.color.white);
            searchIcon.setAlpha(NightModeManager.fullAlpha);
            progressBar.setAlpha(NightModeManager.fullAlpha);
        }
    }

    @Override
    public void hide() {
        // shouldShow is cleared even when nothing is hidden. A later restoreAddressBar can detect
        // this transition.
        boolean shown = shouldShow;
        shouldShow = false;
        if (shown) {
            hideAddressBar();
        }
    }

    /**
     * id is the tab index used as the cache key. Without a cached entry the icon is left as is.
     */
    @Override
    public void onModeSelected(int id) {
        IconState state = iconStates.get(id);
        if (state != null) {
            searchIcon.setImageBitmap(state.bitmap);
            searchIcon.setVisibility(state.visibility);
            searchIcon.setClickable(state.clickState == View.VISIBLE);
        }
    }

    /**
     * Neither this nor showImmediately animates or touches the content margin.
     */
    @Override
    public void hideImmediately() {
        addressBar.setVisibility(View.GONE);
    }

    @Override
    public void showImmediately() {
        addressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShowing() {
        return addressBar.isShown();
    }

    /**
     * Order matters. When the bar is not shown, it is animated in. When it is still shown but
     * hide() had cleared shouldShow, it is only made visible. Otherwise just the margin is rechecked.
     */
    public void restoreAddressBar() {
        // Because shouldShow is forced true on the next line, the values differ only when it was
        // false. For example, after hide() cleared it but the bar is still shown mid-animation,
        // the bar is just made visible.
        boolean oldShouldShow = shouldShow;
        shouldShow = true;
        if (!addressBar.isShown()) {
            showAddressBar(true);
        } else if (oldShouldShow != shouldShow) {
            makeBarVisible();
        } else {
            adjustContentMargin();
        }
    }

    /**
     * Caches whether the URL is bookmarked for the next overflow menu build.
     */
    public void updateBookmarkState(String url) {
        if (BookmarkManager.getInstance().isUrlExist(url)) {
            bookmarked = true;
        } else {
            bookmarked = false;
        }
    }

    /**
     * Ignores null and the home page, which keeps the search hint set by updateUrlDisplay.
     */
    public void setUrlText(String url) {
        if (url != null && !TabViewManager.getInstance().isHomePage()) {
            urlText.setText(url);
        }
    }

    @Override
    public void show() {
        // Always behaves as showTab=true, so the margin is restored when the bar returns.
        restoreAddressBar();
    }

    /**
     * Dispatches by view id. Ids without a case fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qrcode:
                activity.startActivity(new Intent(activity, CaptureActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.btn_refresh:
                sendClickStat("刷新");
                reloadPage();
                break;
            case R.id.btn_stop:
                stopPageLoading();
                break;
            case R.id.text_url:
                openSearchFrame();
                break;
            case R.id.tool_bar_more:
                // The storage permission prompt is shown only on API levels M through Q inclusive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    PermissionUtils.requestStoragePermissionWithTip(activity);
                }
                // The popup has no dim background, is destroyed on dismiss and is anchored to the
                // more button.
                XPopup.Builder mMenuBuilder = new XPopup.Builder(activity);
                mMenuBuilder.hasShadowBg(Boolean.valueOf(false));
                mMenuBuilder.isDestroyOnDismiss(true);
                mMenuBuilder.atView(activity.findViewById(R.id.tool_bar_more));

                // The order of these labels must match the icon array and the positions 0–5
                // handled in onSelect.
                String[] itemTexts = new String[]{
                        bookmarked ? activity.getResources().getString(R.string.menu_item_cancel_bookmark)
                                : activity.getResources().getString(R.string.menu_item_add_bookmark),
                        activity.getResources().getString(R.string.menu_item_share),
                        activity.getResources().getString(R.string.menu_item_savepage),
                        activity.getResources().getString(R.string.menu_item_search),
                        activity.getResources().getString(R.string.menu_item_edit),
                        activity.getResources().getString(R.string.menu_item_feedback_ad)
                };
                mMenuBuilder.asAttachList(itemTexts, new int[]{
                        bookmarked ? R.drawable.address_menu_bookmark_added
                                : R.drawable.menu_toolbar_top_add_mark,
                        R.drawable.menu_toolbar_top_share,
                        R.drawable.menu_toolbar_top_save,
                        R.drawable.page_search_icon,
                        R.drawable.menu_toolbar_top_edit,
                        R.drawable.menu_toolbar_feedback_ad
                }, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        switch (position) {
                            case 0:
                                //点击添加书签
                                // Compares against the label built when the menu opened. 1 is
                                // recorded when adding and 0 when removing, before the toggle
                                // runs.
                                if (text.equals(activity.getResources().getString(R.string.menu_item_add_bookmark))) {
                                    // The order of these labels must match the icon array and the
                                    // positions 0–5 handled in onSelect.
                                    ConfigWrapper.putInt("DEFAULT_BOOKMARK_HISTORY",
                                            1);
                                } else {
                                    ConfigWrapper.putInt("DEFAULT_BOOKMARK_HISTORY",
                                            0);
                                }
                                ConfigWrapper.commit();
                                toggleBookmark();
                                break;
                            case 1:
                                //点击分享
                                String siteName = TabViewManager.getInstance().getCurrentTitle();
                                // Shares the tab title together with the tab URL as text.
                                String siteUrl = TabViewManager.getInstance().getCurrentUrl();
                                ShareUtils.shareText(activity, siteName, siteUrl);
                                break;
                            case 2:
                                //点击保存网页
                                String title = TabViewManager.getInstance().getCurrentTab().getTitle();
                                // Uses the tab's own URL and title, without the bar-text fallback
                                // of getCurrentUrl. CropEditHelper is cleared after saving.
                                String url = TabViewManager.getInstance().getCurrentTab().getUrl();
                                SavedPageHelper.savePage(activity, url, title);
                                CropEditHelper.clear();
                                break;
                            case 3:
                                //点击页面查找
                                AddressBarController.this.hideImmediately();
                                ((BrowserActivity) activity).openFindBar();
                                // The bar is hidden without animation so the find bar can take its
                                // place. The cast requires the host to be a BrowserActivity.
                                break;
                            case 4:
                                //点击编辑
                                CropEditHelper.clear();
                                // Any previous image is cleared before a fresh screen capture is
                                // handed to CropEditActivity through CropEditHelper.
                                CropEditHelper.setImage(BitmapUtils.captureScreen(activity, true, true));
                                Intent intent = new Intent(activity, CropEditActivity.class);
                                activity.startActivity(intent);
                                break;

                            case 5:
                                //点击反馈广告
                                Intent feedBackIntent = new Intent(activity, FeedBackActivity.class);
                                Bundle feedbackbundle = new Bundle();
                                // Uses getCurrentUrl, so on a tab with no URL the bar text is sent
                                // unless it is the hint.
                                feedbackbundle.putString("url", getCurrentUrl());
                                feedBackIntent.putExtras(feedbackbundle);
                                activity.startActivity(feedBackIntent);
                                break;

                            default:
                                break;
                        }
                    }
                }, 0, 0).show();
                // Keeps the bar visible while the attached menu is open.
                makeBarVisible();
                break;
            default:
                break;
        }
    }


    /**
     * Returns the tab's URL. If that is empty, it returns the bar text, unless the text equals the
     * search hint, in which case the empty value is returned. Example: with no URL and the bar
     * showing typed text, that text is returned.
     */
    public String getCurrentUrl() {
        String retVal = TabViewManager.getInstance().getCurrentUrl();
        if (TextUtils.isEmpty(retVal)) {
            String text = urlText.getText().toString();
            if (!text.equals(activity.getResources().getString(R.string.search_input_hint))) {
                retVal = text;
            }

        }
        return retVal;
    }

    /**
     * Same effect as hideImmediately.
     */
    public void collapseBar() {
        addressBar.setVisibility(View.GONE);
    }


    public void hideQrcodeButton() {
        qrcodeButton.setVisibility(View.GONE);
    }

    /**
     * searchIcon is assigned before refreshSearchEngineIcon uses it. Only night mode is applied
     * here; the day look comes from the layout.
     */
    public void initViews() {
        addressBar = activity.findViewById(R.id.toolbar_top);
        qrcodeButton = activity.findViewById(R.id.btn_qrcode);
        refreshButton = activity.findViewById(R.id.btn_refresh);
        stopButton = activity.findViewById(R.id.btn_stop);
        searchIcon = (ImageView) activity.findViewById(R.id.search_icon);
        activity.findViewById(R.id.icon_framelayout);
        refreshSearchEngineIcon(ConfigManager.getInstance().getSearchEngineValue());

        urlText = (TextView) activity.findViewById(R.id.text_url);
        ImageView moreButton = (ImageView) activity.findViewById(R.id.tool_bar_more);

        progressBar = (CommonProgressBar1)
                activity.findViewById(R.id.progress);
        fullscreenProgressBar = (CommonProgressBar1)
                activity.findViewById(R.id.fullscreen_progress);
        // The implementation receives this controller as a callback. navigationController forwards
        // to the same instance.
        ToolbarStateImpl toolbarStateImpl = new ToolbarStateImpl(addressBar, progressBar,
                fullscreenProgressBar, refreshButton,
                stopButton, this);
        toolbarState = toolbarStateImpl;
        navigationController = new ForwardingListener(toolbarStateImpl);

        qrcodeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        urlText.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        if (ConfigManager.getInstance().isNightMode()) {
            applyNightMode(true);
        }
    }

    /**
     * On the home page the bar is collapsed with the hint shown and both progress bars hidden.
     * Elsewhere a URL is replaced by its stored title when queryTitle succeeds.
     */
    public void updateUrlDisplay(String url) {
        if (TabViewManager.getInstance().isHomePage()) {
            searchIcon.setVisibility(View.VISIBLE);
            urlText.setText(activity.getString(R.string.search_input_hint));
            hideProgressBar();
            hideFullscreenProgress();
            collapseBar();
        } else {
            if (url != null) {
                // about:blank leaves the current text. If queryTitle throws, the previous text also
                // stays.
                if (!url.equals("about:blank")) {
                    try {
                        url = HistoryManager.getInstance().queryTitle(url);
                        urlText.setText(url);
                    } catch (Throwable e) {
                    }
                }
            } else if (urlText.getText() == null
                    || urlText.getText().length() == 0) {
                // A null URL sets the hint only when the text is empty, so existing text is kept.
                urlText.setText(activity.getString(R.string.search_input_hint));
            }
        }
    }

    /**
     * Snapshot of searchIcon for one tab. clickState holds a View visibility constant that
     * onModeSelected compares with VISIBLE.
     */
    private class IconState {
        int visibility;
        Bitmap bitmap;
        int clickState;

        IconState(int visibility, Bitmap bitmap, int clickState, boolean anim) {
            this.visibility = visibility;
            this.bitmap = bitmap;
            this.clickState = clickState;
        }
    }

    public ProgressListener getToolbarState() {
        return toolbarState;
    }

    public PairedListener getNavigationController() {
        return navigationController;
    }
}
