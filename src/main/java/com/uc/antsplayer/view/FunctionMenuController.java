/*
 * Drives the bottom function panel that is inflated from a ViewStub: inflateMenu builds it hidden
 * and routes every button to onClick, showMenu slides it in, and hideMenu slides it out and closes
 * the eye-protection and no-image sub-panels. The toggle icons are redrawn from ConfigManager
 * whenever the panel is inflated or shown. Clicks either flip ConfigManager settings, open a
 * sub-panel that is created on first use, or capture the screen for CropEditActivity. inflateMenu
 * must run before showMenu, which otherwise does nothing, and before any update*Icon call, because
 * those use the buttons it looks up.
 */
package com.uc.antsplayer.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.cropedit.CropEditActivity;
import com.uc.antsplayer.cropedit.CropEditHelper;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.BitmapUtils;
import com.uc.antsplayer.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制底部的设置菜单
 */
public class FunctionMenuController implements View.OnClickListener {
    /**
     * Root view produced by the ViewStub. It stays null until inflateMenu runs, and hideMenu and
     * showMenu check it so they skip the panel when nothing has been inflated.
     */
    private View functionLayout;
    /**
     * Inner panel that carries the slide animations and the day or night background. Its own click
     * listener makes it take taps itself, so a tap on the panel does not reach the root view,
     * which dismisses the menu.
     */
    private View functionPanel;
    private TextView fullscreenButton;
    private TextView noImageModeButton;
    private TextView screenLockButton;
    private TextView paintButton;
    private Activity activity;
    private ImageModeController menuListener;
    /**
     * Both sub-panels are built on the first tap of their button and then reused. hideMenu closes
     * them only if they already exist.
     */
    private EyeProtectPanel eyeMenu;
    private NoImageTypeMenu noImageModeMenu;


    /**
     * Loaded on first use and cached for every later show.
     */
    private Animation slideInAnimation;

    /**
     * Loaded on the first hide and cached the same way.
     */
    private Animation slideOutAnimation;

    public FunctionMenuController(Activity activity, ImageModeController menuListener) {
        this.activity = activity;
        this.menuListener = menuListener;
    }

    private void refreshStates() {
        //由于各个选项控制的是共用的，所以需要从配置文件中获取到真实值再来更新自己的控制图标。
        updateNoImageIcon(ConfigManager.getInstance().getImageMode() != 0);
        updateFullscreenIcon(ConfigManager.getInstance().isFullScreen());
        updateScreenLockIcon(ConfigManager.getInstance().isScreenLock());
    }

    /**
     * Sends stats event a54 with the clicked item under click_key. Only the no-image button calls
     * it.
     */
    private void reportClick(String clickKey) {
        Map<String, String> values = new HashMap<>();
        values.put("click_key", clickKey);
        StatsReporter.reportEventWithValues("a54", values);
    }

    private void updatePanelBackground() {
        if (ConfigManager.getInstance().isNightMode())
            functionPanel.setBackgroundResource(R.color.night_black_26);
        else
            functionPanel.setBackgroundResource(R.color.white);
    }

