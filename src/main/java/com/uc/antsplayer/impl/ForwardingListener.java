package com.uc.antsplayer.impl;

import com.uc.antsplayer.callback.PairedListener;
import com.uc.antsplayer.callback.ProgressListener;

/**
 * Forwards the first value to onProgress and the second to onSelected, passing the flag through
 * unchanged.
 */
public class ForwardingListener
implements PairedListener {
    private ProgressListener listener;

    public ForwardingListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFirstChanged(int value, boolean anyChanged) {
        this.listener.onProgress(value, anyChanged);
    }

    @Override
    public void onSecondChanged(int value, boolean anyChanged) {
        this.listener.onSelected(value, anyChanged);
    }
}
