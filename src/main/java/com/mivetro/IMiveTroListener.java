package com.mivetro;

/**
 * Interface receiving events from miveTro, to handle actions to respond to these
 */
public interface IMiveTroListener {

    // video methods --------------------------------------------------------------------------
    /**
     * Ad will be displayed
     * @param placementId Placement ID which caused this method
     */
    void videoWindowWillDisplay(String placementId);

    /**
     * Ad displayed
     * @param placementId Placement ID which caused this method
     */
    void videoWindowDidDisplay(String placementId);

    /**
     * Method called when cached ad by placement ID
     * @param placementId Placement ID which caused this method
     * @see com.mivetro.MiveTro#cacheVideo(String)
     */
    void videoDidCache(String placementId);

    /**
     * Method called if it failed to load an ad
     * @param placementId Placement ID which caused this method
     * @param error        the reason for the failure
     */
    void videoDidFailToLoad(String placementId, AdError error);

    /**
     * Ad will close
     * @param placementId Placement ID which caused this method
     */
    void videoWindowWillClose(String placementId);

    /**
     * Ad closed
     * @param placementId Placement ID which caused this method
     */
    void videoWindowDidClose(String placementId);

    /**
     * Ad closed manually
     * @param placementId Placement ID which caused this method
     */
    void videoDidDismiss(String placementId);

    /**
     * Video reward received
     * @param placementId Placement ID which caused this method
     */
    void videoReceiveReward(String placementId);

    /**
     * Video ad clicked
     * @param placementId Placement ID which caused this method
     */
    void videoPostViewDidClick(String placementId);

    // motivated rewards methods -------------------------------------------------------------
    /**
     * Called when the request of motivated rewards from the server fails
     * @param adError reason for failed query
     * @see com.mivetro.MiveTro#requestMotivatedRewards()
     */
    void failedRequestMotivatedRewards(AdError adError);

    /**
     * Called when motivated rewards are received
     * @param rewards rewards received
     * @see com.mivetro.MiveTro#requestMotivatedRewards()
     */
    boolean receiveMotivatedRewards(MotivatedRewardInfo[] rewards);
}
