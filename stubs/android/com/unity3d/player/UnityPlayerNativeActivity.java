// Stand-in for Unity's older native player activity (the engine is not available here): the same as
// UnityPlayerActivity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
