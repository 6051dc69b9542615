/*
 * Carries out main menu actions for one activity. It opens the bookmark, settings and download
 * screens with a slide-in transition and shares the current tab's title and URL. It flips the
 * desktop, night and privacy modes, and stores the image mode and font size through the config
 * manager. The download manager and favorite actions also notify the RefreshListener passed in.
 * exit here skips any confirmation: it clears browsing data only if clear-on-exit is enabled, then
 * exits through a new ExitHandler.
 */
package com.uc.antsplayer.impl;

import android.app.Activity;
import android.content.Intent;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkActivity;
import com.uc.antsplayer.callback.ActivityCallback;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.callback.RefreshListener;
import com.uc.antsplayer.download.DownloadActivity;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.setting.SettingActivity;
import com.uc.antsplayer.transfer.DownloadManager2;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.ShareUtils;

public class MainMenuActions
implements ImageModeController {
    private Activity activity;
    private RefreshListener menuCallback;

    public MainMenuActions(Activity activity, RefreshListener callback) {
        this.activity = activity;
        this.menuCallback = callback;
    }

    @Override
    public void openBookmarks() {
        this.activity.startActivity(new Intent(this.activity, BookmarkActivity.class));
        this.activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void share() {
        ShareUtils.shareText(this.activity, TabViewManager.getInstance().getCurrentTitle(), TabViewManager.getInstance().getCurrentUrl());
    }

    /**
     * Opens the download manager first, then notifies the callback.
     */
    @Override
    public void openDownloadManager() {
        DownloadManager2.getInstance().open(this.activity);
        this.menuCallback.onRefresh();
    }

    @Override
    public void toggleDesktopMode() {
        // Reads the current desktop flag and writes back its inverse, so each call flips it.
        boolean desktopMode = !ForEverApp.getInstance().getConfigManager().isDesktopMode();
        ForEverApp.getInstance().getConfigManager().setDesktopMode(desktopMode);
    }

    @Override
    public void toggleNightMode() {
        // The current value is logged before the inverse is handed to postNightMode.
        boolean nightMode = ForEverApp.getInstance().getConfigManager().isNightMode();
        Logger.info("mConfig", nightMode + "");
        ForEverApp.getInstance().getConfigManager().postNightMode(!nightMode);
    }

    @Override
    public void togglePrivacyMode() {
        ConfigManager config = ConfigManager.getInstance();
        config.setPrivacyMode(!config.isPrivacyMode());
    }

    /**
     * The callback adds the current page as a bookmark, or tells that it is one already.
     */
    @Override
    public void addFavorite() {
        this.menuCallback.onRefresh();
    }

    /**
     * Clearing has to come before exit, because exit finishes the activity and shuts down
     * ThreadManager.
     */
    @Override
    public void exit() {
        ConfigManager config = ConfigManager.getInstance();
        ActivityCallback exitHandler = new ExitHandler();
        if (config.isExitClear()) {
            exitHandler.clearBrowsingData(this.activity);
        }
        exitHandler.exit(config, this.activity);
    }

    @Override
    public void openSettings() {
        this.activity.startActivity(new Intent(this.activity, SettingActivity.class));
        this.activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * The wifi-only setting is read at click time and passed to DownloadActivity under the extra
     * key_only_wifi_download.
     */
    @Override
    public void openDownloadActivity() {
        boolean wifiOnly = ConfigManager.getInstance().isOnlyWifiDownload();
        Intent intent = new Intent(this.activity, DownloadActivity.class);
        intent.putExtra("key_only_wifi_download", wifiOnly);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void setImageMode(int mode) {
        ForEverApp.getInstance().getConfigManager().setImageMode(mode);
    }

    @Override
    public void setFontSize(int mode) {
        ForEverApp.getInstance().getConfigManager().setFontSize(mode);
    }

}
