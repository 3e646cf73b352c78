package com.mivetro;

/**
 * Describes the errors that can occur in MiveTroSDK, which can be handled in the code of application
 */
public enum AdError {
    /**
     * Indicates an unknown error
     */
    ErrorNone,

    /**
     * Indicates that it can not display the ad because it was not ready (it was not pre-cached or pre-caching failed)
     */
    ErrorNoAds,

    /**
     * Indicates that there is not enough space on the device for loading
     */
    ErrorNoFreeDiskSpace,

    /**
     * Indicates that the connection to the server can not be established
     */
    NoConnectionToServer,

    /**
     * Indicates an internal error
     */
    InternalError
}
