// Stand-in for the Umeng analytics SDK's UMConfigure (vendor SDK no registry here serves): only the members
// ForEverApp calls. Nothing is recorded or sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
