/*
 * Looks up the device's advertising ID and limit-ad-tracking flag from Google Play services on a
 * background thread, keeps the outcome in static fields, and notifies Unity when done. A caller
 * starts the lookup with RequestAdvertiseId, waits for the EVENT_ADVERTISE_ID message, then reads
 * getGaid, isLimitAdTracking and getError.
 */
package com.dalrofen.deviceutilities;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class AdvertiseId {
	
	protected static String TAG = "com.dalrofen.deviceutilities";
		
	public static boolean RequestAdvertiseId()
	{
		// The lookup runs off the calling thread because getAdvertisingIdInfo blocks and throws
		// IllegalStateException when called on the main thread.
		Thread thread = new Thread(new Runnable(){
		    @Override
		    public void run() {
		    	try
		    	{
		            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
		            isLAT = adInfo.isLimitAdTrackingEnabled();
		            gaid = adInfo.getId();
		            // A successful lookup clears any error left by an earlier request; a failed
		            // one sets only error, leaving gaid and isLAT at their previous values.
		            error = null;
		    	}
		    	catch (IOException e) {
		    		error = "signaling connection to Google Play Services failed = " + e;
		    		Log.e(TAG, error);
		        } 
		    	catch (IllegalStateException e) {
		    		error = "indicating this method was called on the main thread = " + e;
		    		Log.e(TAG, error);
		        } 
		    	catch (GooglePlayServicesNotAvailableException e) {
		    		error = "indicating that Google Play is not installed on this device = " + e;
		    		Log.e(TAG, error);
		        } 
		    	catch (GooglePlayServicesRepairableException e) {
		    		error = "indicating that there was a recoverable error connecting to Google Play Services = " + e;
		    		Log.e(TAG, error);
		        }
		    	catch (Exception e) {
		    		error = "AdvertiseId = " + e;
		    		Log.e(TAG, error);
		        }
		    	// Sent after either outcome, so the event signals completion rather than success;
		    	// getError tells the two apart.
		    	UnityPlayer.UnitySendMessage("DeviceUtilities", "ReceiveMessage", Constants.EVENT_ADVERTISE_ID);		    	
		    }
		});
		
		thread.start();
		
		return true;
	}
	
	public static String getGaid() {
		return gaid;
	}
	
	public static String getError() {
		return error;
	}
	
	public static boolean isLimitAdTracking() {
		return isLAT;
	}
	
	private static String gaid;
	private static String error;
	private static boolean isLAT;
}
