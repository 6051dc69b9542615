// Stand-in for the Beizi fusion ad SDK's entry point (vendor AAR no registry here serves). Init keeps nothing:
// the stand-in SDK never fills an ad.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    public static void init(Context context, String appId) {
    }
}
