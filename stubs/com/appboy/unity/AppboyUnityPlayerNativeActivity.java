/*
 * Stand-in for Braze's Unity player activity, part of the host program and not served as a
 * package. Like Unity's player activity it makes itself UnityPlayer.currentActivity on create.
 */
package com.appboy.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class AppboyUnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
