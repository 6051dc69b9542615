package com.uc.antsplayer.callback;

import android.widget.RelativeLayout;

/**
 * enterEditMode passes the target layout and two outcome flags besides the size.
 */
public interface LayoutCallback {

    /**
     * 进入编辑模式
     *
     * @param width  宽度
     * @param height 高度
     */
    void enterEditMode(int width, int height, RelativeLayout layout, boolean glide, boolean openAddPanel);

    /**
     * 重置
     */
    void onReset();
}
