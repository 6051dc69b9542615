/*
 * Receives drag start, drag end, fling end and scroll-change events, none of which carry
 * arguments.
 */
package com.uc.antsplayer.callback;

public interface ScrollListener {

    /**
     * 滑动开始
     */
    void onDragStart();

    /**
     * 滑动结束
     */
    void onDragEnd();

    void onFlingEnd();

    /**
     * 滑动改变
     */
    void onScrollChanged();

}
