/*
 * Exercises the LocalNotificationManager singleton under Robolectric, with FenixUnityActivity
 * launched first; scheduling fails when UnityPlayer.currentActivity is null. Each schedule sets
 * one RTC_WAKEUP alarm, and its pending intent carries a request code taken from a counter kept in
 * the manager's preferences. Firing the alarm posts a notification with the scheduled texts,
 * number, channel and a tap intent. Cancelling all notifications resets the counter.
 */
package com.drabenex.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabenex.trivia.preguntados2.R;
import com.drabenex.trivia.preguntados2.android.FenixUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalNotificationManager manager = LocalNotificationManager.getInstance();
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // getLaunchPayload returns the payload extra of this launch intent in the last test.
        Intent launch = new Intent(context, FenixUnityActivity.class).putExtra("payload", "launch-payload");
        Robolectric.buildActivity(FenixUnityActivity.class, launch).setup();
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    /**
     * Every call passes the same text, ticker, payload "open-shop" and number 3; only the time and
     * the title differ.
     */
    private void schedule(long time, String title) {
        manager.scheduleLocalNotification(time, title, "Your lives are back", "Lives!", null, null, null, "open-shop", 3);
    }

    /**
     * Reads the request code the next schedule will use; -1 means nothing has been stored yet.
     */
    private int storedRequestCode() {
        return LocalNotificationManager.getPreferences(context).getInt("notification.requestCode", -1);
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() {
        manager.setChannelId("lives");
        manager.setChannelTitle("Lives");
        schedule(2_000_000_000_000L, "First");
        schedule(2_000_000_060_000L, "Second");

        // The first call gets request code 0 and the second gets 1, which leaves the stored
        // counter at 2.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        assertEquals(2_000_000_000_000L, first.triggerAtTime);
        assertEquals(0, shadowOf(first.operation).getRequestCode());
        assertEquals(1, shadowOf(scheduled.get(1).operation).getRequestCode());

        // Firing sends the alarm's pending intent; the notification appears only after the main
        // looper idles.
        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("First", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Lives!", notification.tickerText.toString());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(3, notification.number);
        // The channel id and title set on the manager before scheduling are used, and the channel
        // is created under that title.
        assertEquals("lives", notification.getChannelId());
        assertEquals("Lives", context.getSystemService(NotificationManager.class).getNotificationChannel("lives").getName());
        // The tap intent reopens FenixUnityActivity, carrying the scheduled payload under the
        // payload extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FenixUnityActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("open-shop", tap.getStringExtra("payload"));
    }

    @Test
    public void cancellingAllDropsTheAlarmsAndRestartsTheCodes() {
        schedule(2_000_000_000_000L, "First");
        schedule(2_000_000_060_000L, "Second");
        // After two schedules the counter reads 2. Cancelling removes both alarms and writes 0, so
        // the next alarm reuses request code 0.
        assertEquals(2, storedRequestCode());

        manager.cancelAllLocalNotifications();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, storedRequestCode());
        schedule(2_000_000_120_000L, "Third");
        assertEquals(0, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void failedSchedulingKeepsTheRequestCode() {
        // With no current Unity activity, scheduling sets no alarm and never writes the counter,
        // so the read falls back to -1.
        UnityPlayer.currentActivity = null;

        schedule(2_000_000_000_000L, "Lost");

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(-1, storedRequestCode());
    }

    @Test
    public void clearingRemovesShownNotifications() {
        // Posts a notification at once, without any alarm, so clearing has something to remove.
        manager.createLocalNotification(context, 0, "Shown", "Now", null, null, null, null, null, 1);
        assertEquals(1, notifications.size());

        manager.clearLocalNotifications();

        assertEquals(0, notifications.size());
    }

    @Test
    public void unityReadsTheLaunchPayloadAndWhetherNotificationsAreEnabled() {
        // Whether notifications are enabled follows the notification manager's flag, which the
        // shadow can switch off.
        assertEquals("launch-payload", manager.getLaunchPayload());
        assertTrue(manager.areNotificationsEnabled());
        notifications.setNotificationsEnabled(false);
        assertFalse(manager.areNotificationsEnabled());
    }
}
