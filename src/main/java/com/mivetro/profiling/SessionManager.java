/*
 * Measures how long the app runs in the foreground and reports each finished run as a
 * SessionFinished event through Profiling. A self-rescheduling task polls every delay seconds and
 * records the last running time in preferences. When the app has stopped running for more than 30
 * timer units, validate sends the stored session and lets polling wind down. Lifecycle callbacks,
 * when they can be registered, drive resume and pause; otherwise screen, lock and
 * foreground-process checks decide whether the app is running. A session still stored from an
 * earlier run is sent during initialization.
 */
package com.mivetro.profiling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.mivetro.profiling.utilities.LogProfiling;
import com.mivetro.profiling.utilities.Timer;

import play.war.backoffice.CustomParams;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** @exclude */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

	/**
	 * The context must be an Activity for lifecycle callbacks to register. Otherwise the cast
	 * fails silently and the running state comes from OS checks.
	 */
	public void appOpen(Context context, String packageName){		
        this.context = context;
        this.packageName = packageName;
		initialize();
	}

	@SuppressLint("CommitPrefEdits")
	private void initialize(){
		
		try {
            
			isRunning = true;

            try {
                ((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
            } catch(Exception e) {}

            timer = new Timer();
			timer.start();

			scheduler = Executors.newSingleThreadScheduledExecutor();
			
			sharedPref = context.getSharedPreferences("startTimesProfiling", Context.MODE_PRIVATE);
			editor = sharedPref.edit();

			// Sends any session still persisted from an earlier run before the start keys are
			// overwritten. Reversing the order would lose that session.
			sendEvent();			        	                       
           
            lastRunningTime = time();
            timeStart = lastRunningTime;
           
			editor.putLong("startTime", timeStart);
			editor.putLong("startSystemTime", systemTime());
            // Setting this stops validate from replacing the start time on its first running tick.
            saveStartTime = true;

            editor.putLong("lastRunningTime", lastRunningTime);		
            editor.commit();

            // Reschedules itself every delay seconds while holding the instance lock. It stops
            // once validate or stop has set scheduler to null.
            runnable = new Runnable() {
            	@Override
            	public void run() {
                    synchronized (SessionManager.this) {
            		validate(isRunning()); 			
                    if(scheduler != null) {
                        scheduler.schedule(runnable, delay, TimeUnit.SECONDS);
                    }
                    }
            	}
            };

            // The first check runs after 200 ms.
            scheduler.schedule(runnable, 200, TimeUnit.MILLISECONDS);

            initialized = true;

		} catch (Exception e) {
            LogProfiling.log("[SessionManager][initialize] Error in initialization");
		}
		
	}

    public void stop(){

        try {

            if(context instanceof Activity){
                ((Activity)context).getApplication().unregisterActivityLifecycleCallbacks(this);
            }
            
            if (scheduler != null) {
                scheduler.shutdown();
            }

            if (timer != null) {
                timer.destroy();
                timer = null;
            }
            
            scheduler = null;
            runnable = null;

        } catch (Exception e) {
            LogProfiling.log("[SessionManager][stop] Error in stop");
        }

    }

    /**
     * Uses the same lock as the polling task, so rebuilding the scheduler cannot interleave with
     * validate tearing it down. Before initialization, only the flag is recorded.
     */
    private synchronized void resume(){

        try {

            isReceivedStatusFromApp = true;
            if(!initialized){
                return;
            }
            isRunning = true;

            if(scheduler == null) {        
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(runnable, 1000, TimeUnit.MILLISECONDS);
            }

            if(timer == null) {
                timer = new Timer();
                timer.start();
            }

        } catch (Exception e) {
            LogProfiling.log("[SessionManager][stop] Error in resume");
        }

    }

    private void pause(){
        // From now on isRuningFromOS trusts these callbacks instead of probing the OS.
        isReceivedStatusFromApp = true;
        isRunning = false;
    }

	private ActivityManager activityManager;
	private PowerManager powerManager;
	private KeyguardManager keyguardManager; 

    @SuppressWarnings("deprecation")
	private boolean isScreenOn() {
        return getPowerManager().isScreenOn();
    }

    private ActivityManager getActivityManager(){
        if(activityManager == null) {
            activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    private PowerManager getPowerManager(){
        if(powerManager == null) {
            powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager;
    }

    private KeyguardManager getKeyguardManager(){
        if(keyguardManager == null) {
            keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return keyguardManager;
    }

    @SuppressWarnings("deprecation")
	private boolean isLocked(){
        // API 16 and above use isKeyguardLocked; older versions fall back to the deprecated
        // restricted-input check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            return getKeyguardManager().isKeyguardLocked();
        } else {
            return getKeyguardManager().inKeyguardRestrictedInputMode();
        }                
    }

    private void validate(boolean isRunning){
    	
        try {       
            // Ends a session after a gap. Example: lastRunningTime 100 and time() 135 gives 100 <
            // 105, so the stored session is sent.
            if(wasRunning && lastRunningTime < time() -30){            
                wasRunning = false;
                sendEvent();
            }

            if(isRunning) {

                delay = 2;

                // After sendEvent has cleared the stored start, the next running tick records a
                // fresh start.
                if (!saveStartTime){
                    editor.putLong("startTime", time());
                    editor.putLong("startSystemTime", systemTime());
                    saveStartTime = true;
                }

                wasRunning = true;
                lastRunningTime = time();                
                editor.putLong("lastRunningTime", lastRunningTime);
                editor.commit();

            } else {

                // Idle for more than 30 units: stop polling and timing, and resume rebuilds both.
                if (lastRunningTime < time() -30) {                                 
                    scheduler.shutdown();
                    scheduler = null;
                    timer.destroy();
                    timer = null;
                }
            }

        } catch (Exception e) {
            LogProfiling.log("[SessionManager][validate] Error when validate");
        }
    
    }

    private void sendEvent(){

        try {

            long startTime = sharedPref.getLong("startTime", -1);
            long startSystemTime = sharedPref.getLong("startSystemTime", -1);
            long lastRunningTime = sharedPref.getLong("lastRunningTime", -1);
            // A value of -1 means no session is stored.
            if(startTime < 0 || lastRunningTime < 0){
                return;
            }

            // Zero-length sessions are not sent, and the keys are left unchanged.
            if(startTime >= lastRunningTime){
                return;
            }

            CustomParams customParams = new CustomParams();
            customParams.putLong("Start", startSystemTime);
            // Example: startTime 40 and lastRunningTime 100 give a Duration of 60 timer units.
            // Start is wall-clock seconds.
            customParams.putLong("Duration", lastRunningTime - startTime);            
            Profiling.sendEvent("SessionFinished", customParams);

            editor.putLong("startTime", -1);
            editor.putLong("startSystemTime", -1);
            editor.putLong("lastRunningTime", -1);            
            saveStartTime = false;

            editor.commit();

        } catch (Exception e) {
            LogProfiling.log("[SessionManager][sendEvent] Error when send event");
        }
    }

    private boolean isRunning(){

        return isRunning && isRuningFromOS();
    
    }

    private boolean isRuningFromOS(){

        // Once any lifecycle callback has arrived, the flag it set is used.
        if(isReceivedStatusFromApp) {
            return isRunning;
        }
            
        try {

            if(context == null){
                return false;
            }

            if(!isScreenOn()){
                return false;
            }

            if(isLocked()){
                return false;
            }
        
            List<RunningAppProcessInfo> apps = getActivityManager().getRunningAppProcesses();
            if(apps != null) {
                for(RunningAppProcessInfo info : apps){
                    // Running means the screen is on, the device is unlocked, and a foreground
                    // process has this package name.
                    if(info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(packageName)){
                        return true;
                    }
                }
            }

            return false;

        } catch (Exception e) {
            LogProfiling.log("[SessionManager][isRunning] Error when check isRunning");
            return isRunning;
        }
    }

    /**
     * Returns 0 when the timer has been torn down.
     */
    private long time(){
        if(timer == null){
            LogProfiling.log("[SessionManager][time] Timer equals null");
            return 0;
        }
    	return timer.getTime();
    }

    private long systemTime(){
        return System.currentTimeMillis() / 1000;
    }

	private Timer timer;    
    private ScheduledExecutorService scheduler;
    private Runnable runnable = null;
    private Context context;
    
    /**
     * Seconds between polls.
     */
    private int delay = 2;
    private long lastRunningTime, timeStart;
    private boolean isRunning, wasRunning, initialized, saveStartTime, isReceivedStatusFromApp;
	private String packageName; 

    SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        resume();
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        pause();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
