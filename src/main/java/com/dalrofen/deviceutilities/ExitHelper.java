/*
 * Keeps at most one delayed task pending on a Handler: StartWaitingForExit cancels any earlier
 * task and posts a new one due 30 seconds later, and CancelWaitingForExit removes it. Both always
 * return true and log any exception.
 */
package com.dalrofen.deviceutilities;

import android.os.Handler;
import android.util.Log;

public class ExitHelper {
	
	public static boolean StartWaitingForExit() {
		try {
			// The Handler binds to the looper of the thread making the first call.
			if (handler == null) handler = new Handler();
			
			if (lastTask != null) {
				handler.removeCallbacks(lastTask);
				lastTask = null;
			}
			
			lastTask = new Runnable(){
			    @Override
			    public void run() {
			    	// nothing is done when the delay expires
			    }
			};
			
			handler.postDelayed(lastTask, 30000);
		}
		catch (Exception e) {
			Log.e(DeviceUtilities.TAG, "StartWaitingForExit error = " + e);
		}
		
		return true;
	}
	
	public static boolean CancelWaitingForExit() {
		try {
			if (handler == null) return true;
			
			if (lastTask == null) return true;
			
			handler.removeCallbacks(lastTask);
			lastTask = null;
		}
		catch (Exception e) {
			Log.e(DeviceUtilities.TAG, "CancelWaitingForExit error = " + e);
		}
		
		return true;
	}
	
	private static Handler handler;
	private static Runnable lastTask;
}
