/*
 * Contract for objects the activity notifies once at creation, with its context and starting
 * intent, and again on each later intent.
 */
package com.drabenex.trivia.preguntados2.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface FenixUnityActivityListener {
    void onCreate(Bundle savedInstanceState, Context context, Intent intent);

    void onNewIntent(Intent intent);
}
