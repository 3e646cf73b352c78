/*
 * Subclass of Unity's player activity that adds no behaviour of its own.
 */
package com.dalrofen.deviceutilities;

import com.unity3d.player.UnityPlayerActivity;

public class CustomActivity extends UnityPlayerActivity {

    private void d() {
    	
    }
}
