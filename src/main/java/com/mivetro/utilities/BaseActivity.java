/*
 * Locks the screen orientation to the value that ActivityFactory.createActivity puts in the intent
 * when auto-rotate is off, and releases that lock whenever window focus changes while the system
 * auto-rotate setting is on.
 */
package com.mivetro.utilities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.mivetro.constants.Constants;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no extra was sent, so the orientation is left as it is.
        int orientation = this.getIntent().getIntExtra(Constants.OrientationKey, -1);
        if (orientation != -1)
            setRequestedOrientation(orientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The setting is read again on each focus change, so turning auto-rotate on while the
        // activity is open unlocks it.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
