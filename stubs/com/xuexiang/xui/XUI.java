// Stand-in for the XUI library's entry point (a JitPack library no registry here serves): only init, which the
// app calls first in onCreate. The stand-in widgets need no set-up, so init keeps nothing.
package com.xuexiang.xui;

import android.app.Application;

public class XUI {
    public static void init(Application application) {
    }
}
