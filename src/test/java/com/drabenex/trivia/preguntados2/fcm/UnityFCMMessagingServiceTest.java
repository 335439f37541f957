/*
 * Feeds UnityFCMMessagingService remote messages whose content data holds a notification payload.
 * For each one it posts a notification on the default channel. The notification is titled with the
 * app name, has a text chosen by the payload type, and has a tap intent to FenixUnityActivity
 * carrying reason, gameId and opponentId. It also sends OnMessage to Unity with the notification's
 * id, the game id and the reason. A message without content is ignored, and UnityFCMHelper
 * dismisses one notification by that id, or all of them.
 */
package com.drabenex.trivia.preguntados2.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.drabenex.trivia.preguntados2.UnityMessages;
import com.drabenex.trivia.preguntados2.android.FenixUnityActivity;
import com.drabenex.trivia.preguntados2.android.fcm.service.UnityFCMHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityFCMMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private UnityFCMMessagingService service;

    @Before
    public void setUp() {
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
        service = Robolectric.setupService(UnityFCMMessagingService.class);
    }

    /**
     * A null content leaves the data key out altogether, rather than empty, to cover a message
     * with no payload.
     */
    private void receive(String content) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        if (content != null) {
            message.addData("content", content);
        }
        service.onMessageReceived(message.build());
    }

    @Test
    public void pushIsPostedAndReachesUnity() throws Exception {
        receive("data.TYPE=YOU_WIN&data.GID=12&data.U=7&data.OPP=Ann+Lee");

        StatusBarNotification[] posted = notifications.getActiveNotifications();
        assertEquals(1, posted.length);
        Notification notification = posted[0].getNotification();
        assertEquals("Quiz", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You won the game against Ann Lee!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FenixUnityActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("YOU_WIN", tap.getStringExtra("reason"));
        assertEquals(12, tap.getLongExtra("gameId", 0));
        assertEquals(7, tap.getLongExtra("opponentId", 0));

        JSONObject json = UnityMessages.single("AndroidFCMReceiver", "OnMessage");
        // The notification_id Unity receives is the id the notification was posted under, so Unity
        // can later dismiss exactly that one.
        assertEquals(posted[0].getId(), json.getInt("notification_id"));
        assertEquals(12, json.getLong("game_id"));
        assertEquals("YOU_WIN", json.getString("reason"));
    }

    @Test
    public void messageWithoutContentIsIgnored() {
        receive(null);

        assertEquals(0, notifications.size());
        assertTrue(UnityMessages.sentTo("AndroidFCMReceiver", "OnMessage").isEmpty());
    }

    @Test
    public void textFollowsTheType() throws Exception {
        // SOMETHING_NEW shares the DUEL_STARTED text, and the __plural suffix picks the plural
        // lives text where LIVES_FILL_ gives the singular.
        assertEquals("Something new is waiting for you. Come and play!", textFor("data.TYPE=SOMETHING_NEW&data.U=1"));
        assertEquals("Your game with Bo is about to expire.", textFor("data.TYPE=GAME_NEARLY_TO_EXPIRE&data.U=1&data.OPP=Bo"));
        assertEquals("You have new lives. Come and play!", textFor("data.TYPE=LIVES_FILL__plural&data.U=1&data.OPP=Bo"));
        assertEquals("Bo started a game with you.", textFor("data.TYPE=NEW_GAME&data.U=1&data.OPP=Bo"));
    }

    @Test
    public void unityMarksOneNotificationProcessedOrClearsThemAll() throws Exception {
        // UnityFCMHelper's static methods take no context, so this test makes a running
        // FenixUnityActivity the current Unity activity before using them.
        UnityPlayer.currentActivity = Robolectric.buildActivity(FenixUnityActivity.class).setup().get();
        receive("data.TYPE=NUDGE&data.U=1");
        receive("data.TYPE=NUDGE&data.U=2");
        receive("data.TYPE=NUDGE&data.U=3");
        List<String> sent = UnityMessages.sentTo("AndroidFCMReceiver", "OnMessage");

        // Three NUDGE pushes post three notifications; marking the second as processed removes
        // only that one, which leaves 2.
        UnityFCMHelper.markNotificationAsProcessed(new JSONObject(sent.get(1)).getInt("notification_id"));

        assertEquals(2, notifications.size());
        UnityFCMHelper.clearAllNotifications();
        assertEquals(0, notifications.size());
    }

    /**
     * Receives one push and reads the text of the notification whose id the latest OnMessage
     * reported. Earlier calls in the same test leave their messages in the log, which is why the
     * last message is used.
     */
    private String textFor(String content) throws Exception {
        receive(content);
        List<String> sent = UnityMessages.sentTo("AndroidFCMReceiver", "OnMessage");
        int id = new JSONObject(sent.get(sent.size() - 1)).getInt("notification_id");
        return notifications.getNotification(id).extras.getString(Notification.EXTRA_TEXT);
    }
}
