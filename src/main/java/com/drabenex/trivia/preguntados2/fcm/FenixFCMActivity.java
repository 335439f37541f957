/*
 * Sends notification taps from the launching or re-delivered Intent to the Unity side and, on
 * Android 8.0 and later, registers the notification channel. onCreate and onNewIntent both pass
 * their Intent to processIntent, which acts only when a "reason" extra is present. It packs
 * reason, gameId and opponentId into a JSON object and sends it through UnityBridge under the
 * "OnNotificationPressed" message name. The channel id "default" is the same value as the
 * messaging service's NOTIFICATIONS_CHANNEL.
 */
package com.drabenex.trivia.preguntados2.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appboy.unity.AppboyUnityPlayerNativeActivity;
import com.drabenex.trivia.preguntados2.android.fcm.service.UnityBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class FenixFCMActivity extends AppboyUnityPlayerNativeActivity {

  private static final String TAG = FenixFCMActivity.class.getSimpleName();
  private static final String NOTIFICATION_PRESSED_MESSAGE = "OnNotificationPressed";
  private static final String ChannelName = "Trivia Crack 2";

  @Override
  protected void onCreate(Bundle icicle) {
    Log.v(TAG, "onCreate");
    super.onCreate(icicle);
    processIntent(getIntent());
    initChannels(this);
  }

  void initChannels(Context context) {
    // Notification channels exist only from API 26 (O), so on older versions this returns before
    // any NotificationChannel is referenced.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel channel = new NotificationChannel("default",
        ChannelName,
        NotificationManager.IMPORTANCE_DEFAULT);
    channel.setDescription(ChannelName);
    // Re-creating a channel with an existing id does not add a duplicate; it only updates that
    // channel, so running this on every onCreate is fine.
    notificationManager.createNotificationChannel(channel);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Log.v(TAG, "onNewIntent");
    super.onNewIntent(intent);
    // getIntent still returns the original launch Intent here, so the new one must be handed over
    // explicitly.
    processIntent(intent);
  }

  private void processIntent(Intent intent) {
    String reason = intent.getStringExtra("reason");
    // Ordinary launches carry no "reason" extra and send nothing to Unity.
    if (reason == null) {
      Log.v(TAG, "No reason provided, skipping intent");
    } else {
      JSONObject json = parseIntent(intent, reason);
      sendNotificationPressedMessage(json);
    }
  }

  private void sendNotificationPressedMessage(JSONObject json) {
    UnityBridge.sendMessage(NOTIFICATION_PRESSED_MESSAGE, json.toString());
  }

  private JSONObject parseIntent(Intent intent, String reason) {
    JSONObject json = new JSONObject();

    try {
      json.put("reason", reason);
      // Missing extras fall back to 0; for example, an intent with a reason but no gameId sends
      // "gameId":0.
      json.put("gameId", intent.getLongExtra("gameId", 0));
      json.put("opponentId", intent.getLongExtra("opponentId", 0));
    } catch (JSONException e) {
      Log.e(TAG, "Failed to parse intent", e);
    }

    return json;
  }
}
