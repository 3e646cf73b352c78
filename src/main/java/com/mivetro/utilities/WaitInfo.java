package com.mivetro.utilities;

import com.mivetro.constants.AdType;

/**
 * WaitInfo class is used when the creation of dialog or when other request
 * are queued in order to process when the class is ready
 */
public class WaitInfo {

    /**
     * Placement id for display or cache video
     */
    public String placementId;

    /**
     * True if we need to show, false if we need to cache
     */
    public boolean show;

    /**
     * The type of interstitial we need to prepare
     */
    public AdType adType;

    /**
     * Default Constructor
     */
    public WaitInfo()
    {

    }

    /**
     * The full constructor for the instance
     *
     * @param adType The type of ad we want to process at queue time
     * @param placementId The placement to process
     * @param show True if we show the interstitial, false we just cache
     */
    public WaitInfo(AdType adType, String placementId, boolean show) {
        // Fields are public and set as given. The no-argument constructor leaves placementId and
        // adType null and show false, which marks a cache request.
        this.placementId = placementId;
        this.show = show;
        this.adType = adType;
    }
}
