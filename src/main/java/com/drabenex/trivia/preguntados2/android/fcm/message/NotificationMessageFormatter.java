/*
 * Contract for building one notification type's text from a context and a payload.
 */
package com.drabenex.trivia.preguntados2.android.fcm.message;

import android.content.Context;

import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;

public interface NotificationMessageFormatter {
    public String format(Context context, NotificationPayload notificationPayload);
}
