/*
 * Gathers the device and app facts that events carry. The constructor only stores its inputs, and
 * initialize() fills the fixed fields once; until it runs, their getters return null or 0. Other
 * getters read live values on every call, such as the clock, the locale, the referrer, the ad id,
 * and the tracker and push values kept in OptionStorage. gpuName is static, so one value set by
 * setGPUName serves every instance, while gameUserId changes only through setGameUserId.
 */
package play.war.backoffice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

import play.war.backoffice.utilities.AdvertiseId;
import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.ReferrerReceiver;
import play.war.backoffice.utilities.SDKVersion;

/**
 * Помощник для вычисления информации об устройстве
 */
public class DeviceInfoHelper {
    private static final String InstallPrefs = "bo_install_preferences";
    private static final String InstallUIDKey = "bo_install_uid";

    /**
     * Null until setGPUName is called; GPUType returns it as is.
     */
    private static String gpuName;            // имя видеокарты, приходит из игры

    private Context context;
    private OptionStorage optionStorage;
    private String appId;
    private String bundleId;
    private String gameUserId;

    // постоянные данные, вычисляются в initialize()
    private String installUID;
    private String clientVersion;
    private String deviceId;
    private String macAddress;
    private int dimensionX;
    private int dimensionY;
    private int ramSize;

    /**
     * The constructor is package-private, so instances are created only within this package.
     */
    DeviceInfoHelper(Context context, OptionStorage optionStorage, String appId, String bundleId) {
        this.context = context;
        this.optionStorage = optionStorage;
        this.appId = appId;
        this.bundleId = bundleId;
    }

    public static void setGPUName(String name) {
        gpuName = name;
    }

    /**
     * Вычисляет данные, которые не меняются (вызывать не из главного потока)
     */
    public void initialize() {
        // Readies the ad id helper that advertisingId and limitAdTracking read later.
        AdvertiseId.initialize(context);
        installUID = readInstallUID();

        try {
            // Each lookup has its own try block. A failure leaves only that field null, and the
            // remaining lookups still run.
            clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][initialize] clientVersion error = " + e.getMessage());
        }

        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][initialize] deviceId error = " + e.getMessage());
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Reads through the application context; on any failure, macAddress stays null.
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][initialize] MACAddress error = " + e.getMessage());
        }

        // The screen size is read only once here, so later rotations or size changes are not
        // reflected in dimensionX and dimensionY.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dimensionX = metrics.widthPixels;
        dimensionY = metrics.heightPixels;

        ramSize = getTotalRAM();
    }

    public String appId() {
        return appId;
    }

    public int platformId() {
        return Constants.PLATFORM_ID;
    }

    public String randomUID() {
        return Configuration.getInstance().getRandomUID();
    }

    public String installUID() {
        return installUID;
    }

    public String clientVersion() {
        return clientVersion;
    }

    public String SDKVersion() {
        return SDKVersion.VERSION;
    }

    public int clientTimestamp() {
        // Whole seconds since the epoch, truncated to int.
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
        return gpuName;
    }

    public String language() {
        return Locale.getDefault().getLanguage();
    }

    public String bundleId() {
        // A null bundleId given to the constructor falls back to the package name.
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

    public String trackerId() {
        return optionStorage.getTrackerId();
    }

    public String pushToken() {
        return optionStorage.getPushToken();
    }

    public String getGameUserId() {
        return gameUserId;
    }

    /**
     * @return изменилось ли значение
     */
    public boolean setGameUserId(String value) {
        // Null and the empty string count as equal: going from null to "" returns false, and going
        // from "a" to "b" returns true. The new value is stored either way, even when it is null.
        String current = gameUserId != null ? gameUserId : "";
        gameUserId = value;
        return !current.equals(value != null ? value : "");
    }

    /**
     * Идентификатор установки: создаётся один раз и хранится в настройках приложения
     */
    private String readInstallUID() {
        SharedPreferences sharedPrefs = context.getSharedPreferences(InstallPrefs, Context.MODE_PRIVATE);
        String uid = sharedPrefs.getString(InstallUIDKey, null);
        if (uid == null) {
            // The id is epoch seconds, a dash, then a random UUID. It is written only when no
            // value is stored, so the same id survives restarts until the app's data is cleared.
            uid = (System.currentTimeMillis() / 1000) + "-" + UUID.randomUUID().toString();
            // apply() writes to disk asynchronously, but the value is visible in these preferences
            // at once.
            sharedPrefs.edit().putString(InstallUIDKey, uid).apply();
        }
        return uid;
    }

    /**
     * Объём оперативной памяти в мегабайтах
     */
    private int getTotalRAM() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // totalMem is in bytes, and dividing by 1048576 gives megabytes; for example,
            // 3221225472 bytes becomes 3072.
            return (int) (memoryInfo.totalMem / (1024 * 1024));
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + e.getMessage());
        }
        // A result of 0 means the memory query failed.
        return 0;
    }
}
