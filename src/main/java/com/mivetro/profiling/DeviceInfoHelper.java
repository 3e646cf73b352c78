/*
 * Gathers device and app facts for profiling requests. The constructor reads the client version,
 * ANDROID_ID, MAC address, screen size and RAM once. Each guarded read that fails is logged and
 * leaves its field null or 0. initialize starts the advertising-id lookup and stores the referrer
 * in sendedReferrer. The getters either return the stored values or read live sources: Build,
 * Locale, AdvertiseId, Configuration and ReferrerReceiver. The constructor must run before
 * randomUID, because it initializes Configuration.
 */
package com.mivetro.profiling;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mivetro.profiling.utilities.AdvertiseId;
import com.mivetro.profiling.utilities.LogProfiling;
import com.mivetro.profiling.utilities.SDKVersionProfiling;
import com.mivetro.utilities.Configuration;

import java.util.Locale;

/** @exclude */
public class DeviceInfoHelper {

    private static final int PLATFORM_ID = 1;       // Android

    public String sendedGameUserId;
    /**
     * Set only by initialize; null until then.
     */
    public String sendedReferrer;

    private Context context;
    private String appId;
    private String bundleId;
    private String gameUserId;

    private String clientVersion;
    private String deviceId;
    private String macAddress;
    private int dimensionX;
    private int dimensionY;
    private int ramSize;

    /**
     * Reads the device facts at once, so that MiveTro can read them whatever the order of the start-up tasks
     */
    public DeviceInfoHelper(Context context, String appToken, String bundleId) {
        this.context = context;
        // The app token passed in is what appId() returns.
        this.appId = appToken;
        this.bundleId = bundleId;

        // the random UID lives in MiveTro's Configuration, which MiveTro initializes only after profiling starts
        Configuration.getInstance().initialize(context);
        // made here once, before profiling's and MiveTro's executors can both find none stored
        Configuration.getInstance().getRandomUID();

        try {
            // If the package lookup fails, clientVersion stays null.
            clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogProfiling.log("[DeviceInfoHelper] clientVersion error = " + e.getMessage());
        }

        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogProfiling.log("[DeviceInfoHelper] deviceId error = " + e.getMessage());
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If the Wi-Fi service or its connection info is missing, the exception is caught and
            // macAddress stays null.
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            LogProfiling.log("[DeviceInfoHelper] MACAddress error = " + e.getMessage());
        }

        // Unlike the reads above, this is not guarded, so a failure here escapes the constructor.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dimensionX = metrics.widthPixels;
        dimensionY = metrics.heightPixels;

        ramSize = getTotalRAM();
    }

    /**
     * Off the main thread: asks for the advertising id and takes the referrer that AppOpen sends
     */
    public void initialize() {
        AdvertiseId.initialize(context);
        // Read once here for AppOpen, while referrer() reads afresh on each call.
        sendedReferrer = referrer();
    }

    public String appId() {
        return appId;
    }

    public int platformId() {
        return PLATFORM_ID;
    }

    public String randomUID() {
        return Configuration.getInstance().getRandomUID();
    }

    public String clientVersion() {
        return clientVersion;
    }

    public String SDKVersion() {
        return SDKVersionProfiling.VERSION;
    }

    public int clientTimestamp() {
        // Seconds since the epoch, narrowed to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public String deviceId() {
        return deviceId;
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String OSVersion() {
        return Build.VERSION.RELEASE;
    }

    public int dimensionX() {
        return dimensionX;
    }

    public int dimensionY() {
        return dimensionY;
    }

    public int ramSize() {
        return ramSize;
    }

    public String GPUType() {
        return null;        // MiveTro gets no GPU name from the game
    }

    public String language() {
        return Locale.getDefault().getLanguage();
    }

    public String bundleId() {
        // Falls back to the app's own package name when no bundle id was given.
        return bundleId != null ? bundleId : clientPackageName();
    }

    public String referrer() {
        return ReferrerReceiver.getReferrer(context);
    }

    public String MACAddress() {
        return macAddress;
    }

    public String advertisingId() {
        return AdvertiseId.getGaid();
    }

    public boolean limitAdTracking() {
        return AdvertiseId.isLimitAdTracking();
    }

    public String clientPackageName() {
        return context.getPackageName();
    }

    public String getGameUserId() {
        return gameUserId;
    }

    /**
     * @return whether the value changed
     */
    public boolean setGameUserId(String value) {
        // Null and "" count as equal. From null to "" returns false; from "a" to "b" returns true.
        String current = gameUserId != null ? gameUserId : "";
        gameUserId = value;
        return !current.equals(value != null ? value : "");
    }

    private int getTotalRAM() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // totalMem is in bytes and is divided down to whole MiB; for example, 3221225472 gives
            // 3072.
            return (int) (memoryInfo.totalMem / (1024 * 1024));
        } catch (Exception e) {
            LogProfiling.log("[DeviceInfoHelper][getTotalRAM] Error = " + e.getMessage());
        }
        // Reached only after a failure, so 0 means the size could not be read.
        return 0;
    }
}
