/*
 * Builds analytics events as JSON and hands them to an EventController for storage and upload.
 * Each public send method captures its arguments and submits a task to its own single-thread
 * executor, so JSON building and file writes happen off the caller's thread and in the order the
 * calls were made. Every payload carries appId, randomUID and appUserId from Configuration. Each
 * payload is wrapped in an outer object whose only key names the event type. initialize must be
 * called with a Context before events are sent, and serverConnected lets the controller start
 * uploading.
 */
package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.constants.AdType;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.JsonEscape;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventSender {
    private static EventSender instance;
    
    private ExecutorService service;
    private EventController controller;
    
    /**
     * Lazily creates one shared instance on the first call. The constructor is also public, and
     * each instance builds its own controller and executor.
     */
    public static EventSender getInstance() {
        if (instance == null) {
            instance = new EventSender();
        }
        
        return instance;
    }
    
    public EventSender() {
        super();
        
        controller = new EventController();
        // This executor only builds payloads and stores them. Uploads run on the controller's own
        // executor, so a slow upload does not hold up event capture.
        service = Executors.newSingleThreadExecutor();
    }
    
    public void initialize(Context context) {
        controller.initialize(context);
    }
    
    /**
     * amount goes in as a JSON number. currency and signature are URL-encoded, and receipt is
     * passed through JsonEscape.escape before being encoded. A null currency or signature makes
     * URLEncoder throw, and the event is dropped with a printed stack trace.
     */
    public void sendEventPurchase(final double amount, final String currency, final String receipt, final String signature) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    json.put("amount", amount);
                    json.put("currency", URLEncoder.encode(currency));
                    json.put("receipt", URLEncoder.encode(JsonEscape.escape(receipt)));
                    json.put("signature", URLEncoder.encode(signature));
                    JSONObject jsonFinal = new JSONObject();
                    jsonFinal.put("eventPurchase", json);
                    EventSender.this.controller.sendEvent(jsonFinal.toString());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Records the start of an ad view. channelId is sent under the key adId.
     */
    public void sendStartWatchingAd(final String placementId, final String channelId, final AdType adType) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    json.put("placementId", placementId);
                    json.put("adId", channelId);
                    // Sent as the enum's ordinal, so reordering or inserting AdType constants
                    // changes the number the server receives. A null adType throws here, and the
                    // event is dropped.
                    json.put("adType", adType.ordinal());
                    JSONObject jsonFinal = new JSONObject();
                    jsonFinal.put("startWatchingAd", json);
                    EventSender.this.controller.sendEvent(jsonFinal.toString());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Carries the same fields as sendStartWatchingAd but is wrapped under watchedAd.
     */
    public void sendWatchedAd(final String placementId, final String channelId, final AdType adType) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    json.put("placementId", placementId);
                    json.put("adId", channelId);
                    json.put("adType", adType.ordinal());
                    JSONObject jsonFinal = new JSONObject();
                    jsonFinal.put("watchedAd", json);
                    EventSender.this.controller.sendEvent(jsonFinal.toString());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Reports reward IDs to remove. A null or empty array sends nothing, and null or empty entries
     * are skipped, so {"a", null, ""} sends ["a"]. If every entry is skipped, an event with an
     * empty rewardIds array is still sent.
     */
    public void removeMotivatedRewards(final String[] rewardIds) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The array is read only when the task runs, so any changes the caller makes
                    // to it before then are what gets sent.
                    if (rewardIds == null || rewardIds.length == 0) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < rewardIds.length; ++i) {
                        String rewardId = rewardIds[i];
                        if (rewardId != null) {
                            if (!rewardId.isEmpty()) {
                                array.put(rewardId);
                            }
                        }
                    }
                    json.put("rewardIds", array);
                    JSONObject jsonFinal = new JSONObject();
                    jsonFinal.put("removeMotivatedRewards", json);
                    EventSender.this.controller.sendEvent(jsonFinal.toString());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Forwards to the controller. Uploads of stored events begin only after this call.
     */
    public void serverConnected() {
        controller.serverConnected();
    }
}
