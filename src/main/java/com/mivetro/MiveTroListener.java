/*
 * Empty implementations of every IMiveTroListener callback, so that a subclass overrides only the
 * events it needs.
 */
package com.mivetro;

public abstract class MiveTroListener implements IMiveTroListener {
    @Override
    public void videoWindowWillDisplay(String placementId) {}

    @Override
    public void videoWindowDidDisplay(String placementId) {}

    @Override
    public void videoDidCache(String placementId) {}

    @Override
    public void videoDidFailToLoad(String placementId, AdError adError) {}

    @Override
    public void videoWindowWillClose(String placementId) {}

    @Override
    public void videoWindowDidClose(String placementId) {}

    @Override
    public void videoDidDismiss(String placementId) {}

    @Override
    public void videoPostViewDidClick(String placementId) {}

    @Override
    public void videoReceiveReward(String placementId) {}

    // motivated reward methods -------------------------------------------------------------
    @Override
    public void failedRequestMotivatedRewards(AdError adError) {}

    /**
     * By default the rewards are not accepted: this returns false unless a subclass overrides it.
     */
    @Override
    public boolean receiveMotivatedRewards(MotivatedRewardInfo[] rewards) { return false; }
}
