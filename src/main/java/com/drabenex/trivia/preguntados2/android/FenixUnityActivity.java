/*
 * A Unity player activity from the Appboy library that passes its create and new-intent events on
 * to a fixed list of listeners. Each listener gets the same intent the activity received, and only
 * after the superclass has handled the event. Listeners run in array order, so the notification
 * listener always sees an intent before the deeplink listener does.
 */
package com.drabenex.trivia.preguntados2.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appboy.unity.AppboyUnityPlayerNativeActivity;
import com.drabenex.trivia.preguntados2.android.deeplink.FenixDeeplinkActivityListener;
import com.drabenex.trivia.preguntados2.android.fcm.FenixFCMActivityListener;

public class FenixUnityActivity extends AppboyUnityPlayerNativeActivity {

    private static final String TAG = FenixFCMActivityListener.class.getSimpleName();
    /**
     * Built once per activity instance and never changed, so both events reach the same two
     * objects in the same order.
     */
    private FenixUnityActivityListener[] Listeners = new FenixUnityActivityListener[]{
            new FenixFCMActivityListener(),
            new FenixDeeplinkActivityListener()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        // The superclass must finish its own setup before any listener runs.
        super.onCreate(savedInstanceState);

        for (FenixUnityActivityListener listener : Listeners) {
            listener.onCreate(savedInstanceState, this, this.getIntent());
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.v(TAG, "onNewIntent");
        super.onNewIntent(intent);

        for (FenixUnityActivityListener listener : Listeners) {
            listener.onNewIntent(intent);
        }
    }

}
