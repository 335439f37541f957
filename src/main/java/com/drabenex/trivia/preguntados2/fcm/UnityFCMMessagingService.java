/*
 * Receives Firebase Cloud Messaging data messages, turns their "content" entry into a
 * NotificationPayload, shows a system notification and forwards the payload with that
 * notification's id to Unity. retrieveNotificationContent reads the data map, the parser builds
 * the payload, NotificationMessageFactory picks the localized body text by payload type, and
 * UnityFCMNotificationManager shows it with the app name as title. Messages that lack content, or
 * whose content parses to null, go only to the superclass handler.
 */
package com.drabenex.trivia.preguntados2.fcm;

import android.util.Log;

import com.drabenex.trivia.preguntados2.fcm.message.NotificationMessageFactory;
import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;
import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayloadParser;
import com.drabenex.trivia.preguntados2.android.fcm.service.UnityBridge;
import com.drabenex.trivia.preguntados2.android.fcm.service.UnityFCMNotificationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class UnityFCMMessagingService extends FirebaseMessagingService {

  public static final String NOTIFICATIONS_CHANNEL = "default";
  private static final String TAG = UnityFCMMessagingService.class.getSimpleName();
  private static final String CONTENT_KEY = "content";
  private NotificationPayloadParser notificationPayloadParser;
  private NotificationMessageFactory messageFactory;

  /**
   * The parser and factory are built once per service instance and reused for every message.
   */
  public UnityFCMMessagingService() {
    notificationPayloadParser = new NotificationPayloadParser();
    messageFactory = new NotificationMessageFactory();
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // If the data map has no "content" key, string concatenation appends the text "null".
    Log.v("Fenix","Firebase message received!" + remoteMessage.getData().get("content"));

    NotificationPayload notificationPayload = parseNotificationPayload(remoteMessage);
    // Null when the content key is absent or when the parser returns null; neither a notification
    // nor a Unity call follows then.
    if (notificationPayload != null) {
      System.out.println(notificationPayload.getType());
      String message = generateNotificationMessage(notificationPayload);
      int notificationId = showNotification(message, notificationPayload);

      // The id returned by showNotification travels with the payload.
      UnityBridge.sendNotificationToUnity(notificationPayload, notificationId);
    }

    // Runs for every message, whether or not it was parsed.
    super.onMessageReceived(remoteMessage);
  }

  private NotificationPayload parseNotificationPayload(RemoteMessage remoteMessage) {
    String notificationContent = retrieveNotificationContent(remoteMessage);
    if (notificationContent != null) {
      return notificationPayloadParser.parseNotification(notificationContent);
    } else {
      return null;
    }
  }

  private String generateNotificationMessage(NotificationPayload notificationPayload) {
    return messageFactory.createFor(this, notificationPayload);
  }

  private String retrieveNotificationContent(RemoteMessage remoteMessage) {
    if (remoteMessage != null) {
      return remoteMessage.getData().get(CONTENT_KEY);
    } else {
      return null;
    }
  }

  private int showNotification(String message, NotificationPayload notificationPayload) {
    // The app name serves both as the title and as the fourth argument to showNotification.
    String title = NotificationMessageFactory.getAppName(this);
    return UnityFCMNotificationManager.showNotification(this, title, message, title,
        notificationPayload);
  }
}
