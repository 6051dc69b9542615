/*
 * Shows short messages from any thread, because every public call goes through runOnMain, which
 * runs the work at once on the main thread or posts it to a main-looper handler. getInstance
 * creates the singleton lazily, and its constructor registers lifecycle callbacks that keep
 * resumedActivity pointing at the foreground activity. showWithAction reads that field to choose
 * between a popup bar anchored to the activity's window and a long toast. The same handler later
 * dismisses the popup.
 */
package com.uc.antsplayer.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.antsplayer.ForEverApp;

/**
 * Toasts on the application context; show, showRes and showToast are the same short toast. A
 * toast cannot be touched, so showWithAction shows its message and action in a popup at the
 * bottom of the resumed activity, tracked from the moment the instance exists; without one it
 * falls back to a plain toast.
 */
public final class ToastUtils {

    /**
     * Milliseconds the action popup stays up before the delayed runnable closes it, unless a tap
     * on the action closes it sooner.
     */
    private static final long ACTION_DURATION = 3500L;

    private static ToastUtils instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by the lifecycle callbacks and read inside showWithAction's main-thread runnable, so
     * all access happens on the main thread.
     */
    private Activity resumedActivity;

    private ToastUtils() {
        Application app = ForEverApp.getInstance();
        context = app.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears the field only when the paused activity is the stored one, so a late
                // pause of an older activity does not erase a newer resumed one.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Synchronized so that two threads calling it first at once still create one instance and
     * register the lifecycle callbacks only once.
     */
    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void show(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resolves the string on the calling thread, then shows it like the text overload; showRes and
     * the int showToast both end here.
     */
    public void show(int resId) {
        show(context.getString(resId));
    }

    public void showRes(int resId) {
        show(resId);
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showToast(String text) {
        show(text);
    }

    /**
     * The action text is drawn in actionColor; tapping it runs listener and closes the popup.
     */
    public void showWithAction(final String text, final View.OnClickListener listener,
                               final String actionText, final int actionColor) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = resumedActivity;
                // With no foreground activity, or one that is finishing, the text falls back to a
                // long toast; the action is then not offered and listener never runs.
                if (activity == null || activity.isFinishing()) {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    return;
                }
                // 12 dp converted to pixels, used for the bar's padding and for the gap before the
                // action text.
                int pad = DensityUtils.dpToPx(activity, 12);
                LinearLayout bar = new LinearLayout(activity);
                bar.setOrientation(LinearLayout.HORIZONTAL);
                bar.setGravity(Gravity.CENTER_VERTICAL);
                bar.setBackgroundColor(0xE6333333);
                bar.setPadding(pad, pad, pad, pad);

                TextView message = new TextView(activity);
                message.setText(text);
                message.setTextColor(Color.WHITE);
                // Width 0 with weight 1 gives the message all the width the action leaves, so long
                // text wraps instead of pushing the action out of the row.
                bar.addView(message, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                TextView action = new TextView(activity);
                action.setText(actionText);
                action.setTextColor(actionColor);
                action.setPadding(pad, 0, 0, 0);
                bar.addView(action, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                final PopupWindow popup = new PopupWindow(bar,
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before calling listener, so the popup is already gone when the
                        // listener runs; with a null listener the tap only closes the popup.
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                View anchor = activity.getWindow().getDecorView();
                // Placed centred at the bottom of the activity's window, raised 64 dp from the
                // bottom edge.
                popup.showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.dpToPx(activity, 64));
                // Checks isShowing because a tap on the action may already have closed the popup
                // before the 3500 ms elapse.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                }, ACTION_DURATION);
            }
        });
    }

    /**
     * Runs inline on the main thread so the toast shows at once; from other threads it posts to
     * the main-looper handler, because toasts and views must be created on the main thread.
     */
    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
