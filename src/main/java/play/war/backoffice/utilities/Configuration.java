/*
 * Lazily created singleton that hands out an install-scoped identifier, generating it on first
 * request and persisting it in a private SharedPreferences file so later calls and launches get
 * the same value. initialize must be called with a Context before getRandomUID, which otherwise
 * finds sharedPrefs null.
 */
package play.war.backoffice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Configuration {
    private static String configPrefs = "configuration";
    private static Configuration instance;
    private Context context;
    private SharedPreferences sharedPrefs;
    private static String RandomUID = "randomUID";

    public static Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences(configPrefs, Context.MODE_PRIVATE);
    }

    //---------------------------------------------------------------
    //      PUBLIC
    //---------------------------------------------------------------

    public String getRandomUID() {

        // A stored value is reused; only a missing key makes a new ID.
        String uid = sharedPrefs.getString(RandomUID, null);
        if (uid == null) {
            uid = generateNewUID();

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(RandomUID, uid);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so an immediate second call already sees this ID.
            editor.apply();
        }
        return uid;
    }

    //---------------------------------------------------------------
    //      PRIVATE
    //---------------------------------------------------------------

    private String generateNewUID() {
        UUID id = UUID.randomUUID();
        // Whole epoch seconds: 1234567 ms gives "1234", then "-" and a random UUID follow.
        String out = "" + (System.currentTimeMillis() / 1000);
        out += "-" + id.toString();
        return out;
    }
}
