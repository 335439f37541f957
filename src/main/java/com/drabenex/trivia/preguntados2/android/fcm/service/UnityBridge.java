/*
 * Forwards data from Java to the Unity player through UnitySendMessage, always addressed to the
 * scene object AndroidFCMReceiver. sendMessage passes a raw string to any named method, while
 * sendNotificationToUnity packs a payload as JSON for OnMessage. The errors caught here are logged
 * and not rethrown.
 */
package com.drabenex.trivia.preguntados2.android.fcm.service;

import android.util.Log;

import com.drabenex.trivia.preguntados2.android.fcm.payload.NotificationPayload;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridge {

    private static final String TAG = "UnityUtil";

    private static final String RECEIVER_NAME = "AndroidFCMReceiver";
    private static final String ON_MESSAGE = "OnMessage";

    /**
     * UnsatisfiedLinkError is thrown if Unity's native send method is unavailable; the message is
     * then dropped.
     */
    public static void sendMessage(String command, String message) {
        try {
            UnityPlayer.UnitySendMessage(RECEIVER_NAME, command, message);
        } catch (UnsatisfiedLinkError e) {
            Log.v(TAG, "Failed to send message to unity");
            e.printStackTrace();
        }
    }

    public static void sendNotificationToUnity(NotificationPayload notificationPayload, int notificationId) {
        Log.v(TAG, "Sending notificationPayload to Unity Player");
        try {
            JSONObject jsonNotification = new JSONObject();
            // Only the id, game id and type are sent, e.g.
            // {"notification_id":5,"game_id":42,"reason":"NEW_GAME"}, so the opponent fields never
            // reach Unity.
            jsonNotification.put("notification_id", notificationId);
            jsonNotification.put("game_id", notificationPayload.getGameId());
            jsonNotification.put("reason", notificationPayload.getType());
            UnityPlayer.UnitySendMessage(RECEIVER_NAME, ON_MESSAGE, jsonNotification.toString());
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to process notificationPayload", e);
        } catch (JSONException e) {
            Log.v(TAG, "Failed to serialize notificationPayload", e);
        }
    }
}
