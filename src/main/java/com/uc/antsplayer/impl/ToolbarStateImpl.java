package com.uc.antsplayer.impl;

import android.view.View;

import com.uc.antsplayer.callback.ProgressListener;
import com.uc.antsplayer.common.ui.CommonProgressBar1;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.view.AddressBarController;

/**
 * Shows page progress in the address bar (or in the full-screen bar when full screen): below 100
 * the stop button and the bar, at 100 the refresh button and no bar.
 */
public class ToolbarStateImpl implements ProgressListener {
    private View addressBar;
    private CommonProgressBar1 progressBar;
    private CommonProgressBar1 fullscreenProgress;
    private View refreshButton;
    private View stopButton;
    private AddressBarController owner;

    public ToolbarStateImpl(View addressBar, CommonProgressBar1 progressBar, CommonProgressBar1 fullscreenProgress,
                            View refreshButton, View stopButton, AddressBarController owner) {
        this.addressBar = addressBar;
        this.progressBar = progressBar;
        this.fullscreenProgress = fullscreenProgress;
        this.refreshButton = refreshButton;
        this.stopButton = stopButton;
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress, boolean data) {
        CommonProgressBar1 bar = AppConfig.fullScreen ? fullscreenProgress : progressBar;
        if (progress >= 100) {
            onComplete();
            return;
        }
        owner.showStopButton();
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(progress);
    }

    @Override
    public void onPageChanged(int current, boolean data, int total) {
        onProgress(total > 0 ? current * 100 / total : current, data);
    }

    /** The second value is a visibility for the progress bar. */
    @Override
    public void onVisibilityChanged(int visibility, boolean data) {
        (AppConfig.fullScreen ? fullscreenProgress : progressBar).setVisibility(visibility);
    }

    @Override
    public void onComplete() {
        owner.showRefreshButton();
        progressBar.setVisibility(View.GONE);
        fullscreenProgress.setVisibility(View.GONE);
    }
}
