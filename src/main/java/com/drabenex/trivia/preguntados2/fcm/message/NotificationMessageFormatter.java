/*
 * Defines the single-method strategy that turns a notification payload into its body text.
 */
package com.drabenex.trivia.preguntados2.fcm.message;

import android.content.Context;

import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;

public interface NotificationMessageFormatter {

  String format(Context context, NotificationPayload notificationPayload);
}
