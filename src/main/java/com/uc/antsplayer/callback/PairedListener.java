package com.uc.antsplayer.callback;

/**
 * Two separate change hooks, each with its own triggered flag.
 */
public interface PairedListener {

    /**
     * 当值发生变化时调用
     */
    void onFirstChanged(int first, boolean triggered);

    /**
     * 当值发生变化时调用
     */
    void onSecondChanged(int second, boolean triggered);

}
