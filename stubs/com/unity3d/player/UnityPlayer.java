// Stand-in for Unity's UnityPlayer, which only the Unity engine provides: UnitySendMessage logs the
// game object, method and argument that the game would receive, under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
    }
}
