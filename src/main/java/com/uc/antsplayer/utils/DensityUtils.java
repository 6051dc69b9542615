package com.uc.antsplayer.utils;

import android.content.Context;

/**
 * dp to pixel conversion. dpToPx, dip2px and dp2px are the same conversion under the names the
 * callers use.
 */
public final class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
