package com.uc.antsplayer.callback;

import android.view.View;

/**
 * Click callback carrying a message string together with the clicked view.
 */
public interface ViewClickListener {

    /**
     * 点击事件
     *
     * @param msg  点击时的消息
     * @param view 点击的view
     */
    void onViewClick(String msg, View view);

}
