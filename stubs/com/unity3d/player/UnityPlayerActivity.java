// Stand-in for Unity's UnityPlayerActivity, which only the Unity engine provides: a plain Activity
// with no game view, so that MyActivity can start and run without the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
