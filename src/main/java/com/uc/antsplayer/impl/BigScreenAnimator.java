/*
 * Switches a three-panel horizontal LinearLayout between two kinds of layout: the middle panel at
 * full screen width, or one side panel at a fixed width with the middle panel filling the rest by
 * weight. bind must run first; it stores the activity and the panels and computes screenWidth and
 * sideWidth, which animateTo and refresh both read. animateTo runs on the UI thread and updates
 * state. It builds a fresh StretchAnimation and resets the weights and widths of the three panels.
 * Then it either animates the target panel or sets its width directly. refresh recomputes the
 * sizes and reapplies the layout for the current state without animating.
 */
package com.uc.antsplayer.impl;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.uc.antsplayer.callback.ToolbarController;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.view.StretchAnimation;

public class BigScreenAnimator implements ToolbarController {

    // 0: middle, 1: left, 2: right
    private int state = 0;
    /**
     * Set by bind; computeSizes reads the window metrics through it, so it is null until bind
     * runs.
     */
    private Activity activity;

    private View rightPanel;
    private View middlePanel;
    private View leftPanel;
    /**
     * Rebuilt by createStretchAnimation on every state change, and stretchView plays whichever
     * instance was built last. If construction throws, the previous instance stays in place.
     */
    private StretchAnimation stretchAnimation;
    private int screenWidth;
    /**
     * The screen width minus the 280dp menu width. For example, if dip2px returns 840 on a
     * 1080-pixel-wide screen, sideWidth is 240.
     */
    private int sideWidth;

