/*
 * Stores the install referrer delivered by a broadcast into a private preferences file, and gives
 * that value back through getReferrer. The file and the key share the same name.
 */
package com.mivetro.profiling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("mivetro", "[ReferrerReceiver][onReceive] Refferer = " + referrer);

        // commit writes the value synchronously and replaces any earlier referrer.
        SharedPreferences sharedPref = context.getSharedPreferences(
            MIVETRO_REFERRER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(MIVETRO_REFERRER, referrer);
        editor.commit();
    }

    private final static String MIVETRO_REFERRER = "mivetro-referrer";

    /**
     * Returns null when no referrer has been stored.
     */
    public static String getReferrer(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
            MIVETRO_REFERRER, Context.MODE_PRIVATE);
        if(sharedPref != null) {
            return sharedPref.getString(MIVETRO_REFERRER, null);
        } else {
            return null;
        }
    }
    
}
