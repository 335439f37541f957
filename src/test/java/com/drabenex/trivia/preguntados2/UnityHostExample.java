/*
 * Runs the whole host path in a single test that asserts nothing and only prints. It sends a
 * notification tap with game extras and a deeplink, then a push whose content string becomes a
 * notification, then a local notification whose alarm is fired at once. Messages meant for Unity
 * are read from the log under UnityPlayer.TAG, and posted notifications are read from the shadow
 * notification manager.
 */
package com.drabenex.trivia.preguntados2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabenex.localnotifications.LocalNotificationManager;
import com.drabenex.trivia.preguntados2.android.FenixUnityActivity;
import com.drabenex.trivia.preguntados2.fcm.UnityFCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part on Robolectric: opens the game from a notification tap with a deeplink,
 * receives a push, schedules a local notification and fires it, then prints what reached Unity
 * and the notification shade. Run it with the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // The reason, gameId and opponentId extras make this a notification tap, and the deeplink
        // extra is also passed on to Unity.
        Intent tap = new Intent(context, FenixUnityActivity.class)
                .putExtra("reason", "YOU_WIN").putExtra("gameId", 12L).putExtra("opponentId", 7L)
                .putExtra("deeplink", "app://game/12");
        Robolectric.buildActivity(FenixUnityActivity.class, tap).setup();

        // The content data is a set of ampersand-separated data.KEY=value pairs, with a plus sign
        // standing for a space in the opponent name.
        Robolectric.setupService(UnityFCMMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@gcm.googleapis.com")
                        .addData("content", "data.TYPE=YOU_WIN&data.GID=12&data.U=7&data.OPP=Ann+Lee")
                        .build());

        // The alarm is set a minute ahead, but firing the next scheduled alarm delivers it without
        // waiting, and idling the main looper then posts it.
        LocalNotificationManager.getInstance().scheduleLocalNotification(System.currentTimeMillis() + 60_000,
                "Lives", "Your lives are full", "Lives!", null, null, null, "shop", 1);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Reached Unity:");
        // Prints each message logged under UnityPlayer.TAG, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("  " + item.msg);
        }
        System.out.println("Notification shade:");
        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("  " + notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
