/*
 * Broadcast receiver that logs each broadcast it gets and hands its context to
 * NotificationTools.showNotification; the intent's contents are not read.
 */
package com.zenvetix.piratesailstools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FloatingNotificationReceiver extends BroadcastReceiver {
    public FloatingNotificationReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("###################", " ### FloatingNotificationReceiver");
        NotificationTools.showNotification(context);
    }
}
