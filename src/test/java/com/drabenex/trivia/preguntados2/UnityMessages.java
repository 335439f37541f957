package com.drabenex.trivia.preguntados2;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back what reached Unity: the UnityPlayer stand-in logs "receiver.method message".
 */
public final class UnityMessages {

    private UnityMessages() {
    }

    public static List<String> sentTo(String receiver, String method) {
        String prefix = receiver + "." + method + " ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /**
     * The one JSON message that reached the method; fails when there was none or more.
     */
    public static JSONObject single(String receiver, String method) throws JSONException {
        List<String> messages = sentTo(receiver, method);
        assertEquals(1, messages.size());
        return new JSONObject(messages.get(0));
    }
}
