/*
 * Runs the bottom toolbar of five buttons (back, forward, menu, home, multi-window). It finds the
 * views, passes taps to the PlayerListener, and keeps the enabled, pressed, night-mode and
 * privacy-logo looks up to date. Touches can also be fed in from outside: onTouchDown picks the
 * button under the x position, isTapGesture cancels the tap once the finger moves 20 dp, and
 * performClickIfPressed fires the click on release, while a long hold on the menu button opens
 * search instead. The class listens to ConfigManager for the toolbar position, which a
 * BigScreenAnimator presenter applies to the blank and middle areas.
 */
package com.uc.antsplayer.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.callback.PairListener;
import com.uc.antsplayer.callback.PanelController;
import com.uc.antsplayer.callback.PlayerListener;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.callback.ToolbarController;
import com.uc.antsplayer.impl.BigScreenAnimator;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.setting.SettingActivity;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制底部工具栏显示隐藏、toolbar、搜索
 */
public class ToolbarBottomController implements View.OnClickListener, PanelController, StatListener {
    private ToolbarMenuView toolbarMenuView;

    private View toolbarBottom;

    private PlayerListener actionListener;

    private View backwardButton;

    private View backwardContainer;

    private View forwardButton;

    private View forwardContainer;

    private View homeContainer;

    private View menuContainer;

    private View multiWindowContainer;

    private ImageView multiWindowIcon;

    private View privacyLogo;

    /**
     * Set by openSearch after a long press so that the following release does not also open the
     * menu. onTouchDown clears it when a new press lands on an enabled button.
     */
    private boolean suppressMenuClick = false;

    private View blankAreaLeft;

    private View blankAreaRight;

    private View middleArea;

    /**
     * True from touch down until the finger moves too far or the click is performed.
     * performClickIfPressed clicks only while it is true.
     */
    private boolean clickPending = false;

    private Activity activity;

    private SearchFrame searchFrame;

    /**
     * Starts true. hide sets it false only when its animation ends; show, showImmediately and
     * hideImmediately set it at once.
     */
    private boolean toolbarShown = true;

    private ToolbarController toolbarPresenter = new BigScreenAnimator();

    private RelativeLayout bottomTipLayout;

    private View bottomTipView;

    /**
     * tap（点击）、longpress（长按）的分界时间，大于这个时间就可以判定为长按。
     */
    private int pressTimeout;

    /**
     * Read fresh on each touch down and used only to build pressTimeout.
     */
    private int tapTimeout;

    /**
     * Button found under the finger at touch down, or null. Its pressed state is set there and
     * cleared when the tap is cancelled or performed.
     */
    private View pressedView;

    private View menuShownView;

    /**
     * Visible while the toolbar menu is open (see the shown listener in initViews). viewAtX then
     * sends every touch to menuDoneContainer.
     */
    private View menuDoneView;

    private View menuDoneContainer;

    /**
     * Touch-down point. isTapGesture moves it to the latest point once a tap is cancelled.
     */
    private float downX;

    private float downY;

    /**
     * Created on the first touch and reused. It is posted on the menu button and removed in
     * performClickIfPressed.
     */
    private LongPressSearchTask longPressTask;

    public ToolbarBottomController(Activity activity, PlayerListener actionListener, SearchFrame searchFrame,
                                   ToolbarMenuView toolbarMenuView) {
        this.activity = activity;
        this.actionListener = actionListener;
        this.searchFrame = searchFrame;
        this.toolbarMenuView = toolbarMenuView;

        initViews();
    }

