/*
 * Handles intents that come from tapped notifications and, on Android O and later, registers the
 * notification channel. When an intent carries a "reason" extra, it builds a JSON object holding
 * the reason, gameId and opponentId. It forwards that object through UnityBridge under the
 * OnNotificationPressed message name. Intents without a reason are ignored. At creation it
 * processes the launch intent first and then sets up the channel; later intents are only
 * processed.
 */
package com.drabenex.trivia.preguntados2.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.drabenex.trivia.preguntados2.android.FenixUnityActivityListener;
import com.drabenex.trivia.preguntados2.android.fcm.service.UnityBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class FenixFCMActivityListener implements FenixUnityActivityListener {

    private static final String ChannelName = "Trivia Crack 2";
    private static final String TAG = FenixFCMActivityListener.class.getSimpleName();
    private static final String NOTIFICATION_PRESSED_MESSAGE = "OnNotificationPressed";

    @Override
    public void onCreate(Bundle savedInstanceState, Context context, Intent intent) {
        processIntent(intent);
        initChannels(context);
    }

    private void initChannels(Context context) {
        // Notification channels exist only from API 26 (O), so older versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id is "default", and the name and description are both ChannelName. Creating
        // a channel again with an existing id does not add a second channel.
        NotificationChannel channel = new NotificationChannel(
                "default", ChannelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(ChannelName);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onNewIntent(Intent intent) {
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        String reason = intent.getStringExtra("reason");
        if (reason == null) {
            Log.v(TAG, "No reason provided, skipping intent");
            return;
        }
        JSONObject jsonParameters = parseIntent(intent, reason);
        sendNotificationPressedMessage(jsonParameters);
    }

    private void sendNotificationPressedMessage(JSONObject jsonParameters) {
        UnityBridge.sendMessage(NOTIFICATION_PRESSED_MESSAGE, jsonParameters.toString());
    }

    /**
     * Missing numeric extras default to 0. For example, an intent with only reason "x" yields
     * {"reason":"x","gameId":0,"opponentId":0}. If a JSONException occurs, the object filled so
     * far is still returned and sent.
     */
    private JSONObject parseIntent(Intent intent, String reason) {
        JSONObject jsonParameters = new JSONObject();
        try {
            jsonParameters.put("reason", reason);
            jsonParameters.put("gameId", intent.getLongExtra("gameId", 0));
            jsonParameters.put("opponentId", intent.getLongExtra("opponentId", 0));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse intent", e);
        }
        return jsonParameters;
    }

}
