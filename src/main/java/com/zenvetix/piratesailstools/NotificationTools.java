/*
 * Schedules one delayed floating notification from the Unity activity and shows it when the delay
 * ends. The caller's image names, title and text are stored in the default SharedPreferences
 * together with the fire time. On API 23 and up a persisted JobScheduler job for
 * JobSchedulerService is scheduled; on older versions an RTC_WAKEUP alarm sends a broadcast to
 * FloatingNotificationReceiver. The static showNotification reads the stored values back and
 * starts FloatingNotificationService with them as extras. Cancelling uses the same version split,
 * and helpers report or request the overlay permission.
 */
package com.zenvetix.piratesailstools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

public class NotificationTools
{
    /**
     * Tag for every log here; debug output is written at error level.
     */
    public static final String TAG = "FloatingNotification";
    /**
     * Request code of the alarm's broadcast PendingIntent; cancelAlarm rebuilds the PendingIntent
     * with this same code and receiver so AlarmManager can match and cancel it.
     */
    private static final int NOTIFICATION_ID = 12345;
    /**
     * Fixed job id: scheduling again replaces a pending job with this id, and cancelJob removes it
     * by this id.
     */
    private static final int JOB_ID = 1234;

    /**
     * Preference keys written by saveNotificationData and read back by showNotification, so both
     * sides must use the same names.
     */
    public static final String KEY_BUBBLE_IMAGE = "Bubble_image";
    public static final String KEY_NOTIF_IMAGE = "Bubble_notif_image";
    public static final String KEY_TITLE = "Bubble_title";
    public static final String KEY_TEXT = "Bubble_name";
    public static final String KEY_TIME = "Bubble_time";
    /**
     * Reset to false on every schedule; nothing in this class reads it.
     */
    public static final String KEY_TRIGGER = "Bubble_was_showed";

    /**
     * Gates the debug logs of the public methods.
     */
    public boolean isDebug = false;

    public void setDebug(boolean _isDebug)
    {
        isDebug = _isDebug;
        Log.e(TAG, "set Debug = " + isDebug);
    }

    /**
     * startTimeFromNow is in seconds, e.g. 60 gives alarmTime = now + 60000 ms. The content is
     * saved before scheduling, so whatever fires later finds current values. A new schedule
     * replaces the previous one on both paths.
     */
    public void scheduleNotification(long startTimeFromNow, String bubbleImageName, String notifImageName, String title, String text)
    {
        if (isDebug)
            Log.e(TAG, "scheduleNotification");

        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(activity, com.zenvetix.piratesailstools.FloatingNotificationReceiver.class);
        long alarmTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(startTimeFromNow);
        saveNotificationData(bubbleImageName, notifImageName, title, text, alarmTime);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent so the alarm carries a
        // fresh one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // API 23+ goes through JobScheduler; below that an alarm that can wake the device is set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScheduleJob(startTimeFromNow);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void ScheduleJob(long startTimeFromNow) {
        Activity activity = UnityPlayer.currentActivity;
        ComponentName serviceName = new ComponentName(activity, JobSchedulerService.class);
        // Window for 60 s: the job may not run before 60000 ms and is forced by 60000 + 300000 =
        // 360000 ms.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, serviceName)
                .setMinimumLatency(TimeUnit.SECONDS.toMillis(startTimeFromNow))
                .setOverrideDeadline(TimeUnit.SECONDS.toMillis(startTimeFromNow) + TimeUnit.MINUTES.toMillis(5))
                .setRequiresDeviceIdle(false) // Требовать ли спокойствие устройства?
                .setRequiresCharging(false) // Требовать ли зарядку?
                .setPersisted(true)
                .build();
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only success is logged; a failed schedule returns without notice or retry.
        int result = scheduler.schedule(jobInfo);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.d("##########", "Job scheduled successfully!");
        }
    }

    /**
     * Chooses the same path by version as scheduling, so a job is cancelled on API 23+ and an
     * alarm below it. Both paths also stop a running FloatingNotificationService. The saved
     * preferences are left in place.
     */
    public void cancelNotification()
    {
        if (isDebug)
            Log.e(TAG, "cancelNotification");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cancelJob();
        } else {
            cancelAlarm();
        }
    }

    private void cancelAlarm() {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Same request code and receiver as in scheduleNotification, so this PendingIntent matches
        // the one the alarm holds.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, NOTIFICATION_ID, new Intent(activity, com.zenvetix.piratesailstools.FloatingNotificationReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // Also removes a bubble that is already showing, not just the pending trigger.
        activity.stopService(new Intent(activity, FloatingNotificationService.class));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void cancelJob() {
        Activity activity = UnityPlayer.currentActivity;
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
        activity.stopService(new Intent(activity, FloatingNotificationService.class));
    }

    /**
     * True where the overlay permission needs no runtime grant (below API 23).
     */
    public boolean autoPermissions()
    {
        return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
    }

    public boolean hasPermissions()
    {
        Activity activity = UnityPlayer.currentActivity;
        // The short-circuit keeps Settings.canDrawOverlays, added in API 23, from being called on
        // older versions.
        return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity));
    }

    public void askPermission()
    {
        if (isDebug)
            Log.e(TAG, "askPermission");

        Activity activity = UnityPlayer.currentActivity;
        
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system overlay settings for this package and returns at once; no result
            // comes back, so callers re-check hasPermissions after the user returns.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so an
     * immediate read sees the new values.
     */
    private void saveNotificationData(String bubbleImageName, String notifImageName, String title, String text, long alarmTime)
    {
        Activity activity = UnityPlayer.currentActivity;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_BUBBLE_IMAGE, bubbleImageName);
        editor.putString(KEY_NOTIF_IMAGE, notifImageName);
        editor.putString(KEY_TITLE, title);
        editor.putString(KEY_TEXT, text);
        editor.putLong(KEY_TIME, alarmTime);
        editor.putBoolean(KEY_TRIGGER, false);
        editor.apply();
    }

    /**
     * Static and context-based, so it can run without the Unity activity. Missing keys become
     * empty strings. On API 26+ the service is started as a foreground service, which must then
     * call startForeground promptly.
     */
    public static void showNotification(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intent intent = new Intent(context, FloatingNotificationService.class);
        intent.putExtra("bubbleImage", preferences.getString(KEY_BUBBLE_IMAGE, ""));
        intent.putExtra("notifImage", preferences.getString(KEY_NOTIF_IMAGE, ""));
        intent.putExtra("title", preferences.getString(KEY_TITLE, ""));
        intent.putExtra("text", preferences.getString(KEY_TEXT, ""));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Returns false for six manufacturer names, compared in lowercase, and true for every other
     * device.
     */
    public static boolean canStartActivityInBackground() {
        boolean canStart = true;
        switch (android.os.Build.MANUFACTURER.toLowerCase()) {
            case "xiaomi":
            case "oppo":
            case "vivo":
            case "letv":
            case "honor":
            case "oneplus":
                canStart = false;
                break;
            default:
                break;
        }
        return canStart;
    }
}
