package com.uc.antsplayer.common.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs; the theme (for example R.style.common_dialog) sets the window
 * look.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