    /**
     * The panel is set GONE only when the slide-out ends, so isMenuShowing still reports true
     * while it animates. The sub-panels are closed straight away through their own hide calls.
     */
    public void hideMenu() {
        if (functionLayout != null) {
            if (slideOutAnimation == null)
                slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_to_bottom);
            functionPanel.startAnimation(slideOutAnimation);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    functionLayout.setVisibility(View.GONE);
                }
            });
        }
        if (eyeMenu != null) {
            eyeMenu.hidePanel();
        }
        if (noImageModeMenu != null) {
            noImageModeMenu.hideTypeMenu();
        }
    }

    /**
     * Call this only once: inflating replaces the ViewStub with its layout, so a second
     * findViewById for the stub id would not find it.
     */
    public void inflateMenu() {
        ViewStub viewStub = activity.findViewById(R.id.function_layout);
        functionLayout = viewStub.inflate();
        //默认是不显示的。
        functionLayout.setVisibility(View.GONE);
        noImageModeButton = functionLayout.findViewById(R.id.btn_no_img_mode);
        fullscreenButton = functionLayout.findViewById(R.id.btn_fullscreen);
        screenLockButton = functionLayout.findViewById(R.id.btn_screen_lock);
        paintButton = functionLayout.findViewById(R.id.btn_paint);

        noImageModeButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        screenLockButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        // A tap on the root outside the panel closes the menu; see the root_function_view case in
        // onClick.
        functionLayout.findViewById(R.id.root_function_view).setOnClickListener(this);
        functionLayout.findViewById(R.id.btn_eye).setOnClickListener(this);
        functionPanel = functionLayout.findViewById(R.id.ll_function);
        functionPanel.setOnClickListener(this);
        refreshStates();
    }

    /**
     * The menu counts as showing if the main panel or either sub-panel is on screen. Each check
     * runs only when the earlier ones failed, and a sub-panel that was never created counts as
     * hidden.
     */
    public boolean isMenuShowing() {
        boolean functionMenuShown = functionLayout != null && functionLayout.isShown();
        if (!functionMenuShown) {
            functionMenuShown = eyeMenu != null && eyeMenu.isPanelShown();
        }
        if (!functionMenuShown) {
            functionMenuShown = noImageModeMenu != null && noImageModeMenu.isTypeMenuShown();
        }
        return functionMenuShown;
    }

    /**
     * 更新底部菜单全屏按钮选项
     */
    public void updateFullscreenIcon(boolean isFullScreen) {
        // When fullscreen is on, the "off" drawable is shown, so the icon shows what a tap will
        // do, as the no-image icon does.
        if (isFullScreen) {
            fullscreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_fullscreen_off, 0, 0);
        } else {
            fullscreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_fullscreen_on, 0, 0);
        }
    }

    /**
     * 控制图标本身显示的是，点击然后会关闭它。
     */
    public void updateNoImageIcon(boolean noImage) {
        if (noImage) {
            noImageModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_no_img_off, 0, 0);
        } else {
            noImageModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_no_img_on, 0, 0);
        }
    }

    public void updateScreenLockIcon(boolean isScreenLock) {
        // Same pattern: the locked state shows the "off" drawable.
        if (isScreenLock) {
            screenLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_screen_lock_off, 0, 0);
        } else {
            screenLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_screen_lock_on, 0, 0);
        }
    }

    /**
     * Does nothing before inflateMenu. The icons are refreshed before the panel becomes visible so
     * it never shows stale states, and the background is chosen again on each show so a night-mode
     * switch takes effect the next time the menu opens.
     */
    public void showMenu() {
        if (functionLayout != null) {
            refreshStates();
            functionLayout.setVisibility(View.VISIBLE);
            if (slideInAnimation == null)
                slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_in_from_bottom);
            functionPanel.startAnimation(slideInAnimation);
            updatePanelBackground();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fullscreen:
                hideMenu();
                // Only the setting is flipped here. The icon is redrawn from ConfigManager on the
                // next showMenu.
                ConfigManager.getInstance().setFullScreen(!ConfigManager.getInstance().isFullScreen());
                break;
            case R.id.btn_eye:
                hideMenu();
                if (eyeMenu == null) {
                    eyeMenu = new EyeProtectPanel(activity, menuListener);
                    eyeMenu.inflatePanel();
                }
                eyeMenu.showPanel();
                break;
            case R.id.btn_no_img_mode:
                hideMenu();
                if (noImageModeMenu == null) {
                    noImageModeMenu = new NoImageTypeMenu(activity, menuListener);
                    noImageModeMenu.inflateTypeMenu();
                }
                // Mode 0 means images are shown, so the tap opens the type menu to pick a no-image
                // type. Otherwise the tap switches straight back to images through the listener
                // and confirms with a toast.
                if (ConfigManager.getInstance().getImageMode() == 0) {
                    noImageModeMenu.showTypeMenu();
                } else {
                    menuListener.setImageMode(0);
                    ToastUtils.getInstance().showToast(R.string.no_img_mode_off);
                }
                reportClick("无图模式");
                break;
            case R.id.btn_paint:
                // The layout is hidden at once, without the slide-out, and the sub-panels are left
                // as they are. The capture goes to CropEditActivity through CropEditHelper, which
                // is cleared first, and not through the Intent.
                functionLayout.setVisibility(View.GONE);
                CropEditHelper.clear();
                CropEditHelper.setBitmap(BitmapUtils.captureScreen(activity, true, true));
                Intent intent = new Intent(activity, CropEditActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.btn_screen_lock:
                hideMenu();
                // The old value decides the orientation. Locking (old value false) forces portrait
                // and skips the call when the activity is already portrait. Unlocking sets the
                // orientation back to unspecified.
                boolean isScreenLock = ConfigManager.getInstance().isScreenLock();
                ConfigManager.getInstance().setScreenLock(!isScreenLock);
                if (!isScreenLock) {
                    //强制竖屏
                    if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    //不强制竖屏
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                break;
            case R.id.root_function_view:
                hideMenu();
                break;
        }
    }
}
