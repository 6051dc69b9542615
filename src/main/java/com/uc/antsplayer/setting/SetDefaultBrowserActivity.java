/*
 * Opens a system settings screen where the user can choose the default browser: the default-apps
 * screen on Android 7 (API 24) and later, otherwise this app's details screen addressed by its
 * package Uri.
 */
package com.uc.antsplayer.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.utils.Logger;

/**
 * Tells how to make this app the default browser and opens the system's default-apps screen
 * (the app's details screen where that one does not exist).
 */
public class SetDefaultBrowserActivity extends ForeverBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_browser);
        findViewById(R.id.btn_set_default).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        } else {
            // Builds a "package:<name>" Uri so the settings app opens this app's own entry.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", getPackageName(), null));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }
}
