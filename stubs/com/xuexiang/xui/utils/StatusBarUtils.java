// Stand-in for XUI's status bar helper (com.xuexiang.xui.utils.StatusBarUtils; XUI is not on
// Maven Central). Only the member the app calls: the status bar height in pixels.
package com.xuexiang.xui.utils;

import android.content.Context;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
