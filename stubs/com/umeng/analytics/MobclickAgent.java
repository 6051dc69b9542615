// Stand-in for the Umeng analytics SDK's MobclickAgent (vendor SDK no registry here serves): only the members
// the tree calls. Nothing is recorded or sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}
