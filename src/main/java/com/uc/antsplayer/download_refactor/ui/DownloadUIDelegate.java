package com.uc.antsplayer.download_refactor.ui;

/**
 * The screen that hosts the download list; the list calls it when its items or checks change.
 */
public interface DownloadUIDelegate {

    void onDownloadListChanged();

    void enterEditMode();

    void updateEditState();
}
