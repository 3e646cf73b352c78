/*
 * Fetches and caches the Google Play advertising ID through a lazily created singleton. initialize
 * stores the Context and makes the first lookup. getGaid returns the cached ID after a successful
 * lookup and otherwise retries with the stored Context. The ID is kept only when limit-ad-tracking
 * is off, so a successful lookup can still yield null. A failed lookup records a message in error
 * instead of throwing.
 */
package com.mivetro.profiling.utilities;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertiseId {
    private static AdvertiseId instance;

    private String gaid;
    private String error;
    private boolean isLAT;

    private Context context;
    /**
     * Becomes true after any successful lookup, even with tracking limited, so later getGaid calls
     * return the cached value without asking again.
     */
    private boolean receiveGAID;

    public static void initialize(Context context) {
        getInstance().context = context;
        getInstance().requestGAID(context);
    }

    public static String getGaid() {
        if (getInstance().receiveGAID) {
            return getInstance().gaid;
        } else {
            return getInstance().requestGAID(getInstance().context);
        }
    }

    public static String getError() {
        return getInstance().error;
    }

    public static boolean isLimitAdTracking() {
        return getInstance().isLAT;
    }

    private static AdvertiseId getInstance() {
        if (instance == null)
            instance = new AdvertiseId();

        return instance;
    }

    /**
     * Every failure path leaves receiveGAID false and returns null, so the next getGaid call tries
     * again. The lookup blocks and throws IllegalStateException on the main thread, so it has to
     * run on a background thread.
     */
    private String requestGAID(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            isLAT = adInfo.isLimitAdTrackingEnabled();
            if (!isLAT) {
                gaid = adInfo.getId();
            }
            receiveGAID = true;
            return gaid;
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
            error = "signaling connection to Google Play Services failed = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (IllegalStateException e) {
            error = "indicating this method was called on the main thread = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            error = "indicating that Google Play is not installed on this device = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
            error = "indicating that there was a recoverable error connecting to Google Play Services = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (Exception e) {
            error = "AdvertiseId = " + e;
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        }
        return null;
    }
}
