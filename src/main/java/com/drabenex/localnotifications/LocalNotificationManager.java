/*
 * Schedules, shows, clears and cancels local notifications for a Unity app on Android, and reaches
 * the app through UnityPlayer.currentActivity. scheduleLocalNotification packs every notification
 * field into the extras of a broadcast to LocalNotificationReceiver and sets an alarm for it. When
 * the alarm fires, the receiver passes those extras back to createLocalNotification, which builds
 * and posts the notification and updates the launcher badge. A request-code counter kept in shared
 * preferences gives each alarm its own PendingIntent and tells cancelAllLocalNotifications how
 * many to cancel. The payload is put into the app's launch intent, where getLaunchPayload reads it
 * after a tap.
 */
package com.drabenex.localnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LocalNotificationManager {

    public static String TAG = "Unity";

    /**
     * Channel id and title used on Android O and later. They are held only in this object's
     * memory, so a notification built in a process where the setters were not called uses
     * "default".
     */
    public String channelTitle = "default";
    public String channelId = "default";

    /**
     * Source of notification IDs in createLocalNotification. A random ID per notification means a
     * new one normally appears beside earlier ones instead of replacing them.
     */
    protected Random random = new Random();

    /**
     * Lazily created shared instance. The receiver also goes through it, so channel settings made
     * on it apply to the notifications it builds.
     */
    protected static LocalNotificationManager instance;
    public static LocalNotificationManager getInstance() {
        if(instance == null) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    /**
     * Next request code to hand out, and 0 when nothing has been scheduled since the last
     * cancel-all. It also equals the number of codes in use, which cancelAllLocalNotifications
     * relies on.
     */
    private int getRequestCode(Context context) {
        return getPreferences(context).getInt("notification.requestCode", 0);
    }

    private void setRequestCode(Context context, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("notification.requestCode", value);
        // commit writes synchronously, so the new counter is stored before the caller goes on.
        editor.commit();
    }

    /**
     * time is wall-clock milliseconds since the epoch, as RTC_WAKEUP expects, and it also becomes
     * the notification's displayed time. The data travels in extras because the notification is
     * built later, in the receiver.
     */
    public void scheduleLocalNotification(long time, String title, String message, String ticker, String smallImageName, String largeImageName, String soundName, String payload, int badge) {
        try {
            Context context = UnityPlayer.currentActivity.getBaseContext();
            Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
            notificationIntent.putExtra("time", time);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("ticker", ticker);
            notificationIntent.putExtra("smallImageName", smallImageName);
            notificationIntent.putExtra("largeImageName", largeImageName);
            notificationIntent.putExtra("soundName", soundName);
            notificationIntent.putExtra("payload", payload);
            notificationIntent.putExtra("badge", badge);
            // The counter is the request code, so two alarms stay distinct PendingIntents even
            // though their intents differ only in extras, which PendingIntent matching ignores.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(context), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            // From Android M on, setExact asks for delivery at the exact time. Older versions use
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
            // The counter is bumped only after the alarm is set, so if anything above throws, it
            // stays put. Example: three calls use codes 0, 1 and 2 and leave the counter at 3.
            setRequestCode(context, getRequestCode(context) + 1);
            Log.e(TAG, "Scheduling local notification");
        } catch (Exception e) {
            Log.e(TAG, "Error scheduling local notification", e);
        }
    }

    /**
     * Removes notifications already shown and the launcher badge, but leaves pending alarms in
     * place. Each step has its own try, so a failure in one does not skip the other.
     */
    public void clearLocalNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            Log.e(TAG, "Error clearing local notifications", e);
        }
        try {
            ShortcutBadger.removeCount(UnityPlayer.currentActivity.getBaseContext());
        } catch (Exception e) {
            Log.e(TAG, "Error removing badge count", e);
        }
    }

    /**
     * Cancels alarms that have not fired by rebuilding a PendingIntent for each request code from
     * 0 up to the stored counter. With the counter at 3 it cancels codes 0, 1 and 2, then resets
     * the counter to 0 so numbering starts over. The rebuilt intent carries no extras, which
     * matching does not compare.
     */
    public void cancelAllLocalNotifications() {
        try {
            Context context = UnityPlayer.currentActivity.getBaseContext();
            Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            for (int i = 0, requestCode = getRequestCode(context); i < requestCode; i++) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.cancel(pendingIntent);
            }
            setRequestCode(context, 0);
        } catch (Exception e) {
            Log.e(TAG, "Error canceling all local notifications", e);
        }
        try {
            ShortcutBadger.removeCount(UnityPlayer.currentActivity.getBaseContext());
        } catch (Exception e) {
            Log.e(TAG, "Error removing badge count", e);
        }
    }

    public void setChannelTitle(String title) {
        channelTitle = title;
    }

    public void setChannelId(String id) {
        channelId = id;
    }

    /**
     * Called by LocalNotificationReceiver when an alarm fires. Any failure while building or
     * posting is logged and swallowed, and the badge update still runs afterwards in its own try.
     */
    public void createLocalNotification(Context context, long time, String title, String message, String ticker, String smallImageName, String largeImageName, String soundName, String payload, int badge) {
        try {
            Log.i(TAG, "Initializing channels");
            // Makes sure the channel exists before the builder refers to channelId.
            initChannels(context);
            Log.i(TAG, "Creating local notification");

            // Tapping the notification opens the app's launch activity. If the package has no
            // launch intent, this is null and the exception handler below ends the build.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if(payload != null) {
                notificationIntent.putExtra("payload", payload);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent whose extras are replaced each time. The payload delivered on tap is
            // therefore the one from the most recently built notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Falls back from the named drawable to ic_launcher, then to app_icon. When none exist
            // the result is 0 and no icon is set below.
            int smallIcon = getIcon(context, smallImageName, "ic_launcher", "app_icon");
            int largeIcon = getIcon(context, largeImageName, "ic_launcher", "app_icon");
            // Null when no name is given or the raw resource is missing, in which case the default
            // sound is used below.
            Uri sound = GetSound(context, soundName);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent);
            // The same badge value also drives the ShortcutBadger count at the end.
            builder.setNumber(badge);
            builder.setWhen(time);
            builder.setAutoCancel(true);
            builder.setChannelId(channelId);

            if(title != null) {
                builder.setContentTitle(title);
            }

            if(message != null) {
                builder.setContentText(message);
                // BigTextStyle lets a long message expand instead of being cut to one line.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }

            if(ticker != null) {
                builder.setTicker(ticker);
            }

            if(smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            }

            if(largeIcon != 0) {
                builder.setLargeIcon(getBitmap(context, largeIcon));
            }

            if(sound != null) {
                builder.setSound(sound);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(random.nextInt(), notification);
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // Wake locks are taken only when the screen is off. Each is acquired with a 10000 ms
            // timeout, so both release themselves after ten seconds.
            boolean isScreenOn = pm.isScreenOn();
            if(!isScreenOn) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,"MyLock");
                wl.acquire(10000);
                PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyCpuLock");
                wl_cpu.acquire(10000);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error creating local notification", e);
        }
        try {
            ShortcutBadger.applyCount(context, badge);
        } catch (Exception e) {
            Log.e(TAG, "Error updated badge count", e);
        }
    }

    /**
     * On O and later, posting to channelId needs a channel with that id, and creating one that
     * already exists is allowed, so this runs for every notification. Earlier versions have no
     * channels.
     */
    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelTitle);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Needs a current Unity activity to get a context.
     */
    public boolean areNotificationsEnabled() {
        Context context = UnityPlayer.currentActivity.getBaseContext();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        return managerCompat.areNotificationsEnabled();
    }

    /**
     * Returns the payload extra of the intent that started the current activity. It is null when
     * there is none, for example when the app was opened from its icon.
     */
    public String getLaunchPayload() {
        Intent intent = UnityPlayer.currentActivity.getIntent();
        if(intent != null) {
            return intent.getStringExtra("payload");
        }
        return null;
    }

    /**
     * Returns the id of the first name that resolves to a drawable in this package, skipping
     * nulls. Example: with (null, "ic_launcher", "app_icon") it returns ic_launcher's id if it
     * exists, else app_icon's, else 0.
     */
    private int getIcon(Context context, String ...resourceNames) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        for(String resourceName : resourceNames) {
            if(resourceName != null) {
                int resourceId = resources.getIdentifier(resourceName, "drawable", packageName);
                if(resourceId != 0) {
                    return resourceId;
                }
            }
        }
        return 0;
    }

    private Bitmap getBitmap(Context context, int icon) {
        return BitmapFactory.decodeResource(context.getResources(), icon);
    }

    private Uri GetSound(Context context, String name){
        if(name != null) {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            int resourceId = resources.getIdentifier(name, "raw", packageName);
            if (resourceId != 0) {
                String uriString = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + '/' + resourceId;
                try {
                    return Uri.parse(uriString);
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * Preferences file named after the package and private to the app. It holds the request-code
     * counter.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
