/*
 * Turns media-button broadcasts carrying a volume key into Unity messages: only
 * ACTION_MEDIA_BUTTON intents on key down are handled, and volume down or up sends
 * EVENT_VOLUME_BUTTON_DOWN or EVENT_VOLUME_BUTTON_UP to the ReceiveMessage method of the Unity
 * object named DeviceUtilities.
 */
package com.dalrofen.deviceutilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

public class VolumeButtonReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		 if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
	            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	            // Filtering to key down gives one message per press, since each press also
	            // produces an up event.
	            if (event.getAction() != KeyEvent.ACTION_DOWN) return;
	            if (KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode())
	            {
	            	UnityPlayer.UnitySendMessage("DeviceUtilities", "ReceiveMessage", Constants.EVENT_VOLUME_BUTTON_DOWN);
	            	Log.e(DeviceUtilities.TAG, "[VolumeButtonReceiver][onReceive] VOLUME_BUTTON_DOWN");
	            }
	            if (KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode())
	            {
	            	UnityPlayer.UnitySendMessage("DeviceUtilities", "ReceiveMessage", Constants.EVENT_VOLUME_BUTTON_UP);
	            	Log.e(DeviceUtilities.TAG, "[VolumeButtonReceiver][onReceive] VOLUME_BUTTON_UP");
	            }
		 }
	}
	
}
