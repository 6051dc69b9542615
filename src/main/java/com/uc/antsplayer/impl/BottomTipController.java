/*
 * Shows back and forward arrows while the user swipes sideways. On touch-up it either completes
 * the swipe, navigating the current tab back or forward, or slides the arrow off screen again.
 * onTouchDown records the start x. onSwipeBack and onSwipeForward move one arrow in with the
 * finger, never both at once. onTouchUp picks edge mode or full-screen mode from ConfigManager,
 * and the chosen handler decides by the AppConfig thresholds. The first completed swipe inflates a
 * one-time tip into the bottom layout; its buttons remove the tip, and the setting button also
 * opens SettingActivity.
 */
package com.uc.antsplayer.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.setting.SettingActivity;
import com.uc.antsplayer.stats.StatsReporter;

public class BottomTipController
implements GestureListener,
View.OnClickListener {
    /**
     * Container for the one-time tip; it is made visible when the tip is added and hidden again
     * when either tip button is pressed.
     */
    private RelativeLayout tipLayout;
    private TextView tipText;
    private TextView tipSettingLink;
    private View tipCloseButton;
    private ImageView backArrow;
    private ImageView forwardArrow;
    /**
     * Stays null until the first completed swipe inflates it.
     */
    private View tipView;
    private Activity activity;
    /**
     * Start x of the current touch, written by onTouchDown and compared by both touch-up handlers.
     */
    private float touchX;

    /**
     * The arrows start hidden (GONE) and parked off screen: back one arrow-width left of 0,
     * forward one arrow-width past the right edge. They are measured by hand because no layout
     * pass has run yet.
     */
    public BottomTipController(Activity activity) {
        this.activity = activity;
        this.backArrow = (ImageView)activity.findViewById(R.id.iv_arrow_back);
        this.forwardArrow = (ImageView)activity.findViewById(R.id.iv_arrow_forward);
        this.backArrow.setVisibility(View.GONE);
        this.forwardArrow.setVisibility(View.GONE);
        this.tipLayout = (RelativeLayout)activity.findViewById(R.id.rl_bottom_tip);
        this.measureView(this.backArrow);
        this.measureView(this.forwardArrow);
        this.backArrow.setTranslationX(-this.backArrow.getMeasuredWidth());
        this.forwardArrow.setTranslationX(AppConfig.screenWidth + this.forwardArrow.getMeasuredWidth());
    }

    /**
     * Acts only on gestures that began within edgeWidth of a screen edge, and only if the matching
     * arrow is showing. Because the start lies near the edge, the release position x itself is
     * measured against slideThreshold. For example, a back swipe released at x 100 with a
     * threshold of 150 retracts, while one released at 200 completes.
     */
    private void handleEdgeSlide(float x) {
        if (this.touchX < AppConfig.edgeWidth) {
            if (!this.backArrow.isShown()) {
                return;
            }
            if (x < AppConfig.slideThreshold) {
                this.retractBackArrow(x);
            } else {
                this.completeBackSwipe(x);
                this.trackEvent("a51");
            }
        } else if (AppConfig.screenWidth - this.touchX < AppConfig.edgeWidth) {
            if (!this.forwardArrow.isShown()) {
                return;
            }
            if (AppConfig.screenWidth - x < AppConfig.slideThreshold) {
                this.retractForwardArrow(x);
            } else {
                this.completeForwardSwipe(x);
                this.trackEvent("a50");
            }
        }
    }

    /**
     * Measures the distance travelled from touchX and requires it to be in the arrow's direction.
     * For example, with touchX 300, x 500 and a threshold of 150, the back swipe has moved 200 to
     * the right and completes. Any movement of 150 or less, or a movement to the left, retracts
     * the arrow.
     */
    private void handleFullScreenSlide(float x) {
        if (this.backArrow.isShown()) {
            if (x > this.touchX && x - this.touchX > AppConfig.slideThreshold) {
                this.completeBackSwipe(x);
                this.trackEvent("a53");
            } else {
                this.retractBackArrow(x);
            }
        } else if (this.forwardArrow.isShown()) {
            if (x < this.touchX && this.touchX - x > AppConfig.slideThreshold) {
                this.completeForwardSwipe(x);
                this.trackEvent("a52");
            } else {
                this.retractForwardArrow(x);
            }
        }
    }

    /**
     * Any view attached to the window can supply the token; the back arrow is used here.
     */
    private void hideKeyboard() {
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.backArrow.getWindowToken(), 0);
    }

    /**
     * The static AppConfig flag makes the tip inflate only once, even though both swipe directions
     * call this method.
     */
    private void markSlideGuideShown() {
        if (!AppConfig.slideGuideShown) {
            ConfigManager.getInstance().setSlideGuideShown();
            this.inflateTipView();
            AppConfig.slideGuideShown = true;
        }
    }

    /**
     * The duration scales with how far the arrow has been pulled out relative to its own width.
     * For example, x 60 with a width of 120 gives 200 ms. A result of 0 or less falls back to 100
     * ms. The end listener parks the arrow off screen and hides it.
     */
    private void retractBackArrow(float x) {
        long duration = (long)(400.0f * x / this.backArrow.getMeasuredWidth());
        if (duration <= 0) {
            duration = 100L;
        }
        this.backArrow.animate().translationX(-this.backArrow.getMeasuredWidth()).setDuration(duration).setListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                BottomTipController.this.backArrow.setTranslationX(-BottomTipController.this.backArrow.getMeasuredWidth());
                BottomTipController.this.backArrow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The duration scales with the distance still left to the right edge. For example, a
     * 1080-pixel screen with x at 540 gives 200 ms. The navigation and its follow-up steps run in
     * onAnimationEnd, so goBack happens only once the arrow has finished moving.
     */
    private void completeBackSwipe(float x) {
        long duration = (long)(400.0f * (AppConfig.screenWidth - x) / AppConfig.screenWidth);
        if (duration <= 0) {
            duration = 100L;
        }
        this.backArrow.animate().translationX(this.backArrow.getMeasuredWidth()).setDuration(duration).setListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                BottomTipController.this.backArrow.setTranslationX(-BottomTipController.this.backArrow.getMeasuredWidth());
                BottomTipController.this.backArrow.setVisibility(View.GONE);
                TabViewManager.getInstance().goBack();
                BottomTipController.this.markSlideGuideShown();
                BottomTipController.this.hideKeyboard();
                ConfigManager.getInstance().setMenuShowing(false);
                ConfigManager.getInstance().refreshToolbar();
            }
        });
    }

    /**
     * Width is measured unconstrained. Height is exact only if the layout params give a positive
     * height. Missing params default to MATCH_PARENT by WRAP_CONTENT.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0 and no padding, a fixed pixel width becomes an exact spec, while
        // MATCH_PARENT and WRAP_CONTENT stay unspecified.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int childHeightSpec = lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The duration scales with the distance from x to the right edge. For example, x 900 on a
     * 1080-pixel screen gives about 66 ms. The arrow slides past the right edge before it is
     * hidden.
     */
    private void retractForwardArrow(float x) {
        long duration = (long)(400.0f * (AppConfig.screenWidth - x) / AppConfig.screenWidth);
        if (duration <= 0) {
            duration = 100L;
        }
        this.forwardArrow.animate().translationX(AppConfig.screenWidth + this.forwardArrow.getMeasuredWidth()).setDuration(duration).setListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                BottomTipController.this.forwardArrow.setTranslationX(AppConfig.screenWidth);
                BottomTipController.this.forwardArrow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The duration scales with x, the distance still left to the left edge. For example, x 270 on
     * a 1080-pixel screen gives 100 ms. The arrow crosses to one width left of 0, and goForward
     * runs only when the animation ends.
     */
    private void completeForwardSwipe(float x) {
        long duration = (long)(400.0f * x / AppConfig.screenWidth);
        if (duration <= 0) {
            duration = 100L;
        }
        this.forwardArrow.animate().translationX(-this.forwardArrow.getMeasuredWidth()).setDuration(duration).setListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                BottomTipController.this.forwardArrow.setTranslationX(AppConfig.screenWidth);
                BottomTipController.this.forwardArrow.setVisibility(View.GONE);
                TabViewManager.getInstance().goForward();
                BottomTipController.this.markSlideGuideShown();
                BottomTipController.this.hideKeyboard();
                ConfigManager.getInstance().setMenuShowing(false);
                ConfigManager.getInstance().refreshToolbar();
            }
        });
    }

    private void trackEvent(String eventId) {
        StatsReporter.onEvent(eventId);
    }

    /**
     * The layout is inflated with no parent, so its match-parent params are set by hand before the
     * view is added. Each call adds another view, which is why markSlideGuideShown guards it.
     */
    private void inflateTipView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.tipView = LayoutInflater.from(this.activity).inflate(R.layout.view_bottom_tip, null);
        this.tipView.setLayoutParams(params);
        this.tipText = (TextView)this.tipView.findViewById(R.id.tv_bottom_tip);
        this.tipSettingLink = (TextView)this.tipView.findViewById(R.id.tv_bottom_tip_setting);
        this.tipCloseButton = this.tipView.findViewById(R.id.tv_bottom_tip_close);
        this.tipSettingLink.setOnClickListener(this);
        this.tipCloseButton.setOnClickListener(this);
        this.tipLayout.addView(this.tipView);
        this.tipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * After 600 ms both arrows are reset to their hidden, off-screen positions, whatever touch-up
     * did.
     */
    @Override
    public void onGestureStart() {
        ThreadManager.postDelayed(new Runnable(){

            @Override
            public void run() {
                BottomTipController.this.forwardArrow.setTranslationX(AppConfig.screenWidth);
                BottomTipController.this.forwardArrow.setVisibility(View.GONE);
                BottomTipController.this.backArrow.setTranslationX(-BottomTipController.this.backArrow.getMeasuredWidth());
                BottomTipController.this.backArrow.setVisibility(View.GONE);
            }
        }, 600);
    }

    /**
     * Ignored while the forward arrow is showing, so only one arrow appears at a time. At x equal
     * to the arrow width, the translation reaches 0.
     */
    @Override
    public void onSwipeBack(float x) {
        if (!this.forwardArrow.isShown()) {
            this.backArrow.setVisibility(View.VISIBLE);
            this.backArrow.setTranslationX(-this.backArrow.getMeasuredWidth() + x);
        }
    }

    /**
     * Ignored while the back arrow is showing. The arrow is placed x pixels in from the right
     * edge.
     */
    @Override
    public void onSwipeForward(float x) {
        if (!this.backArrow.isShown()) {
            this.forwardArrow.setVisibility(View.VISIBLE);
            this.forwardArrow.setTranslationX(AppConfig.screenWidth - x);
        }
    }

    /**
     * Slide modes other than 1 and 2 ignore the touch-up.
     */
    @Override
    public void onTouchUp(float x, float y) {
        int mode = ConfigManager.getInstance().getSlidingBackForward();
        if (mode == 1) {
            this.handleEdgeSlide(x);
        } else if (mode == 2) {
            this.handleFullScreenSlide(x);
        }
    }

    /**
     * Stores the start position that the touch-up handlers compare against, so it must arrive before
     * onTouchUp.
     */
    @Override
    public void onTouchDown(float startX, float startY) {
        this.touchX = startX;
    }

    /**
     * Both buttons remove the tip and hide its container. The setting button also opens
     * SettingActivity with an action string that asks it to emphasize the sliding option.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom_tip_close: {
                this.tipLayout.removeView(this.tipView);
                this.tipLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_bottom_tip_setting: {
                this.tipLayout.removeView(this.tipView);
                this.tipLayout.setVisibility(View.GONE);
                Intent intent = new Intent(this.activity, SettingActivity.class);
                intent.setAction("com.uc.antsplayer.ACTION_EMPHASIZE_SLIDING");
                this.activity.startActivity(intent);
                this.activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    }
}
