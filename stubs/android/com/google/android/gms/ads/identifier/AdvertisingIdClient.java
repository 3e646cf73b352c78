// Stand-in for Google Play services' advertising id client (the services are not available here):
// the id is a random UUID made once and kept in the app's preferences; ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        // Unlike Google's client, which asks Play services and can throw IOException or
        // GooglePlayServicesNotAvailableException, this stub never throws them; its id lasts only
        // as long as the app's data.
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).commit();
            }
            return new Info(id, false);
        }
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
