/*
 * Static entry points called from Unity that forward to AdvertiseId, ExitHelper, InputText and
 * ReferrerReceiver and return their results or shared state. SendMessage delivers event names to
 * the ReceiveMessage method of the Unity object named DeviceUtilities, which the keyboard dialog
 * uses to report changes.
 */
package com.dalrofen.deviceutilities;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.sybefen.deviceutilities.ReferrerReceiver;
import com.unity3d.player.UnityPlayer;

public class DeviceUtilities {
	
	protected static String TAG = "com.dalrofen.deviceutilities";
	
	public static void SendMessage(String message)
	{
		UnityPlayer.UnitySendMessage("DeviceUtilities", "ReceiveMessage", message);
	}
	
	public static String DeviceId()
	{
		try {
		    // The ID is the ANDROID_ID setting followed directly by Build.SERIAL, with no
		    // separator.
		    return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
		}
		catch (Exception e) {
			Log.e(TAG, "Error get Device ID = " + e);
		    // Any failure, such as no current Unity activity, yields null instead of an exception
		    // reaching the caller.
		    return null;
		}	
	}
	
	public static boolean StartWaitingForExit()
	{
		return ExitHelper.StartWaitingForExit();
	}
	
	public static boolean CancelWaitingForExit()
	{
		return ExitHelper.CancelWaitingForExit();
	}
	
	public static boolean RequestAdvertiseId()
	{
		return AdvertiseId.RequestAdvertiseId();
	}
	
	public static boolean isLimitAdTracking() {
		return AdvertiseId.isLimitAdTracking();
	}
	
	public static String getGoggleAdvertiseId() {
		return AdvertiseId.getGaid();
	}
	
	public static String getReferrer() {
		return ReferrerReceiver.getReferrer();
	}
	
	public static String getError() {
		return AdvertiseId.getError();
	}

	/**
	 * These three read fields that the keyboard dialog updates on the UI thread before sending its
	 * events.
	 */
	public static String KeyboardCurrentText() {
		return InputText.currentText;
	}

	public static boolean IsShowingKeyboard() {
		return InputText.isShowing;
	}

	public static boolean WasCanceled() {
		return InputText.wasCanceled;
	}

	public static int GetHeightKeyboard() {
		return InputText.getHeightKeyboard();
	}

	public static void OpenKeyboard(String text, int type, boolean isAutocorrection, boolean isAllowLineFeed,
			boolean isPassword, boolean unused, String placeholder, int offset) {
		InputText.openKeyboard(text, type, isAutocorrection, isAllowLineFeed, isPassword, placeholder, offset);
	}

	public static void HideKeyboard(boolean isError) {
		try {
			// Exceptions raised while scheduling the hide, such as a missing current activity, are
			// printed and swallowed.
			InputText.hideKeyboard(isError);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
