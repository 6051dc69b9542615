package com.uc.antsplayer.callback;

import android.widget.RelativeLayout;

/**
 * onLayout passes the target layout and two outcome flags besides the size.
 */
public interface LayoutCallback {

    /**
     * 布局
     *
     * @param width  宽度
     * @param height 高度
     */
    void onLayout(int width, int height, RelativeLayout layout, boolean glide, boolean success);

    /**
     * 重置
     */
    void onReset();
}
