// Stand-in for XUI's CookieBar (com.xuexiang.xui, a JitPack library no registry here serves): a bar
// with a title and a message shown across the top of the activity. Only the members the app calls;
// a duration of -1 keeps the bar until it is dismissed.
package com.xuexiang.xui.widget.popupwindow.bar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CookieBar {
    private final Activity activity;
    private final LinearLayout barView;

    private CookieBar(Activity activity, LinearLayout barView) {
        this.activity = activity;
        this.barView = barView;
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    /** Removes the bar; does nothing when it is already gone. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) barView.getParent();
        if (parent != null) {
            parent.removeView(barView);
        }
    }

    public static class Builder {
        private final Activity activity;
        private int titleRes;
        private String message;
        private long duration = 2000L;
        private int backgroundColorRes;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColorRes) {
            this.backgroundColorRes = backgroundColorRes;
            return this;
        }

        public CookieBar show() {
            float density = activity.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            LinearLayout bar = new LinearLayout(activity);
            bar.setOrientation(LinearLayout.VERTICAL);
            bar.setPadding(pad, pad, pad, pad);
            if (backgroundColorRes != 0) {
                bar.setBackgroundColor(activity.getResources().getColor(backgroundColorRes));
            }
            if (titleRes != 0) {
                TextView title = new TextView(activity);
                title.setText(titleRes);
                title.setTextColor(Color.WHITE);
                title.setTextSize(16);
                bar.addView(title);
            }
            if (message != null) {
                TextView text = new TextView(activity);
                text.setText(message);
                text.setTextColor(Color.WHITE);
                bar.addView(text);
            }
            final CookieBar cookieBar = new CookieBar(activity, bar);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            if (duration > 0) {
                bar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cookieBar.dismiss();
                    }
                }, duration);
            }
            return cookieBar;
        }
    }
}