    /**
     * Maps x to a button by treating the five containers as evenly spaced, from the back
     * container's window x to the multi-window container's window x. Example: back at 0 and
     * multi-window at 800 give slots 800 / 4 = 200 wide, so x = 450 gives index 2, the menu
     * container. An x left of the back container, or an index of 5 or more, gives null.
     */
    private View viewAtX(float x) {
        boolean menuShowing = menuDoneView.isShown(); //是否显示透明遮罩
        if (menuShowing) {
            return menuDoneContainer;
        }

        int totalCount = menuShowing ? 1 : 5;
        int[] location = new int[2];
        if (!menuShowing)
            backwardContainer.getLocationInWindow(location);
        float startX = location[0];
        if (x < startX) return null;

        if (!menuShowing) multiWindowContainer.getLocationInWindow(location);
        float endX = location[0];
        int index = (int) ((x - startX) / ((endX - startX) / (totalCount - 1)));
        if (menuShowing)
            return menuDoneContainer;
        switch (index) {
            case 0:
                return backwardContainer;
            case 1:
                return forwardContainer;
            case 2:
                return menuContainer;
            case 3:
                return homeContainer;
            case 4:
                return multiWindowContainer;
        }
        return null;
    }

    /**
     * Looks up every toolbar view and registers this object with ConfigManager. onSettingsRefresh
     * runs it again, which repeats the lookups and the presenter binding; the listener stays
     * registered once, so unregisterListener removes it.
     */
    private void initViews() {
        toolbarBottom = activity.findViewById(R.id.toolbar_bottom);
        backwardButton = activity.findViewById(R.id.backward);
        backwardContainer = activity.findViewById(R.id.rl_backward);
        backwardContainer.setOnClickListener(this);
        forwardButton = activity.findViewById(R.id.forward);
        forwardContainer = activity.findViewById(R.id.rl_forward);
        forwardContainer.setOnClickListener(this);
        homeContainer = activity.findViewById(R.id.rl_home);
        homeContainer.setOnClickListener(this);
        menuContainer = activity.findViewById(R.id.rl_menu);
        menuContainer.setOnClickListener(this);
        multiWindowContainer = activity.findViewById(R.id.rl_multiwindow);
        multiWindowContainer.setOnClickListener(this);
        multiWindowIcon = (ImageView) multiWindowContainer.findViewById(R.id.iv_multi);
        blankAreaLeft = activity.findViewById(R.id.blank_area_left);
        blankAreaRight = activity.findViewById(R.id.blank_area_right);
        middleArea = activity.findViewById(R.id.area_middle);
        middleArea.setOnClickListener(this);
        privacyLogo = activity.findViewById(R.id.iv_privacy_logo);
        menuDoneView = activity.findViewById(R.id.menu_done_view);
        menuShownView = activity.findViewById(R.id.menu_shown);
        menuShownView.setOnClickListener(this);
        menuDoneContainer = activity.findViewById(R.id.rl_menu_done);
        menuDoneContainer.setOnClickListener(this);
        bottomTipLayout = (RelativeLayout) activity.findViewById(R.id.rl_bottom_tip);

        // The arrows start disabled until updateEnabledState reports history. onSettingsRefresh
        // calls initViews again and resets them the same way.
        backwardButton.setEnabled(false);
        backwardContainer.setEnabled(false);
        forwardButton.setEnabled(false);
        forwardContainer.setEnabled(false);

        ConfigManager.getInstance().removeListener(this);
        ConfigManager.getInstance().addListener(this);

        initPosition();
        updatePrivacyLogo(ConfigManager.getInstance().isPrivacyMode());
        // While the toolbar menu is open, the done overlay replaces the menu-shown view and the
        // privacy logo. On close, the logo comes back only in privacy mode, dimmed at night.
        toolbarMenuView.setShownListener(new PairListener() {
            @Override
            public void onStart() {
                menuDoneView.setVisibility(View.VISIBLE);
                menuShownView.setVisibility(View.GONE);
                privacyLogo.setVisibility(View.GONE);
            }

            @Override
            public void onStop() {
                menuDoneView.setVisibility(View.GONE);
                menuShownView.setVisibility(View.VISIBLE);

                if (ConfigManager.getInstance().isPrivacyMode()) {
                    privacyLogo.setVisibility(View.VISIBLE);
                    if (ConfigManager.getInstance().isNightMode())
                        privacyLogo.setAlpha(NightModeManager.dimAlpha);
                    else
                        privacyLogo.setAlpha(NightModeManager.fullAlpha);
                }
            }
        });
    }

