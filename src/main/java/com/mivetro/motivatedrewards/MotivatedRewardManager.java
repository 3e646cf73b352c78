package com.mivetro.motivatedrewards;

import com.mivetro.AdError;
import com.mivetro.MotivatedRewardInfo;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests the motivated rewards of the user from the server and removes the handed out ones
 */
public class MotivatedRewardManager {

    private InvokeListenerMethods invoker;

    /**
     * @param invoker The listener methods receiving the rewards or the failure
     */
    public MotivatedRewardManager(InvokeListenerMethods invoker) {
        this.invoker = invoker;
    }

    /**
     * Requests the motivated rewards from the server (blocking) and hands them to the listener,
     * or tells the listener why the request failed
     */
    public void requestMotivatedRewards() {
        try {
            JSONObject json = new JSONObject();
            json.put("appId", Configuration.getInstance().getAppID());
            json.put("randomUID", Configuration.getInstance().getRandomUID());
            json.put("appUserId", Configuration.getInstance().getAppUserId());

            // The body becomes {"getMotivatedRewards":{"appId":…,"randomUID":…,"appUserId":…}}.
            json = new JSONObject().put("getMotivatedRewards", json);

            ResponceEntity entity = HTTPRequest.sendRequest(json.toString());
            if (entity == null || entity.code != 200 || entity.data == null) {
                Log.log("[MotivatedRewardManager][requestMotivatedRewards] Error request motivated rewards.");
                invoker.failedRequestMotivatedRewards(AdError.NoConnectionToServer);
                return;
            }

            if (entity.data.has("error")) {
                // The server's number indexes AdError.values(); a number out of range throws and
                // is reported below as InternalError.
                AdError error = AdError.values()[entity.data.getInt("error")];
                invoker.failedRequestMotivatedRewards(error);
                return;
            }

            // A missing rewards array gives an empty reward list, not a failure.
            JSONArray array = entity.data.optJSONArray("rewards");
            int count = (array != null) ? array.length() : 0;
            MotivatedRewardInfo[] rewards = new MotivatedRewardInfo[count];
            for (int i = 0; i < count; i++) {
                JSONObject reward = array.getJSONObject(i);
                // rewardId and amount are required, and one bad entry fails the whole request;
                // appName is null when absent.
                rewards[i] = new MotivatedRewardInfo(reward.getString("rewardId"), reward.getInt("amount"),
                        reward.optString("appName", null));
            }

            invoker.receiveMotivatedRewards(rewards);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "MotivatedRewardManager", "requestMotivatedRewards", e.getMessage());
            Log.log("[MotivatedRewardManager][requestMotivatedRewards] Error! " + e.getMessage());
            invoker.failedRequestMotivatedRewards(AdError.InternalError);
        }
    }

    /**
     * Tells the server that the rewards were handed out
     *
     * @param rewardIds identifiers of the rewards to remove
     */
    public void removeMotivatedRewards(String[] rewardIds) {
        EventSender.getInstance().removeMotivatedRewards(rewardIds);
    }
}
