// Stand-in for the Unity engine's player, which the game provides on a device. It only logs each
// message under the tag "Unity", so that tests and the example can see what reached the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