    /**
     * Binds the presenter to the blank and middle areas, then moves it to the position saved in
     * ConfigManager. Later changes arrive through onConfigChanged.
     */
    private void initPosition() {
        int pendingValue = ConfigManager.getInstance().getToolbarPosition();
        toolbarPresenter.bind(activity, blankAreaLeft, middleArea, blankAreaRight);
        toolbarPresenter.animateTo(pendingValue, false);
    }

    /**
     * Uses the same a54 event and click_key as the function menu. It is reported for back,
     * forward, menu, home and multi-window taps.
     */
    private void reportClick(String clickName) {
        Map<String, String> values = new HashMap<>();
        values.put("click_key", clickName);
        StatsReporter.reportEventWithValues("a54", values);
    }

    /**
     * toolbarShown stays true while the bar animates out and turns false only in onAnimationEnd,
     * unlike hideImmediately.
     */
    @Override
    public void hide() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.toolbar_bottom_in);
        toolbarBottom.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarBottom.setVisibility(View.GONE);
                toolbarShown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Only the "TOOLBAR_POS" key is handled. eventId must not be null, because equals is called on it.
     */
    @Override
    public void onConfigChanged(String eventId, int state) {
        if (eventId.equals("TOOLBAR_POS")) {
            toolbarPresenter.setState(state);
        }
    }

    @Override
    public void hideImmediately() {
        toolbarBottom.setVisibility(View.GONE);
        toolbarShown = false;
    }

    @Override
    public void showImmediately() {
        toolbarBottom.setVisibility(View.VISIBLE);
        toolbarShown = true;
    }

    @Override
    public boolean isShowing() {
        return toolbarShown;
    }

    public void unregisterListener() {
        ConfigManager.getInstance().removeListener(this);
    }

    /**
     * pressTimeout is the tap timeout plus the system long-press timeout. The pressed state is set
     * only on an enabled button, and setting it is what lets the check below see the menu button
     * as pressed. So the long-press search is scheduled only for a press on the menu button while
     * the toolbar menu is closed.
     */
    public void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        clickPending = true;
        tapTimeout = ViewConfiguration.getTapTimeout();
        pressTimeout = tapTimeout + ViewConfiguration.getLongPressTimeout();
        pressedView = viewAtX(downX);
        if (pressedView != null && pressedView.isEnabled()) {
            suppressMenuClick = false;
            pressedView.setPressed( true );
        }

        if (longPressTask == null) {
            longPressTask = new LongPressSearchTask();
        }
        if (!toolbarMenuView.isShown() && menuContainer.isPressed()) {
            menuContainer.postDelayed(longPressTask, pressTimeout);
        }
    }

    /**
     * Runs openSearch when a hold on the menu button lasts longer than pressTimeout.
     */
    private class LongPressSearchTask implements Runnable {

        @Override
        public void run() {
            openSearch();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_backward:
                actionListener.onBack();
                reportClick("后退");
                break;
            case R.id.rl_forward:
                actionListener.onForward();
                reportClick("前进");
                break;
            case R.id.rl_menu:
                // Skipped when a long press has just opened search during the same touch.
                if (!suppressMenuClick) {
                    // On API 23 through 29, the storage permission request with a tip runs before
                    // the menu opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        PermissionUtils.requestStoragePermissionWithTip(activity);
                    }
                    actionListener.onMenu();
                    reportClick("菜单");
                }
                break;
            case R.id.rl_home:
                actionListener.onHome();
                reportClick("主页");
                break;
            // The done button, shown while the menu is open, calls onMenu again without reporting
            // a click.
            case R.id.rl_menu_done:
                actionListener.onMenu();
                break;
            case R.id.rl_multiwindow:
                actionListener.onMultiWindow();
                reportClick("多标签");
                break;
            case R.id.tv_bottom_tip_close://关闭底部提示横条
                bottomTipLayout.removeView(bottomTipView);
                bottomTipLayout.setVisibility(View.GONE);
                break;
            // Closes the tip bar, then opens settings with the emphasize-sliding action and a
            // right-to-left slide transition.
            case R.id.tv_bottom_tip_setting:
                bottomTipLayout.removeView(bottomTipView);
                bottomTipLayout.setVisibility(View.GONE);
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.setAction("com.uc.antsplayer.ACTION_EMPHASIZE_SLIDING");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
        }
    }

    /**
     * Returns true while a click is pending and the finger is within 20 dp of the down point on
     * both axes. Once either limit is passed, the click is cancelled for the rest of the touch,
     * because later calls fail the clickPending test. The pressed look is then cleared and the
     * down point moves to the current one.
     */
    public boolean isTapGesture(MotionEvent event){
        float upX = event.getX();
        float upY = event.getY();

        if (clickPending && Math.abs(downX - upX) < DensityUtils.dp2px(activity.getApplicationContext(),20)
                && Math.abs(downY - upY) < DensityUtils.dp2px(activity.getApplicationContext(), 20)) {
            clickPending = true;
            Logger.d("ToolbarBottomController","mToolbarBottomClick=true");
            return true;
        } else {
            Logger.d("ToolbarBottomController","mToolbarBottomClick=false");
            clickPending = false;

            if(pressedView != null && pressedView.isEnabled()){
                pressedView.setPressed(false);
            }

            downX = upX;
            downY = upY;
            return false;
        }
    }

    public boolean performClickIfPressed(MotionEvent event) {
        // Removing the long-press task first means that a release before pressTimeout stops search
        // from opening.
        menuContainer.removeCallbacks(longPressTask);
        if (clickPending) {
            Logger.d("ToolbarBottomController", "performClick");
            // The button is found again from the release x, so a release over a different button
            // clicks that one. a57 is reported whenever the done overlay is not visible, even when
            // no button is hit.
            View view = viewAtX(event.getX());
            if (menuDoneView != null && menuDoneView.getVisibility() != View.VISIBLE) {
                StatsReporter.reportEvent("a57");
            }
            if (view != null && view.isEnabled()) {
                onClick(view);
            }
            clickPending = false;

            if (pressedView != null && pressedView.isEnabled()) {
                pressedView.setPressed(false);
            }

            // Returns true only if a click was pending, whether or not a button was clicked.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void show() {
        // Visibility and toolbarShown change at once, and the animation plays on the now-visible
        // bar.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.toolbar_bottom_out);
        toolbarBottom.startAnimation(anim);
        toolbarBottom.setVisibility(View.VISIBLE);
        toolbarShown = true;
    }

    /**
     * Both arguments are ignored. All views are looked up and wired again, and the arrows go back
     * to disabled.
     */
    public void onSettingsRefresh(ImageModeController menuState, MenuModeStore config) {
        initViews();
    }

    /**
     * Boolean and string config changes do not affect the toolbar.
     */
    @Override
    public void onConfigChanged(String cur, boolean isOn) {

    }

    @Override
    public void onConfigChanged(String cur, String value) {

    }

    /**
     * Sets suppressMenuClick so that the release of the same press does not open the menu. On the
     * home page, search starts empty over the home frame. On a web page it starts with the current
     * URL, or empty if there is none, over the content frame. Nothing opens when searchFrame is
     * null.
     */
    public void openSearch() {
        suppressMenuClick = true;
        if (TabViewManager.getInstance().isShowingHome()) {
            if (searchFrame != null)
                searchFrame.onViewClick("", activity.findViewById(R.id.home_frame));
        } else {
            if (searchFrame != null) {
                String text = TabViewManager.getInstance().getCurrentUrl();
                if (!TextUtils.isEmpty(text))
                    searchFrame.onViewClick(text, activity.findViewById(R.id.content_frame));
                else
                    searchFrame.onViewClick("", activity.findViewById(R.id.content_frame));
            }
        }
    }

    public void release() {
        toolbarPresenter.refresh();
    }

    /**
     * The logo alpha follows night mode: dim at night, full by day.
     */
    public void updatePrivacyLogo(boolean isPrivacyMode) {
        if (isPrivacyMode) {
            privacyLogo.setVisibility(View.VISIBLE);
            if (ConfigManager.getInstance().isNightMode())
                privacyLogo.setAlpha(NightModeManager.dimAlpha);
            else
                privacyLogo.setAlpha(NightModeManager.fullAlpha);
        } else {
            privacyLogo.setVisibility(View.GONE);
        }
    }

    /**
     * At night the arrows get night selectors and an alpha that depends on their enabled state,
     * half when enabled and faint when disabled, so this must run again after that state changes.
     * The privacy logo is dimmed only in privacy mode. By day every alpha goes back to full and
     * each container gets the list-item selector as its background.
     */
    public void applyTheme(boolean isNightMode) {
        if (isNightMode) {
            ((ImageView) backwardButton).setImageResource(R.drawable.toolbar_backward_selector_nightmode);
            ((ImageView) forwardButton).setImageResource(R.drawable.toolbar_forward_selector_night);
            if (backwardButton.isEnabled()) {
                backwardButton.setAlpha(NightModeManager.halfAlpha);
            } else {
                backwardButton.setAlpha(NightModeManager.faintAlpha);
            }

            if (forwardButton.isEnabled()) {
                forwardButton.setAlpha(NightModeManager.halfAlpha);
            } else {
                forwardButton.setAlpha(NightModeManager.faintAlpha);
            }

            if (ConfigManager.getInstance().isPrivacyMode()) {
                privacyLogo.setAlpha(NightModeManager.dimAlpha);
            } else {
                privacyLogo.setAlpha(NightModeManager.fullAlpha);
            }

            activity.findViewById(R.id.rl_menu_done).setBackgroundResource(R.color.night_black_25);
            activity.findViewById(R.id.rl_backward).setBackgroundResource(R.color.night_black_25);
            activity.findViewById(R.id.rl_forward).setBackgroundResource(R.color.night_black_25);
            activity.findViewById(R.id.rl_menu).setBackgroundResource(R.color.night_black_25);
            activity.findViewById(R.id.rl_home).setBackgroundResource(R.color.night_black_25);
            activity.findViewById(R.id.rl_multiwindow).setBackgroundResource(R.color.night_black_25);
        } else {
            ((ImageView) backwardButton).setImageResource(R.drawable.toolbar_backward_selector);
            ((ImageView) forwardButton).setImageResource(R.drawable.toolbar_forward_selector);
            backwardButton.setAlpha(NightModeManager.fullAlpha);
            forwardButton.setAlpha(NightModeManager.fullAlpha);
            privacyLogo.setAlpha(NightModeManager.fullAlpha);

            activity.findViewById(R.id.rl_menu_done).setBackgroundResource(R.drawable.xui_config_list_item_selector);
            activity.findViewById(R.id.rl_backward).setBackgroundResource(R.drawable.xui_config_list_item_selector);
            activity.findViewById(R.id.rl_forward).setBackgroundResource(R.drawable.xui_config_list_item_selector);
            activity.findViewById(R.id.rl_menu).setBackgroundResource(R.drawable.xui_config_list_item_selector);
            activity.findViewById(R.id.rl_home).setBackgroundResource(R.drawable.xui_config_list_item_selector);
            activity.findViewById(R.id.rl_multiwindow).setBackgroundResource(R.drawable.xui_config_list_item_selector);
        }
    }

    /**
     * On the home page both arrows follow their flags. On a web page backward is always enabled
     * (it can at least return to the home page) and only forward follows its flag.
     */
    public void updateEnabledState(boolean isHomePage, boolean isLoading, boolean btnForwardEnabled, boolean btnBackwardEnabled) {
        if (isHomePage) {
            if (btnBackwardEnabled) {
                backwardButton.setEnabled(true);
                backwardContainer.setEnabled(true);
            } else {
                backwardButton.setEnabled(false);
                backwardContainer.setEnabled(false);
            }

            if (btnForwardEnabled) {
                forwardButton.setEnabled(true);
                forwardContainer.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
                forwardContainer.setEnabled(false);
            }
        } else {
            backwardButton.setEnabled(true);
            backwardContainer.setEnabled(true);
            if (btnForwardEnabled) {
                forwardButton.setEnabled(true);
                forwardContainer.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
                forwardContainer.setEnabled(false);
            }
        }
        // Applied again because the night-mode arrow alpha depends on the enabled state just set.
        applyTheme(ConfigManager.getInstance().isNightMode());
    }
}
