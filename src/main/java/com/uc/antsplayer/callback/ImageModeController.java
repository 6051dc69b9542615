package com.uc.antsplayer.callback;

/**
 * Main-menu actions, handed by BrowserActivity to the menu, the bottom toolbar, the function panel
 * and the no-image type menu. Implemented by impl.MainMenuActions.
 */
public interface ImageModeController {

    void openBookmarks();

    void share();

    void openDownloadManager();

    void toggleDesktopMode();

    void toggleNightMode();

    void togglePrivacyMode();

    void addFavorite();

    void exit();

    void openSettings();

    void openDownloadActivity();

    /**
     * 0 shows images, 1 never loads them, 2 loads them on Wi-Fi only.
     */
    void setImageMode(int mode);

    void setFontSize(int mode);
}
