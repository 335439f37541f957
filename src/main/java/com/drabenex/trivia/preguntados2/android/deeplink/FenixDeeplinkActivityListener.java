/*
 * Pulls a deep link string out of the activity's launch intent and out of every later intent, and
 * hands it to a Deeplink instance. The link comes from a "deeplink" string extra, or else from the
 * intent's data URI. When neither is present, the value passed on is null.
 */
package com.drabenex.trivia.preguntados2.android.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.drabenex.deeplink.Deeplink;
import com.drabenex.trivia.preguntados2.android.FenixUnityActivityListener;
import com.unity3d.player.UnityPlayer;

public class FenixDeeplinkActivityListener implements FenixUnityActivityListener {

    private Deeplink _deeplink;

    @Override
    public void onCreate(Bundle savedInstanceState, Context context, Intent intent) {
        // _deeplink is assigned only here, so onNewIntent relies on onCreate having run first on
        // this same object.
        _deeplink = new Deeplink();
        // Reads the intent from UnityPlayer.currentActivity rather than from the intent argument.
        _deeplink.sendDeeplinkFrom(getDeeplinkFrom(UnityPlayer.currentActivity.getIntent()));
    }

    @Override
    public void onNewIntent(Intent intent) {
        _deeplink.sendDeeplinkFrom(getDeeplinkFrom(intent));
    }


    /**
     * The extra wins over the data URI. For example, an intent with no "deeplink" extra but with a
     * data URI returns that URI as text.
     */
    private String getDeeplinkFrom(Intent intent) {
        String deepLink = intent.getStringExtra("deeplink");
        if (deepLink == null) {
            Uri data = intent.getData();
            if (data != null) {
                deepLink = data.toString();
            }
        }
        return deepLink;
    }
}
