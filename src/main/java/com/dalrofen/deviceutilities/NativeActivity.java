/*
 * Empty subclass of Unity's native player activity, inheriting its behaviour.
 */
package com.dalrofen.deviceutilities;

import com.unity3d.player.UnityPlayerNativeActivity;

public class NativeActivity extends UnityPlayerNativeActivity {
}
