package com.uc.antsplayer.callback;

/**
 * 索引选择监听器，用于在列表中选择某个索引
 */
public interface IndexListener {
    /**
     * Reports a selected list position.
     */
    void onIndexSelected(int position);
}
