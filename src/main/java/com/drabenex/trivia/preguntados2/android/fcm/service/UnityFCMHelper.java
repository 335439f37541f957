/*
 * Static entry points that log and forward to UnityFCMNotificationManager's cancel methods, which
 * reach the notification service through UnityPlayer.currentActivity when none is cached yet.
 */
package com.drabenex.trivia.preguntados2.android.fcm.service;

import android.util.Log;

public class UnityFCMHelper {
    private static final String TAG = UnityFCMHelper.class.getSimpleName();

    public static void markNotificationAsProcessed(int notificationId) {
        Log.v(TAG, "maskNotificationAsProcessed: " + notificationId);
        UnityFCMNotificationManager.clearNotification(notificationId);
    }

    public static void clearAllNotifications() {
        Log.v(TAG, "clearAllNotifications");
        UnityFCMNotificationManager.clearAllNotifications();
    }

}
