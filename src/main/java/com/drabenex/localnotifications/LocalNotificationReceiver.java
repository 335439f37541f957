/*
 * Receives the alarm broadcasts set by LocalNotificationManager.scheduleLocalNotification, unpacks
 * the notification fields from the extras using the same keys, and hands them to the shared
 * manager's createLocalNotification. Missing extras become null strings, a badge of 0 and the
 * current time.
 */
package com.drabenex.localnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long time = intent.getLongExtra("time", System.currentTimeMillis());
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String ticker = intent.getStringExtra("ticker");
        String smallImageName = intent.getStringExtra("smallImageName");
        String largeImageName = intent.getStringExtra("largeImageName");
        String soundName = intent.getStringExtra("soundName");
        String payload = intent.getStringExtra("payload");
        int badge = intent.getIntExtra("badge", 0);
        LocalNotificationManager.getInstance().createLocalNotification(context, time, title, message, ticker, smallImageName, largeImageName, soundName, payload, badge);
    }

}
