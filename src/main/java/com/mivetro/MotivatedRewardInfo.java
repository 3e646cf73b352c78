/*
 * Immutable value holding one motivated reward, made up of its ID, an integer amount and an app
 * name, all set only through the constructor.
 */
package com.mivetro;

public class MotivatedRewardInfo {
    private String rewardId;
    private int amountOfReward;
    private String appName;

    public MotivatedRewardInfo(String rewardId, int amountOfReward, String appName) {
        this.rewardId = rewardId;
        this.amountOfReward = amountOfReward;
        this.appName = appName;
    }

    public int getAmountOfReward() {
        return amountOfReward;
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getAppName() {
        return appName;
    }
}
