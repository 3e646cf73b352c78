package com.mivetro.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;

import java.util.UUID;

/**
 * This singleton class provides access to local variables through shared preferences
 */
public class Configuration {

    /**
     * Created lazily; initialize must run before any other method because sharedPrefs and context
     * stay null until then.
     */
    private static Configuration instance;

    private static String configPrefs = "configuration";
    private static String RandomUID = "randomUID";
    private static String AppIdKey = "appId";
    private static String CloseButtonKey = "closeButton";
    private static String SoundOnButtonKey = "soundOnButton";
    /**
     * This stored key spelling is what existing preferences use; changing it loses previously
     * saved values.
     */
    private static String SoundOffButtonKey = "soundOfButton";
    private static String AppUserId = "appuserId";
    private static String ServerURL = "serverURL";

    private Context context;
    private SharedPreferences sharedPrefs;

    /**
     * Return the singleton instance of Configuration
     *
     * @return the instance of Configuration
     */
    public static Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }

        return instance;
    }

    /**
     * This method will intialize the Configuration class
     *
     * @param context The activity context
     */
    public void initialize(Context context) {
        this.context = context;
        this.sharedPrefs = context.getSharedPreferences(configPrefs, Context.MODE_PRIVATE);
    }

    /**
     * Return the stored random uid, generating and storing a new one if missing
     *
     * @return Random uid
     */
    public String getRandomUID() {
        // Generated once and persisted, so the same value is returned on later launches until app
        // data is cleared.
        String uid = sharedPrefs.getString(RandomUID, null);
        if (uid == null) {
            uid = generateNewUID();

            SharedPreferences.Editor editor = sharedPrefs.edit();

            editor.putString(RandomUID, uid);
            // apply writes to disk in the background; the value is readable in memory at once.
            editor.apply();
        }

        return uid;
    }

    /**
     * Return the stored app id
     *
     * @return The current app id mivetro
     */
    public String getAppID() {
        return sharedPrefs.getString(AppIdKey, null);
    }

    /**
     * Changes the current app id
     *
     * @param appId the new app id to store
     */
    public void setAppId(String appId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(AppIdKey, appId);
        editor.apply();
    }

    /**
     * Return the stored close button image url
     *
     * @return The current closing button url
     */
    public String getCloseButtonURL() {
        return sharedPrefs.getString(CloseButtonKey, null);
    }

    public void setCloseButtonURL(String closeButtonURL) {
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(CloseButtonKey, closeButtonURL);
        editor.apply();
    }

    /**
     * Return the stored sound on button image url
     *
     * @return The current sound on button
     */
    public String getSoundOnButtonURL() {
        return sharedPrefs.getString(SoundOnButtonKey, null);
    }
    public void setSoundOnButtonURL(String soundOnButtonURL) {
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(SoundOnButtonKey, soundOnButtonURL);
        editor.apply();
    }

    /**
     * Return the stored sound off button image url
     *
     * @return The current sound off button
     */
    public String getSoundOffButtonURL() {
        return sharedPrefs.getString(SoundOffButtonKey, null);
    }
    public void setSoundOffButtonURL(String soundOffButtonURL) {
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(SoundOffButtonKey, soundOffButtonURL);
        editor.apply();
    }

    /**
     * Return the stored server url, or the default host url if none is stored
     *
     * @return The current server url
     */
    public String getServerURL() {
        // Falls back to Constants.HostUrl only when nothing is stored; a stored empty string is
        // returned as is.
        String url = sharedPrefs.getString(ServerURL, null);
        if (url == null) {
            return Constants.HostUrl;
        }

        return url;
    }
    public void setServerURL(String serverURL) {
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(ServerURL, serverURL);
        editor.apply();
    }

    /**
     * Store the app user id
     */
    public void setAppUserId(String appUserId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(AppUserId, appUserId);
        editor.apply();

        // Also passed to profiling so later events carry this user id.
        Profiling.setGameUserId(appUserId);
    }

    /**
     * Return the app user id
     */
    public String getAppUserId() {
        return sharedPrefs.getString(AppUserId, null);
    }

    /**
     * Return current screen orientation
     */
    public int getCurrentOrientation() {
        // Returns one of the android.content.res.Configuration orientation values, read from the
        // context given to initialize.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Detect if the network is mobile or high speed network
     */
    public boolean isMobileNetwork()
    {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A connection still being set up counts as connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            // Only a cellular connection returns true; wifi, other types or no network return
            // false.
            return isConnected && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);

        } catch (Exception e) {
            // Any failure, including use before initialize, is reported as not mobile.
            return false;
        }
    }

    /**
     * Generate a new UID
     */
    private String generateNewUID() {
        String uid = UUID.randomUUID().toString();
        // Seconds since the epoch, a hyphen, then a random UUID, so values also sort roughly by
        // creation time.
        return Long.toString(System.currentTimeMillis() / 1000L) + "-" + uid;
    }
}
