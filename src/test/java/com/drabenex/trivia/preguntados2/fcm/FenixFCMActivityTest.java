/*
 * Opens FenixFCMActivity with a tap carrying only reason and gameId, then hands it a plain intent.
 * Only the tap reaches OnNotificationPressed, with the missing opponentId sent as 0, and the
 * default notification channel exists afterwards.
 */
package com.drabenex.trivia.preguntados2.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drabenex.trivia.preguntados2.UnityMessages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FenixFCMActivityTest {

    @Test
    public void notificationTapsReachUnityAndOtherIntentsDoNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // gameId is put as a long, so the JSON value compares equal to 5.
        Intent tap = new Intent(context, FenixFCMActivity.class).putExtra("reason", "NEW_GAME").putExtra("gameId", 5L);

        // The second intent has no tap extras, so single() still finds exactly one message.
        Robolectric.buildActivity(FenixFCMActivity.class, tap).setup()
                .newIntent(new Intent(context, FenixFCMActivity.class));

        JSONObject json = UnityMessages.single("AndroidFCMReceiver", "OnNotificationPressed");
        assertEquals("NEW_GAME", json.getString("reason"));
        assertEquals(5, json.getLong("gameId"));
        assertEquals(0, json.getLong("opponentId"));
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("default"));
    }
}
