/*
 * Stand-in for the Unity engine's player, which is a host program and not served as a package.
 * It keeps the running activity and hands each message to Unity by writing it to the Android log.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }
}
