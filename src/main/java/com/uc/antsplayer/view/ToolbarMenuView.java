/*
 * A bottom menu overlay whose buttons toggle privacy and night mode, add a favorite, refresh, and
 * open downloads, bookmarks, settings, a function panel, sharing or exit. setActions must run
 * before initViews, which reads modeStore; every update method returns early until initViews has
 * run. show slides the menu area in and fades the background in. hide reverses this and sets the
 * view GONE when the fade ends, but if the FunctionMenuController popup is showing it closes only
 * that popup. Each click passes ClickGuard, calls the ImageModeController, is reported to
 * StatsReporter and hides the menu.
 */
package com.uc.antsplayer.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.callback.PairListener;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;

import java.util.HashMap;
import java.util.Map;

public class ToolbarMenuView extends RelativeLayout implements View.OnClickListener {

    private TextView nightModeView;
    private TextView addFavoriteView;
    private TextView refreshView;
    private TextView privacyModeView;
    private TextView historyView;
    private TextView downloadView;
    private TextView settingView;
    private TextView functionView;
    private TextView quitView;

    private boolean initialized = false;
    private Activity activity;
    private ImageModeController actions;
    private MenuModeStore modeStore;
    private boolean animating = false;

    private View menuArea;
    private View menuView;
    private View backgroundView;

    private PairListener shownListener;

    private FunctionMenuController popup;

