/*
 * Builds the notification through the builder's own build method.
 */
package com.uc.antsplayer.download_refactor.util;

import android.app.Notification;

public class NotificationUtils {

    public static Notification build(Notification.Builder builder) {
        return builder.build();
    }
}
