/*
 * Grows or shrinks one layout dimension of a view toward a target with a ValueAnimator, writing
 * each animated int into the view's LayoutParams and reapplying them. The constructor fixes the
 * target, the floor, the axis and the duration. setInterpolator is optional and only affects
 * animations started after it.
 */
package com.uc.antsplayer.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Animates a view's layout width (horizontal) or height (vertical) from its current value to
 * maxSize. A current size below minSize (e.g. MATCH_PARENT or WRAP_CONTENT) starts from minSize.
 */
public class StretchAnimation {

    public enum TYPE {
        horizontal, vertical
    }

    private final int maxSize;
    private final int minSize;
    private final TYPE type;
    private final int duration;
    private Interpolator interpolator;

    public StretchAnimation(int maxSize, int minSize, TYPE type, int duration) {
        this.maxSize = maxSize;
        this.minSize = minSize;
        this.type = type;
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void startAnimation(final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // The axis decides which LayoutParams field is read here and written on each update.
        int start = type == TYPE.horizontal ? params.width : params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so they are raised to the floor. For
        // example, width -1 with minSize 100 animates from 100 to maxSize. A start above maxSize
        // is kept, so the view shrinks.
        if (start < minSize) {
            start = minSize;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, maxSize);
        animator.setDuration(duration);
        // Without one, ValueAnimator keeps its default easing.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int size = (Integer) animation.getAnimatedValue();
                if (type == TYPE.horizontal) {
                    params.width = size;
                } else {
                    params.height = size;
                }
                // Changing the field alone does not relayout the view; setLayoutParams requests a
                // new layout on each frame.
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
