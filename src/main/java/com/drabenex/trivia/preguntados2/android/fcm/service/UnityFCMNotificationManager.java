/*
 * Posts and cancels Android status-bar notifications for push payloads. showNotification builds a
 * tap intent into FenixUnityActivity that carries the payload's type, game id and opponent id. It
 * then builds the notification and posts it under a random int id, which it returns so the caller
 * can later cancel it with clearNotification. All methods are static and share one cached
 * NotificationManager and one Random.
 */
package com.drabenex.trivia.preguntados2.android.fcm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.drabenex.trivia.preguntados2.android.FenixUnityActivity;
import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;
import com.unity3d.player.UnityPlayer;

import java.util.Random;

public class UnityFCMNotificationManager {

    private static final String TAG = UnityFCMNotificationManager.class.getSimpleName();

    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    private static final int NOTIFICATION_DELAY_MILLS = 500;
    /**
     * Cached by whichever getter runs first and reused by both afterwards, so the source of the
     * first context decides it.
     */
    private static NotificationManager notificationManager;
    private static Random random = new Random();

    /**
     * If nothing is cached yet, this needs UnityPlayer.currentActivity to be non-null; both cancel
     * paths go through here.
     */
    private static NotificationManager getNotificationManagerFromPlayer() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private static NotificationManager getNotificationManagerFromContext(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static int showNotification(final Context context, String notificationTitle, String notificationMessage, String notificationMessageTicker, NotificationPayload notificationPayload) {
        Log.v(TAG, "showNotification");
        PendingIntent contentIntent = makeContentIntent(context, notificationPayload);
        Notification notification = buildNotification(context, notificationTitle, notificationMessage, notificationMessageTicker, contentIntent);
        // Drawn from the whole int range, negatives included, and this is the value
        // clearNotification later expects.
        int notificationId = random.nextInt();
        displayNotification(context, notification, notificationId);
        return notificationId;
    }

    static private void displayNotification(Context context, Notification notification, int notificationId) {
        getNotificationManagerFromContext(context).notify(notificationId, notification);
    }

    static private Notification buildNotification(final Context context, String notificationTitle, String notificationMessage, String notificationMessageTicker, PendingIntent contentIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
        // Uses the device's default sound, lights and vibration.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setTicker(notificationMessageTicker);
        notificationBuilder.setContentText(notificationMessage);
        notificationBuilder.setContentTitle(notificationTitle);
        // The displayed timestamp is half a second ahead, e.g. a post at 1000 ms gives when =
        // 1500.
        long when = System.currentTimeMillis() + NOTIFICATION_DELAY_MILLS;
        notificationBuilder.setWhen(when);
        // Tapping dismisses the notification as well as firing the content intent.
        notificationBuilder.setAutoCancel(true);
        // On Android 8 and later the system shows the notification only if a channel with id
        // "default" exists.
        notificationBuilder.setChannelId("default");

        final Resources res = context.getResources();
        // The small icon is resolved at runtime by the name "ic_stat" among the running package's
        // drawables.
        notificationBuilder.setSmallIcon(res.getIdentifier("ic_stat", "drawable", context.getPackageName()));

        return notificationBuilder.build();
    }

    static private PendingIntent makeContentIntent(Context context, NotificationPayload notificationPayload) {
        Intent intent = new Intent(context, FenixUnityActivity.class);
        intent.putExtra("reason", notificationPayload.getType());
        intent.putExtra("gameId", notificationPayload.getGameId());
        intent.putExtra("opponentId", notificationPayload.getOpponentId());
        // Every call uses the same request code and an intent that differs only in extras, so
        // Android hands back one shared PendingIntent. FLAG_UPDATE_CURRENT rewrites its extras
        // with the newest payload's.
        return PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void clearNotification(int notificationId) {
        Log.v(TAG, "Clearing notification: " + notificationId);
        // Cancelling an id that is not currently shown has no effect.
        getNotificationManagerFromPlayer().cancel(notificationId);
    }

    static void clearAllNotifications() {
        Log.v(TAG, "clearing all notifications");
        // cancelAll removes every notification this app has posted.
        getNotificationManagerFromPlayer().cancelAll();
    }
}
