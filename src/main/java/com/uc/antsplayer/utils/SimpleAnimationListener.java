package com.uc.antsplayer.utils;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty bodies; subclasses override what they need.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
