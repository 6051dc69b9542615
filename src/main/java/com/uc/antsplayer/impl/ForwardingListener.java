package com.uc.antsplayer.impl;

import com.uc.antsplayer.callback.PairedListener;
import com.uc.antsplayer.callback.ProgressListener;

/**
 * Forwards the progress to onProgress and the visibility to onVisibilityChanged, passing the flag through
 * unchanged.
 */
public class ForwardingListener
implements PairedListener {
    private ProgressListener listener;

    public ForwardingListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(int value, boolean anyChanged) {
        this.listener.onProgress(value, anyChanged);
    }

    @Override
    public void onVisibilityChanged(int value, boolean anyChanged) {
        this.listener.onVisibilityChanged(value, anyChanged);
    }
}