    /**
     * Any exception is logged and swallowed, so the panel keeps the layout params that
     * setPanelLayout gave it just before.
     */
    private void stretchView(View view) {
        try {
            stretchAnimation.startAnimation(view);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void applyLayout(View view, int width, int weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Animates only when animate is true and the view is currently shown. Otherwise the final
     * width is written at once with weight 0, so hidden panels still end in the right size.
     */
    private void animateOrApplyWidth(View view, int width, int untouchedWidth, boolean animate) {
        if (view.isShown() && animate) {
            stretchView(view);
        } else {
            applyLayout(view, width, 0);
        }
    }

    /**
     * Side-panel openings use 300 ms with an overshoot of tension 1.0. The return to the middle
     * uses a plain 200 ms animation.
     */
    private void createStretchAnimation(int startValue, int endValue, boolean withInterpolator) {
        try {
            if (withInterpolator) {
                stretchAnimation = new StretchAnimation(startValue, endValue, StretchAnimation.TYPE.horizontal, 300);
                stretchAnimation.setInterpolator(new OvershootInterpolator(1.0f));
            } else {
                stretchAnimation = new StretchAnimation(startValue, endValue, StretchAnimation.TYPE.horizontal, 200);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Reads the display metrics again on each call, so refresh picks up a changed screen width.
     */
    private void computeSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        int menuWidth = DensityUtils.dip2px(activity, 280.0f);
        sideWidth = screenWidth - menuWidth;
    }

    /**
     * Collapses both side panels to width 0 and gives the left one weight 1 to absorb leftover
     * space. It pins the middle panel at its current measured width, so the stretch starts from
     * where it is now.
     */
    private void layoutLeftToMiddle() {
        setPanelLayout(rightPanel, true, 0, 0);
        setPanelLayout(leftPanel, true, 0, 1);
        setPanelLayout(middlePanel, true, middlePanel.getWidth(), 0);
    }

    /**
     * The side panels get width 0 and weight 0. The middle panel keeps its width but takes weight
     * 1, so it fills whatever the growing side panel leaves.
     */
    private void layoutMiddleToLeft() {
        setPanelLayout(rightPanel, true, 0, 0);
        setPanelLayout(leftPanel, true, 0, 0);
        setPanelLayout(middlePanel, false, 0, 1);
    }

    private void layoutMiddleToRight() {
        setPanelLayout(rightPanel, true, 0, 0);
        setPanelLayout(leftPanel, true, 0, 0);
        setPanelLayout(middlePanel, false, 0, 1);
    }

    /**
     * Mirrors layoutLeftToMiddle, except that the right panel keeps its current width and takes
     * weight 1 while the middle panel is pinned at its measured width.
     */
    private void layoutRightToMiddle() {
        setPanelLayout(rightPanel, false, 0, 1);
        setPanelLayout(leftPanel, true, 0, 0);
        setPanelLayout(middlePanel, true, middlePanel.getWidth(), 0);
    }

    /**
     * The cast requires the view to sit in a LinearLayout. With shouldSetWidth false the existing
     * width stays, but the weight is always overwritten.
     */
    private void setPanelLayout(View view, boolean shouldSetWidth, int width, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (shouldSetWidth) {
            params.width = width;
        }
        params.weight = weight;
        view.setLayoutParams(params);
    }

    /**
     * Applies the final layout of the current state without animation. In state 2 the right panel
     * gets sideWidth and the middle panel gets weight 1; state 1 does the same on the left. In
     * state 0 the middle panel gets the full screenWidth. Any other state value changes nothing.
     */
    @Override
    public void refresh() {
        computeSizes();
        if (state == 2) {
            setPanelLayout(rightPanel, true, sideWidth, 0);
            setPanelLayout(middlePanel, false, 0, 1);
            setPanelLayout(leftPanel, true, 0, 0);
        } else if (state == 1) {
            setPanelLayout(rightPanel, true, 0, 0);
            setPanelLayout(middlePanel, false, 0, 1);
            setPanelLayout(leftPanel, true, sideWidth, 0);
        } else if (state == 0) {
            setPanelLayout(rightPanel, true, 0, 0);
            setPanelLayout(middlePanel, true, screenWidth, 0);
            setPanelLayout(leftPanel, true, 0, 0);
        }
    }

    /**
     * Always animates; call animateTo with false to jump straight to the layout.
     */
    @Override
    public void setState(int newState) {
        animateTo(newState, true);
    }

    /**
     * Must run before refresh or animateTo, because both use the panels, and computeSizes needs
     * the activity.
     */
    @Override
    public void bind(Activity activity, View rightPanel, View middlePanel, View leftPanel) {
        this.activity = activity;
        this.rightPanel = rightPanel;
        this.middlePanel = middlePanel;
        this.leftPanel = leftPanel;
        computeSizes();
    }

    /**
     * State values other than 0, 1 and 2 are ignored, and so is a request for the current state.
     * Because state changes only inside the posted runnable, getState reflects a request only
     * after it has run. For example, going from 0 to 2 sets state to 2 and builds an overshoot
     * animation from sideWidth to 0. It then collapses the side panels and gives the middle panel
     * weight 1, and finally stretches the right panel, or sets its width to sideWidth.
     */
    @Override
    public void animateTo(int newState, boolean animate) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newState != 0) {
                    if (newState != 1) {
                        if (newState == 2 && state != 2) {
                            state = 2;
                            createStretchAnimation(sideWidth, 0, true);
                            layoutMiddleToRight();
                            animateOrApplyWidth(rightPanel, sideWidth, 0, animate);
                            Logger.debug("BigScreenAnimation", "STATE_RIGHT");
                        }
                    } else if (state != 1) {
                        state = 1;
                        createStretchAnimation(sideWidth, 0, true);
                        layoutMiddleToLeft();
                        animateOrApplyWidth(leftPanel, sideWidth, 0, animate);
                        Logger.debug("BigScreenAnimation", "STATE_LEFT");
                    }
                } else if (state != 0) {
                    // The layout chosen depends on which side panel is open, so this check must
                    // come before state is reset to 0.
                    if (state == 2) {
                        layoutRightToMiddle();
                    } else {
                        layoutLeftToMiddle();
                    }
                    state = 0;
                    createStretchAnimation(screenWidth, 0, false);
                    animateOrApplyWidth(middlePanel, screenWidth, 0, animate);
                    Logger.debug("BigScreenAnimation", "STATE_MIDDLE");
                }
            }
        });
    }

    @Override
    public int getState() {
        return state;
    }
}
