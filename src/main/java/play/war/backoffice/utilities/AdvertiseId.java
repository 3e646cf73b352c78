/*
 * Fetches the device's advertising ID and limit-ad-tracking flag through Google Play Services and
 * keeps them in one lazily created instance that the static getters read. initialize must run off
 * the main thread, because the client call blocks and refuses main-thread use. Before it finishes,
 * or if it fails, getGaid returns null and isLimitAdTracking returns false. Failures are recorded
 * as text for getError instead of being thrown.
 */
package play.war.backoffice.utilities;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertiseId {
    /**
     * Created on first use by getInstance; every static method goes through it.
     */
    private static AdvertiseId instance;
    private boolean isLAT;
    /**
     * Stays null when ad tracking is limited, so a null ID does not by itself mean the request
     * failed.
     */
    private String gaid;
    private String error;

    public static void initialize(Context context) {
        getInstance().requestGAID(context);
    }

    //---------------------------------------------------------------
    //      STATIC GETTERS
    //---------------------------------------------------------------
    public static String getGaid() {
        return getInstance().gaid;
    }

    public static String getError() {
        return getInstance().error;
    }

    public static boolean isLimitAdTracking() {
        return getInstance().isLAT;
    }

    //---------------------------------------------------------------
    //      PRIVATE
    //---------------------------------------------------------------
    private static AdvertiseId getInstance() {
        if (instance == null) {
            instance = new AdvertiseId();
        }
        return instance;
    }

    /**
     * Each catch stores a readable cause and logs it; error is never cleared, so text left by an
     * earlier failed call remains after a later success.
     */
    private void requestGAID(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            isLAT = adInfo.isLimitAdTrackingEnabled();
            // The ID is read only when tracking is not limited; otherwise gaid keeps whatever it
            // held before.
            if (!isLAT) {
                gaid = adInfo.getId();
            }
        } catch (IOException e) {
            error = "signaling connection to Google Play Services failed = " + e;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (IllegalStateException e) {
            error = "indicating this method was called on the main thread = " + e;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesNotAvailableException e) {
            error = "indicating that Google Play is not installed on this device = " + e;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesRepairableException e) {
            error = "indicating that there was a recoverable error connecting to Google Play Services = " + e;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (Exception e) {
            error = "AdvertiseId = " + e;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        }
    }
}
