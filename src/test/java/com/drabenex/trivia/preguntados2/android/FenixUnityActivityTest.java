/*
 * Launches FenixUnityActivity with various intents and reads what it sends to Unity. A tap intent
 * carrying reason, gameId and opponentId reaches OnNotificationPressed as one JSON message, and a
 * plain intent sends nothing. A deeplink extra is preferred over the intent's data URI. A new
 * intent sent to the running activity gets the same handling, and launching creates the default
 * notification channel.
 */
package com.drabenex.trivia.preguntados2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabenex.trivia.preguntados2.UnityMessages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FenixUnityActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the extras a notification tap carries; gameId and opponentId are put as longs and
     * come back as JSON numbers.
     */
    private Intent notificationTap(String reason, long gameId, long opponentId) {
        return new Intent(context, FenixUnityActivity.class)
                .putExtra("reason", reason)
                .putExtra("gameId", gameId)
                .putExtra("opponentId", opponentId);
    }

    @Test
    public void notificationTapReachesUnityAndCreatesTheDefaultChannel() throws Exception {
        Robolectric.buildActivity(FenixUnityActivity.class, notificationTap("YOU_WIN", 12, 7)).setup();

        JSONObject json = UnityMessages.single("AndroidFCMReceiver", "OnNotificationPressed");
        assertEquals("YOU_WIN", json.getString("reason"));
        assertEquals(12, json.getLong("gameId"));
        assertEquals(7, json.getLong("opponentId"));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("default"));
    }

    @Test
    public void plainLaunchSendsNothingToUnity() {
        Robolectric.buildActivity(FenixUnityActivity.class, new Intent(context, FenixUnityActivity.class)).setup();

        // With no tap extras and no deeplink, neither receiver gets a message.
        assertTrue(UnityMessages.sentTo("AndroidFCMReceiver", "OnNotificationPressed").isEmpty());
        assertTrue(UnityMessages.sentTo("AndroidDeeplinkReceiver", "OnDeeplink").isEmpty());
    }

    @Test
    public void deeplinkExtraWinsOverTheDataUri() {
        Intent intent = new Intent(context, FenixUnityActivity.class)
                .setData(Uri.parse("app://from-data"))
                .putExtra("deeplink", "app://from-extra");
        // Both sources are present, but only the extra's value reaches OnDeeplink, and it arrives
        // once.
        Robolectric.buildActivity(FenixUnityActivity.class, intent).setup();

        assertEquals(List.of("app://from-extra"), UnityMessages.sentTo("AndroidDeeplinkReceiver", "OnDeeplink"));
    }

    @Test
    public void newIntentHandsOverTheTapAndTheDataUri() throws Exception {
        ActivityController<FenixUnityActivity> controller =
                Robolectric.buildActivity(FenixUnityActivity.class, new Intent(context, FenixUnityActivity.class)).setup();

        // The activity is already running, so the tap and the data URI arrive through a new
        // intent; with no deeplink extra, the data URI is what gets sent.
        controller.newIntent(notificationTap("NUDGE", 0, 3).setData(Uri.parse("app://shop")));

        assertEquals("NUDGE", UnityMessages.single("AndroidFCMReceiver", "OnNotificationPressed").getString("reason"));
        assertEquals(List.of("app://shop"), UnityMessages.sentTo("AndroidDeeplinkReceiver", "OnDeeplink"));
    }
}
