/*
 * STAND-IN for the app's native library bridge (JNI). The native library is not part of this
 * source, so load() loads nothing, and initNativeQueryData only keeps the latest data of each type
 * (0 = the top-websites list, 1 = the visited-history list) in memory.
 */
package com.uc.antsplayer.jni;

import java.util.HashMap;
import java.util.Map;

public class NativeManager {

    private static final Map<Integer, String> queryData = new HashMap<>();

    public static void load() {
    }

    public static synchronized void initNativeQueryData(int type, String data) {
        queryData.put(type, data);
    }
}
