/*
 * Takes the "referrer" extra from an incoming broadcast, stores it in private shared preferences
 * under the same key, then sends the referrer event constant; getReferrer reads the stored value
 * back through the current Unity activity.
 */
package com.sybefen.deviceutilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalrofen.deviceutilities.Constants;
import com.dalrofen.deviceutilities.DeviceUtilities;
import com.unity3d.player.UnityPlayer;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("Unity", "Pirates. Referrer = " + referrer);
        SharedPreferences sharedPref = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("referrer", referrer);
        // commit writes synchronously, so the value is persisted before the referrer event is
        // sent.
        editor.commit();

        DeviceUtilities.SendMessage(Constants.EVENT_REFERRER);
    }

    public static String getReferrer() {
        SharedPreferences sharedPref = UnityPlayer.currentActivity.getSharedPreferences("referrer", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            // Gives null when no referrer has been stored yet.
            return sharedPref.getString("referrer", null);
        }

        return null;
    }
}
