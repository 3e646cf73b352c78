/*
 * Stores two string options, a tracker id and a push token, in a private SharedPreferences file.
 * Each setter reads the stored value first and writes only when the new one differs, returning
 * whether it wrote. Getters return null when the key is missing or the read fails. Null and empty
 * strings count as the same value.
 */
package play.war.backoffice;

import android.content.Context;
import android.content.SharedPreferences;

import play.war.backoffice.utilities.Log;

class OptionStorage {
    private Context context;
    private static final String BackOfficeOptions = "bo_options_preferences";
    private static final String TrackerIdKey = "bo_options_tracker_id";
    private static final String PushTokenKey = "bo_options_push_token";
    private SharedPreferences sharedPrefs;

    OptionStorage(Context context) {
        this.context = context;
        sharedPrefs = this.context.getSharedPreferences(BackOfficeOptions, Context.MODE_PRIVATE);
    }

    /**
     * Returns true only after a write. For example, stored null and new "" compare as equal, so
     * nothing is written and the result is false. The apply call makes the write to disk
     * asynchronous.
     */
    boolean setTrackerId(String trackerId) {
        try {
            String storedTrackerId = getTrackerId();
            boolean valueChanged = compare(storedTrackerId, trackerId);
            if (valueChanged) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(TrackerIdKey, trackerId);
                editor.apply();
            }

            return valueChanged;
        } catch (Exception e) {
            Log.log("[OptionStorage][setTrackerId] error = " + e.getLocalizedMessage());
        }

        // Reached only after an exception, so callers see it as "nothing changed".
        return false;
    }

    String getTrackerId() {
        String trackerId = null;
        try {
            trackerId = sharedPrefs.getString(TrackerIdKey, null);
        } catch (Exception e) {
            Log.log("[OptionStorage][getTrackerId] error = " + e.getLocalizedMessage());
        }
        return trackerId;
    }

    /**
     * Works the same way as setTrackerId, but for the push token key.
     */
    boolean setPushToken(String pushToken) {
        try {
            String storedPushToken = getPushToken();
            boolean valueChanged = compare(storedPushToken, pushToken);
            if (valueChanged) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PushTokenKey, pushToken);
                editor.apply();
            }

            return valueChanged;
        } catch (Exception e) {
            Log.log("[OptionStorage][setPushToken] error = " + e.getLocalizedMessage());
        }

        return false;
    }

    String getPushToken() {
        String pushToken = null;
        try {
            pushToken = sharedPrefs.getString(PushTokenKey, null);

        } catch (Exception e) {
            Log.log("[OptionStorage][getPushToken] error = " + e.getLocalizedMessage());
        }

        return pushToken;
    }

    /**
     * Maps null to "" before comparing and returns true when the values differ, so clearing an
     * empty value is not counted as a change.
     */
    private boolean compare(String oldValue, String newValue) {
        if (oldValue == null) {
            oldValue = "";
        }

        if (newValue == null) {
            newValue = "";
        }

        return !oldValue.equals(newValue);
    }

}
