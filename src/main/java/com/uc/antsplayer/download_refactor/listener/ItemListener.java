package com.uc.antsplayer.download_refactor.listener;

/**
 * Receives one-off events of a task (see DownloadInfo.EVENT_*).
 */
public interface ItemListener {

    void onTaskEvent(long id, int event);
}
