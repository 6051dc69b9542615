/*
 * Reports the total and free byte sizes of the external storage volume by multiplying its block
 * size by a block count from StatFs.
 */
package com.uc.antsplayer.utils;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtils {
    public static long getTotalStorageBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // For example, 4096-byte blocks × 1,000,000 blocks gives 4,096,000,000 bytes.
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }

    public static long getAvailableStorageBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only blocks available to the app, so the result can be smaller than the raw free
        // space.
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }
}
