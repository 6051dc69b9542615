package com.uc.antsplayer.base;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.uc.antsplayer.config.AppConfig;

/**
 * Base of the app's full-screen activities (browser, settings, downloads, bookmarks).
 */
public class ForeverBaseActivity extends Activity {

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public void hideIM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getCurrentFocus();
        View view = focus != null ? focus : getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stores the portrait screen size in AppConfig (the shorter side as width) when the activity
     * starts in landscape.
     */
    protected void resetScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppConfig.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        AppConfig.screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
    }
}
