package com.uc.antsplayer.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ThreadManager;

/**
 * Drives the day/night mode transition animation over the day and night mode
 * icons. Reports back to the caller when the animation finishes and again on
 * the next main-thread tick.
 */
public class NightModeAnimator {
    private ImageView dayModeIcon;
    private View nightModeLayout;
    private Activity activity;
    private ImageView nightModeIcon;

    /** Receives animation completion events. */
    public interface NightModeCallback {
        void onAnimationFinished();

        void onPostAnimation();
    }
    public NightModeAnimator(Activity activity, View rootView) {
        this.activity = activity;
    }

    /** Looks up the two overlay icon views and the container layout.  Must be called before animating. */
    public void bindViews() {
        // bindViews must run after the content view is set and before either switch method.
        // Otherwise these fields are null.
        nightModeLayout = activity.findViewById(R.id.night_mode_layout);
        dayModeIcon = (ImageView) activity.findViewById(R.id.iv_day_mode);
        nightModeIcon = (ImageView) activity.findViewById(R.id.iv_night_mode);
    }

    /**
     * Plays the "in" animation on the day mode icon and the "out" animation on
     * the night mode icon.  After the transition the caller is notified twice —
     * once immediately after the animation ends, and once on the next
     * scheduler tick via {@link NightModeCallback#onPostAnimation()}.
     *
     * @param callback Receives completion signals.
     */
    public void switchToDay(final NightModeCallback callback) {
        // Fresh animations are loaded on every call, so listeners from an earlier call are not
        // reused.
        final Animation inAnim = AnimationUtils.loadAnimation(
                activity.getApplicationContext(), R.anim.night_mode_in);
        Animation outAnim = AnimationUtils.loadAnimation(
                activity.getApplicationContext(), R.anim.night_mode_out);
        nightModeLayout.setVisibility(View.VISIBLE);
        dayModeIcon.setVisibility(View.VISIBLE);
        nightModeIcon.setVisibility(View.VISIBLE);
        // Clearing first cancels a transition that is still running after a quick toggle.
        dayModeIcon.clearAnimation();
        nightModeIcon.clearAnimation();
        dayModeIcon.startAnimation(inAnim);
        nightModeIcon.startAnimation(outAnim);
        // Setting the listener after startAnimation still works, because the animation only begins
        // on the next draw.
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the in animation ends the transition and fires the callbacks. The out
                // listener just hides its own icon.
                dayModeIcon.setVisibility(View.GONE);
                nightModeLayout.setVisibility(View.GONE);
                callback.onAnimationFinished();

                // A zero delay makes onPostAnimation run after this listener returns, always after
                // onAnimationFinished.
                ThreadManager.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostAnimation();
                    }
                }, 0L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nightModeIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Plays the "out" animation on the day mode icon and the "in" animation on
     * the night mode icon.  After the transition the caller is notified twice —
     * once immediately after the animation ends, and once on the next
     * scheduler tick via {@link NightModeCallback#onPostAnimation()}.
     *
     * @param callback Receives completion signals.
     */
    public void switchToNight(final NightModeCallback callback) {
        final Animation inAnim = AnimationUtils.loadAnimation(
                activity.getApplicationContext(), R.anim.night_mode_in);
        Animation outAnim = AnimationUtils.loadAnimation(
                activity.getApplicationContext(), R.anim.night_mode_out);
        nightModeLayout.setVisibility(View.VISIBLE);
        dayModeIcon.setVisibility(View.VISIBLE);
        nightModeIcon.setVisibility(View.VISIBLE);
        dayModeIcon.clearAnimation();
        nightModeIcon.clearAnimation();
        // The roles are swapped compared with switchToDay: the day icon plays out and the night
        // icon plays in.
        dayModeIcon.startAnimation(outAnim);
        nightModeIcon.startAnimation(inAnim);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The day icon is hidden by the out listener below, not here.
                nightModeIcon.setVisibility(View.GONE);
                nightModeLayout.setVisibility(View.GONE);
                callback.onAnimationFinished();

                ThreadManager.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostAnimation();
                    }
                }, 0L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dayModeIcon.setVisibility(View.GONE);
            }
        });
    }
}
