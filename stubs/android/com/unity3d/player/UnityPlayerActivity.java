// Stand-in for Unity's player activity (the engine is not available here): an Activity that becomes
// UnityPlayer.currentActivity when it is created, as the game's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates no UnityPlayer view in this stub, unlike Unity's activity.
        UnityPlayer.currentActivity = this;
    }
}
