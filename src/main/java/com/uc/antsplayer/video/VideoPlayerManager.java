package com.uc.antsplayer.video;

/**
 * Whether an HTML5 video is showing full screen (VideoViewManager sets it), so a configuration
 * change can keep it in landscape.
 */
public class VideoPlayerManager {
    private static VideoPlayerManager instance;
    private boolean fullScreen;

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** The full-screen holder matches its parent, so a new size needs only a layout pass. */
    public void refreshLayout() {
    }
}
