/*
 * Builds the parameter maps for profiling events from device data and hands each one to the event
 * controller. sendAppOpen sends a full device snapshot, while sendEvent adds a smaller common set
 * of fields to whatever the caller supplies; purchase and sendUpdateSettings both go through
 * sendEvent. Each send takes the next order value from ProfilingOrderId. Each send also records
 * the current game user id in deviceInfo.sendedGameUserId, which sendUpdateSettings compares
 * against to decide whether to send.
 */
package com.mivetro.profiling;

import com.mivetro.profiling.net.ProfilingOrderId;

import play.war.backoffice.CustomParams;

/** @exclude */
public class EventSender {

	private DeviceInfoHelper deviceInfo;
    private EventController eventController;

	public  EventSender(DeviceInfoHelper deviceInfo, EventController eventController){
	
		this.deviceInfo = deviceInfo; 
        this.eventController = eventController;
	
	}
	
	public void sendAppOpen(){
									
		CustomParams customParams = new CustomParams();
		// Record the id that this event carries, so that sendUpdateSettings can later tell whether
		// the user id has changed since the server last saw it.
		deviceInfo.sendedGameUserId = deviceInfo.getGameUserId();
		customParams.putString("bo_AppId", deviceInfo.appId());
		customParams.putString("bo_Name", "AppOpen");
        customParams.putString("bo_GameUserId", deviceInfo.sendedGameUserId);
        customParams.putInteger("bo_PlatformId", deviceInfo.platformId());
        customParams.putString("bo_RandomUID", deviceInfo.randomUID());
        customParams.putString("bo_ClientVersion", deviceInfo.clientVersion());
        customParams.putString("bo_SDKVersion", deviceInfo.SDKVersion());
        customParams.putInteger("bo_Timestamp", deviceInfo.clientTimestamp());
        customParams.putString("bo_DeviceId", deviceInfo.deviceId());
        customParams.putString("bo_DeviceName", deviceInfo.deviceName());
        customParams.putString("bo_OSVersion", deviceInfo.OSVersion());
        customParams.putInteger("bo_DimensionX", deviceInfo.dimensionX());
        customParams.putInteger("bo_DimensionY", deviceInfo.dimensionY());
        customParams.putInteger("bo_RamSize", deviceInfo.ramSize());
        customParams.putString("bo_GpuType", deviceInfo.GPUType());
        customParams.putString("bo_Language", deviceInfo.language());
        customParams.putString("bo_BundleId", deviceInfo.bundleId());
        customParams.putString("bo_Referrer", deviceInfo.sendedReferrer);

        customParams.putString("bo_MACAdress", deviceInfo.MACAddress());
        // Takes the next value from the shared ProfilingOrderId counter, which both send paths in
        // this class advance.
        customParams.putInteger("bo_Order", ProfilingOrderId.nextOrder());        
        customParams.putBoolean("bo_LimitAdTracking", deviceInfo.limitAdTracking());

        // When there is no advertising id the key is left out entirely, rather than sent with a
        // null value.
        if(deviceInfo.advertisingId() != null){
            customParams.putString("bo_AdvertisingId", deviceInfo.advertisingId());
        }

        eventController.sendEvent(customParams);

	}

	public void sendUpdateSettings(){

		CustomParams customParams = new CustomParams();
	
		// The map was just created and is empty, so the event goes out only when the current user
		// id differs from the last one sent. For example, if the last sent id is null and the
		// current one is "42", compare sees "" against "42" and UpdateSetting is sent.
		if(customParams.size() > 0 || compare(deviceInfo.sendedGameUserId, deviceInfo.getGameUserId())){
						
			sendEvent("UpdateSetting", customParams);

		}

	}
	
	public void sendEvent(String event){
		sendEvent(event, null);	
	}
	
	/**
	 * A null event name is dropped silently. The common fields are written after the caller's
	 * entries, so a caller key with the same name, such as bo_Name, is overwritten.
	 */
	public void sendEvent(String event, CustomParams customParams){

		if(event == null){
			return;
		}

		if(customParams == null) {
			customParams = new CustomParams();
		}

		deviceInfo.sendedGameUserId = deviceInfo.getGameUserId();
		customParams.putString("bo_AppId", deviceInfo.appId());
		customParams.putString("bo_Name", event);
        customParams.putInteger("bo_PlatformId", deviceInfo.platformId());
        customParams.putString("bo_RandomUID", deviceInfo.randomUID());
        customParams.putInteger("bo_Timestamp", deviceInfo.clientTimestamp());
        customParams.putInteger("bo_Order", ProfilingOrderId.nextOrder());

        customParams.putString("bo_DeviceId", deviceInfo.deviceId());        
        customParams.putString("bo_MACAdress", deviceInfo.MACAddress());        
        customParams.putString("bo_GameUserId", deviceInfo.sendedGameUserId);
        customParams.putString("bo_ClientVersion", deviceInfo.clientVersion());        
        
        if(deviceInfo.advertisingId() != null){
            customParams.putString("bo_AdvertisingId", deviceInfo.advertisingId());
        }

        eventController.sendEvent(customParams);

	}

	public void purchase(double amount, String currency, String productId, String transactionId) {

		CustomParams customParams = new CustomParams();

		customParams.putDouble("Amount", amount);
		customParams.putString("Currency", currency);
		customParams.putString("ProductId", productId);
		// A null or empty transaction id leaves the key out.
		if (transactionId != null && !transactionId.isEmpty())
			customParams.putString("TransactionId", transactionId);

		sendEvent("Purchase", customParams);

	}

    /**
     * Returns true when the two ids differ. Null is normalized to "", so null and "" count as
     * equal.
     */
    private boolean compare(String from, String to){

        from = from != null ? from : "";

        to = to != null ? to : "";

        return !from.equals(to);

    }

}
