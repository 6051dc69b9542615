/*
 * Two notifications, each passing an int value and a boolean flag: one for progress, one for
 * visibility.
 */
package com.uc.antsplayer.callback;

public interface PairedListener {

    /**
     * 当值发生变化时调用
     */
    void onProgressChanged(int progress, boolean triggered);

    /**
     * 当值发生变化时调用
     */
    void onVisibilityChanged(int visibility, boolean visible);

}