    public ToolbarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context; the activity is later handed to
        // FunctionMenuController.
        activity = (Activity) context;
    }

    /**
     * Every report uses the event "a54" with the button label stored under "click_key".
     */
    private void reportClick(String btnName) {
        Map<String, String> param = new HashMap<>();
        param.put("click_key", btnName);
        StatsReporter.report("a54", param);
    }

    /**
     * While the function popup is showing, only the popup is closed; this view's own animations
     * and onStop do not run.
     */
    public void hide() {
        if (popup != null && popup.isMenuShowing()) {
            popup.hideMenu();
        } else {
            Logger.debug("MenuView", "hide()");
            Animation menuSlideToBottom = AnimationUtils.loadAnimation(getContext(),
                    R.anim.menu_slide_out_to_bottom);
            getMenuArea().startAnimation(menuSlideToBottom);

            Animation backgroundAlphaOut = AnimationUtils.loadAnimation(getContext(),
                    R.anim.alpha_menu_out);
            getBackgroundView().startAnimation(backgroundAlphaOut);

            // The listener is attached after startAnimation but still takes effect, since the
            // animation runs on later frames. The view is set GONE only when the fade ends, so the
            // slide-out stays visible, and animating lets onTouchEvent ignore touches in between.
            backgroundAlphaOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // onStop fires as soon as hiding begins, not when the animation finishes.
            if (shownListener != null) {
                shownListener.onStop();
            }
        }
    }

    /**
     * Both values are used directly by initViews and onClick, so this must be called first.
     */
    public void setActions(ImageModeController action, MenuModeStore modeStore) {
        this.actions = action;
        this.modeStore = modeStore;
    }

    /**
     * Inflates into this view each time it is called, so call it once. It marks the view
     * initialized before the state updates at the end, which would otherwise return early.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu, this);
        initialized = true;
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        menuArea = findViewById(R.id.menu_area);
        menuView = findViewById(R.id.menu);
        menuView.setOnClickListener(this);
        backgroundView = findViewById(R.id.menu_background);

        downloadView = (TextView) findViewById(R.id.btn_download);
        downloadView.setOnClickListener(this);
        // This field is the btn_favorite button; its click opens bookmarks.
        historyView = (TextView) findViewById(R.id.btn_favorite);
        historyView.setOnClickListener(this);
        quitView = (TextView) findViewById(R.id.btn_quit);
        quitView.setOnClickListener(this);

        addFavoriteView = (TextView) findViewById(R.id.btn_add_favorite);
        addFavoriteView.setOnClickListener(this);
        nightModeView = (TextView) findViewById(R.id.btn_night_mode);
        nightModeView.setOnClickListener(this);

        privacyModeView = (TextView) findViewById(R.id.btn_privacy_mode);
        privacyModeView.setOnClickListener(this);

        settingView = (TextView) findViewById(R.id.btn_setting);
        settingView.setOnClickListener(this);

        functionView = (TextView) findViewById(R.id.btn_function);
        functionView.setOnClickListener(this);

        refreshView = (TextView) findViewById(R.id.btn_refresh);
        refreshView.setOnClickListener(this);

        findViewById(R.id.btn_share).setOnClickListener(this);

        // Initial states come from modeStore, BookmarkManager and the "HAS_DOWNLOADING_TASK"
        // config flag; updateHistoryState and updateDownloadIndicator do nothing beyond their
        // initialized check.
        applyNightMode(modeStore.isNightMode());
        updatePrivacyState(modeStore.isPrivacyMode());
        updateHistoryState(BookmarkManager.getInstance().isEmpty());
        updateDownloadIndicator(ConfigWrapper.getBoolean("HAS_DOWNLOADING_TASK", false));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void clearState() {

    }

    public void releaseResources() {

    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public View getMenuArea() {
        return menuArea;
    }

    /**
     * Disabled once the page is already added. Only in night mode is the top icon (compound
     * drawable index 1) dimmed: NightModeManager.maxCacheSize when disabled, maxColorValue when
     * enabled.
     */
    public void updateAddFavoriteState(boolean added) {
        if (!isInitialized()) return;

        if (added) {
            addFavoriteView.setEnabled(false);
        } else {
            addFavoriteView.setEnabled(true);
        }

        if (ConfigManager.getInstance().isNightMode()) {
            if (addFavoriteView.isEnabled()) {
                addFavoriteView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            } else {
                addFavoriteView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxCacheSize);
            }
        }
    }

    /**
     * Same pattern as updateAddFavoriteState: disabled while loading, and the icon alpha is
     * adjusted only in night mode.
     */
    public void updateRefreshState(boolean loading) {
        if (!isInitialized()) return;

        if (loading) {
            refreshView.setEnabled(false);
        } else {
            refreshView.setEnabled(true);
        }

        if (ConfigManager.getInstance().isNightMode()) {
            if (refreshView.isEnabled()) {
                refreshView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            } else {
                refreshView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxCacheSize);
            }
        }
    }

    /**
     * Reports shown while the function popup is up, even if this view is GONE, so callers treat
     * the popup as part of the menu.
     */
    @Override
    public boolean isShown() {
        if (popup != null && popup.isMenuShowing()) {
            return true;
        } else {
            return super.isShown();
        }
    }


    public void updateHistoryState(boolean hasNewHistory) {
        if (!isInitialized()) return;

    }

    public void updateCount(int count) {
        if (!isInitialized()) return;

    }

    /**
     * The no-image button lives in the function panel; its icon follows the mode once inflated.
     */
    public void updateImageMode(int mode) {
        // Does nothing until the first btn_function click creates the popup; mode 0 clears the
        // icon and any other value sets it.
        if (!isInitialized()) return;
        if (popup != null) {
            popup.updateNoImageIcon(mode != 0);
        }
    }

    /**
     * Every branch sets the top icon's alpha: it is dimmed only when both night mode and privacy
     * mode are on.
     */
    public void updatePrivacyState(boolean isPrivacyMode) {
        if (!isInitialized()) return;
        if (isPrivacyMode) {
            privacyModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.privacy_mode_pressed, 0, 0);
        } else {
            privacyModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.privacy_mode, 0, 0);
        }
        if (ConfigManager.getInstance().isNightMode()) {
            if (isPrivacyMode) {
                privacyModeView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxCacheSize);
            } else {
                privacyModeView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            }
        } else {
            privacyModeView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
        }
    }

    public void updateDownloadIndicator(boolean hasDownloadTask) {
        if (!isInitialized()) return;

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any action or report.
        if (ClickGuard.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_privacy_mode:
                reportClick("隐私模式");
                actions.togglePrivacyMode();
                hide();
                break;
            case R.id.btn_download:
                // The action runs 50ms later, after hide has already started closing the menu.
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actions.openDownloadActivity();
                        reportClick("下载");
                    }
                },50L);
                hide();
                break;
            case R.id.btn_quit:
                reportClick("退出");
                actions.exit();
                hide();
                break;
            case R.id.btn_add_favorite:
                // Same as download but with a 10ms delay: hide starts first and the action
                // follows.
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actions.addFavorite();
                        reportClick("添加收藏");
                    }
                },10L);

                hide();
                break;
            case R.id.btn_favorite:
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actions.openBookmarks();
                        reportClick("历史");
                    }
                },10L);
                hide();
                break;
            // Tapping the dimmed background only closes the menu.
            case R.id.menu_background:
                hide();
                break;
            case R.id.btn_night_mode:
                reportClick("夜间模式");
                // Only the mode is toggled here; this view's colours change when applyNightMode is
                // called.
                actions.toggleNightMode();
                hide();
                break;
            case R.id.btn_refresh:
                // hide runs before the tab call, so the menu starts closing even if that call
                // throws.
                hide();
                TabViewManager.getInstance().getCurrentTab().reload();
                reportClick("菜单_刷新");
                break;
            case R.id.btn_function:
                // hide runs while the popup is not yet showing, so this menu itself slides out.
                // The popup is created and inflated once, then reused.
                hide();
                if (popup == null) {
                    popup = new FunctionMenuController(activity, actions);
                    popup.inflateMenu();
                }
                popup.showMenu();
                reportClick("功能");
                break;
            case R.id.btn_setting:
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actions.openSettings();
                        reportClick("设置");
                    }
                },10L);
                hide();
                break;
            case R.id.btn_share:
                reportClick("分享");
                actions.share();
                hide();
                break;
        }
    }

    /**
     * Consumes every touch that reaches the overlay, so views behind it get none. A touch closes
     * the menu unless an animation is running or the view is not visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!animating && getVisibility() == VISIBLE) {
            hide();
        }
        return true;
    }

    /**
     * Privacy state is read from ConfigManager here, while initViews reads it from modeStore.
     * Visibility is set after both animations start, then onStart is sent.
     */
    public void show() {
        updateHistoryState(BookmarkManager.getInstance().isEmpty());
        updatePrivacyState(ConfigManager.getInstance().isPrivacyMode());

        Animation menuSlideFromBottom = AnimationUtils.loadAnimation(getContext(),
                R.anim.menu_slide_in_from_bottom);
        getMenuArea().startAnimation(menuSlideFromBottom);

        Animation backgroundAlphaIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_menu_in);
        getBackgroundView().startAnimation(backgroundAlphaIn);

        setVisibility(VISIBLE);
        if (shownListener != null) {
            shownListener.onStart();
        }
    }

    /**
     * In night mode the toggle icon is always dimmed, the privacy icon only while privacy is on,
     * and the favorite and refresh icons by their enabled state. Day mode resets all four alphas
     * to maxColorValue. A new button needs its background set in both branches.
     */
    public void applyNightMode(boolean nightMode) {
        if (!isInitialized()) return;
        if (nightMode) {
            nightModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_night_off, 0, 0);
            nightModeView.setText(R.string.setting_day_mode);
            menuView.setBackgroundResource(R.color.night_black_26);
            nightModeView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxCacheSize);

            if (modeStore.isPrivacyMode()) {
                privacyModeView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxCacheSize);
            }
            addFavoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_favor_selector_nightmode, 0, 0);
            if (!addFavoriteView.isEnabled()) {
                addFavoriteView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxCacheSize);
            } else {
                addFavoriteView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            }

            refreshView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_refresh_selector_night, 0, 0);
            if (!refreshView.isEnabled()) {
                refreshView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxCacheSize);
            } else {
                refreshView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            }
            nightModeView.setBackgroundResource(R.color.night_black_25);
            addFavoriteView.setBackgroundResource(R.color.night_black_25);
            refreshView.setBackgroundResource(R.color.night_black_25);
            historyView.setBackgroundResource(R.color.night_black_25);
            downloadView.setBackgroundResource(R.color.night_black_25);
            settingView.setBackgroundResource(R.color.night_black_25);
            functionView.setBackgroundResource(R.color.night_black_25);
            privacyModeView.setBackgroundResource(R.color.night_black_25);
            quitView.setBackgroundResource(R.color.night_black_25);

            findViewById(R.id.btn_share).setBackgroundResource(R.color.night_black_25);
        } else {
            nightModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_night_on, 0, 0);
            nightModeView.setText(R.string.setting_night_mode);

            menuView.setBackgroundResource(R.color.white);
            addFavoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_add_favor_selector, 0, 0);
            refreshView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_refresh_selector, 0, 0);
            addFavoriteView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            refreshView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            nightModeView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            privacyModeView.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
            nightModeView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            addFavoriteView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            refreshView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            historyView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            downloadView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            settingView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            functionView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            privacyModeView.setBackgroundResource(R.drawable.xui_config_list_item_selector);
            quitView.setBackgroundResource(R.drawable.xui_config_list_item_selector);

            findViewById(R.id.btn_share).setBackgroundResource(R.drawable.xui_config_list_item_selector);
        }
    }

    /**
     * The colour holds only until the next applyNightMode call replaces menuView's background.
     */
    public void setMenuBg(int color) {
        menuView.setBackgroundColor(color);
    }

    /**
     * Receives onStart from show and onStop from hide.
     */
    public void setShownListener(PairListener pair) {
        shownListener = pair;
    }
}
