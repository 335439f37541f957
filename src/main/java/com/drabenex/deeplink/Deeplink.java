package com.drabenex.deeplink;

import com.unity3d.player.UnityPlayer;

/**
 * Hands the deeplink an activity was opened with to Unity. A null deeplink sends nothing.
 */
public class Deeplink {

    private static final String RECEIVER_NAME = "AndroidDeeplinkReceiver";
    private static final String ON_DEEPLINK = "OnDeeplink";

    public void sendDeeplinkFrom(String deeplink) {
        if (deeplink != null) {
            UnityPlayer.UnitySendMessage(RECEIVER_NAME, ON_DEEPLINK, deeplink);
        }
    }
}
