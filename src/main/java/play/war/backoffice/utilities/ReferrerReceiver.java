/*
 * Captures the install referrer delivered by broadcast and keeps it in a private SharedPreferences
 * file, where the static helpers read or replace it.
 */
package play.war.backoffice.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReferrerReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.log("[ReferrerReceiver][onReceive] Refferer = " + referrer);

        //store referrer in SharedPreferences
        SharedPreferences sp = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // A missing extra gives null, and putting null removes the key, so getReferrer then
        // returns null.
        ed.putString("referrer", referrer);
        // commit writes synchronously, so the value is on disk before onReceive returns.
        ed.commit();
    }

    //retrieve the stored referrer data in some other place in the app
    public static String getReferrer(Context context) {
        SharedPreferences sp = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString("referrer", null);
        }
        return null;
    }

    public static boolean setReferrer(Context context, String value) {
        try {
            String current = getReferrer(context);
            // Null and empty count as equal: null over an absent value writes nothing, while null
            // over "abc" stores an empty string.
            current = current == null ? "" : current;
            value = value == null ? "" : value;

            if (!current.equals(value)) {
                Log.log("[ReferrerReceiver][setReferrer] Refferer = " + value);
                SharedPreferences sp = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("referrer", value);
                ed.commit();
                // True only when a new value was written; equal values and exceptions give false.
                return true;
            }
        } catch (Exception e) {
            Log.log("[OptionStorage][setTrackerId] error = " + e.getLocalizedMessage());
        }
        return false;
    }
}
