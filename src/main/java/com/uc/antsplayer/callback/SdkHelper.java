/*
 * Declares init, launch, release, opening a titled page in a Context, and a permission check that
 * returns a boxed Boolean.
 */
package com.uc.antsplayer.callback;

import android.content.Context;

public interface SdkHelper {

    void init();

    void openPage(Context context, String url, String title);

    Boolean checkPermission(String permission, String errorMsg);

    void launch(Context context);

    void release();

}
