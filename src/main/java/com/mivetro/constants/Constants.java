package com.mivetro.constants;

/**
 * Constant values of the SDK
 */
public class Constants {

    /**
     * The earliest Android version (API level) the SDK supports
     */
    public static final int MinAndroidVersion = 16;

    /**
     * Version of the SDK sent to the server
     */
    public static final String SDKVersion = "1.1.1";

    /**
     * Default address of the ad server, used while no other address is stored
     */
    public static final String HostUrl = "https://ads.example/api.php";

    /**
     * Delay before a failed request is repeated (milliseconds)
     */
    public static final int DelayRepeatRequest = 3000;

    /**
     * Intent extra key: the orientation an activity requests
     */
    public static final String OrientationKey = "orientation";

    /**
     * Intent extra key: the name of the cached file an activity shows
     */
    public static final String FileName = "fileName";

    /**
     * Name of the cache folder for downloaded ad files
     */
    public static final String CacheDirectory = "mivetro";

    /**
     * The most the cached ad files may take together (bytes)
     */
    public static final long MaxCacheSize = 100 * 1024 * 1024;

    /**
     * Free disk space that downloads must leave untouched (bytes)
     */
    public static final long ReservedFreeSpace = 50 * 1024 * 1024;

    /**
     * Bytes of a video that must be downloaded before it can play, while its full size is unknown
     */
    public static final int DefaultVideoBufferSize = 1024 * 1024;

    /**
     * Part of a video that must be downloaded before it can play, once its full size is known
     */
    public static final float VideoBufferPercent = 0.3f;
}
