/*
 * Asks for Android runtime permissions for storage and the camera, shows a CookieBar banner with
 * an explanation while the system dialog is open, and handles the answer by request code. Code
 * 1024 carries the storage chain and code 1025 carries camera requests, and a granted camera
 * answer opens the QR scanner. The host activity must pass its onRequestPermissionsResult to this
 * class, which dismisses the banner before anything else. The static counters and the banner
 * reference are shared by all callers for the life of the process.
 */
package com.uc.antsplayer.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.business.qrcode.zxing.CaptureActivity;
import com.xuexiang.xui.widget.popupwindow.bar.CookieBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查和申请辅助类
 */
public class PermissionUtils {

    /**
     * Counts storage-chain requests that had something to ask for; the third and later such calls
     * return before any banner or dialog, and resetStorageRequestCount leaves this counter alone.
     */
    public static int requestCount = 0;
    /**
     * Holds only the most recent banner; showing a new one replaces the reference without
     * dismissing the older one.
     */
    private static CookieBar permissionCookieBar;
    /**
     * Lets the storage group into a request once, until resetStorageRequestCount sets it back to
     * 0.
     */
    public static int storageRequestCount = 0;


    /**
     * Clearing the field makes a second call, or a call with no banner showing, do nothing.
     */
    public static void dismissPermissionBar() {
        if (permissionCookieBar != null) {
            permissionCookieBar.dismiss();
            permissionCookieBar = null;
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED shows a toast and the scanner is not opened.
     */
    private static void handleCameraResult(Activity activity, int result) {
        if (result != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.getInstance().showToast(R.string.permission_denied_camera);
            return;
        }
        Intent i = new Intent(activity, CaptureActivity.class);
        activity.startActivity(i);
        // This has to come after startActivity so the slide animation applies to the scanner that
        // was just opened.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * An empty array counts as all granted.
     */
    private static boolean allGranted(int[] grantResults) {
        // Only PERMISSION_DENIED counts as a failure here; any other value is treated as granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        // Below API 23, permissions are granted at install time, so the check is skipped and the
        // result is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dismissPermissionBar();
            // A storage-chain answer calls requestStoragePermissionWithTip again. After a first
            // request, storageRequestCount is 1, so the new list is empty and no second dialog
            // appears. For example, when storage is granted, the chain stops and initAsyncTasks
            // runs.
            if (requestCode == 1024) {
                if (allGranted(grantResults)) {
                    requestStoragePermissionWithTip(activity);
                } else if (permissions.length > 0) {
                    // Only the first permission of the request decides the branch, and a denial is
                    // saved in ConfigManager so later storage-chain calls skip that permission.
                    if (permissions[0].equalsIgnoreCase("android.permission.READ_PHONE_STATE")) {
                        ConfigManager.getInstance().setPhoneDenied(true);
                        requestStoragePermissionWithTip(activity);
                    } else if (permissions[0].equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        ConfigManager.getInstance().setStorageDenied(true);
                        requestStoragePermissionWithTip(activity);
                    } else if (permissions[0].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                        ConfigManager.getInstance().setLocationDenied(true);
                        requestStoragePermissionWithTip(activity);
                    } else if (permissions[0].equalsIgnoreCase("android.permission.CAMERA")) {
                        // A camera answer under code 1024 returns here, so initAsyncTasks is not
                        // run for it.
                        handleCameraResult(activity, grantResults[0]);
                        return;
                    }
                }
                // Runs for every other 1024 answer, whether granted or denied, so startup work
                // goes ahead even without storage access.
                ForEverApp.getInstance().initAsyncTasks();
            } else if (requestCode != 102) {
                // Of the remaining codes, only 1025 is acted on, and its first result decides
                // whether the scanner opens.
                if (requestCode == 1025) {
                    handleCameraResult(activity, grantResults[0]);
                }
            } else if (!allGranted(grantResults) && permissions.length > 0) {
                permissions[0].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION");
            }
        }
    }

    public static void onPermissionFlowEnd(Activity activity) {
    }

    /**
     * Returns false when the camera is already allowed, so the caller can open the scanner itself.
     * Returns true when a request is pending; the scanner then opens from the 1025 result.
     */
    public static boolean requestCameraPermission(Activity activity) {
        if (hasPermission(activity, "android.permission.CAMERA")) {
            return false;
        }
        String description = activity.getString(R.string.permission_cookie_bar_camera_description);
        CookieBar.Builder cookieBar = CookieBar.builder(activity);
        cookieBar.setTitle(R.string.permission_cookie_bar_tile);
        cookieBar.setMessage(description);
        cookieBar.setDuration(-1L);
        cookieBar.setBackgroundColor(R.color.colorPrimary);
        permissionCookieBar = cookieBar.show();
        requestPermissions(activity, new String[]{"android.permission.CAMERA"});
        return true;
    }

    /**
     * Every request made through here uses code 1025, so its answer goes to the camera handling
     * whatever permissions were passed; a null array asks for nothing.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        if (permissions != null) {
            ActivityCompat.requestPermissions(activity, permissions, 1025);
        }
    }

    public static void requestStoragePermissionWithTip(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String description = "";
            List<String> permissionToRequestList = new ArrayList();
            // The storage group is added only if it hasn't been asked for yet, wasn't recorded as
            // denied, and isn't already held.
            if (storageRequestCount < 1 && !ConfigManager.getInstance().isStorageDenied() && activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionToRequestList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                // From API 33, storage reads are split into separate permissions for images, audio
                // and video, and all three are asked for with the write permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionToRequestList.add("android.permission.READ_MEDIA_IMAGES");
                    permissionToRequestList.add("android.permission.READ_MEDIA_AUDIO");
                    permissionToRequestList.add("android.permission.READ_MEDIA_VIDEO");
                } else {
                    permissionToRequestList.add("android.permission.READ_EXTERNAL_STORAGE");
                }
                description = description + activity.getString(R.string.permission_cookie_bar_storage_description);
                storageRequestCount++;
            }
            // An empty list leaves both counters unchanged and shows nothing.
            if (permissionToRequestList.size() != 0) {
                requestCount++;
                // The counter is raised before this check. For example, calls one and two reach
                // the dialog, and on call three the counter is 3, so the call returns.
                if (requestCount >= 3) {
                    return;
                }
                String[] finalPermissionToRequest = new String[permissionToRequestList.size()];
                permissionToRequestList.toArray(finalPermissionToRequest);
                CookieBar.Builder cookieBar = CookieBar.builder(activity);
                cookieBar.setTitle(R.string.permission_cookie_bar_tile);
                cookieBar.setMessage(description);
                cookieBar.setDuration(-1L);
                cookieBar.setBackgroundColor(R.color.colorPrimary);
                permissionCookieBar = cookieBar.show();
                // Activity.requestPermissions exists from API 23, which the outer version check
                // ensures.
                activity.requestPermissions(finalPermissionToRequest, 1024);
            }
        }
    }

    /**
     * Asks for the storage group without a banner and without touching either counter; false means
     * write access is already held.
     */
    public static boolean requestStoragePermissions(Activity activity) {
        if (hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return false;
        }
        List<String> permissionToRequestList = new ArrayList();
        permissionToRequestList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionToRequestList.add("android.permission.READ_MEDIA_IMAGES");
            permissionToRequestList.add("android.permission.READ_MEDIA_AUDIO");
            permissionToRequestList.add("android.permission.READ_MEDIA_VIDEO");
        } else {
            permissionToRequestList.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        String[] finalPermissionToRequest = new String[permissionToRequestList.size()];
        permissionToRequestList.toArray(finalPermissionToRequest);
        // Code 1024: the answer goes to the storage branch of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, finalPermissionToRequest, 1024);
        return true;
    }

    /**
     * Lets the storage group be asked for again, but requestCount still limits how many
     * storage-chain requests can run.
     */
    public static void resetStorageRequestCount() {
        storageRequestCount = 0;
    }

}
