/*
 * Static entry point that owns a single Profiling instance and forwards every call to it as a task
 * on one single-thread executor. Because tasks run in submission order, initialization, then
 * AppOpen, then any later events run one after another. Nothing happens while sendProfilingEnabled
 * is false, and the event and user-id methods only log a warning until appOpen has created the
 * instance. Calling appOpen again stops the previous session and executor and builds a fresh
 * instance.
 */
package com.mivetro.profiling;

import android.content.Context;

import com.mivetro.profiling.net.ProfilingOrderId;
import com.mivetro.profiling.utilities.LogProfiling;

import play.war.backoffice.CustomParams;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** @exclude */
public final class Profiling {

    /**
     * Off by default. Every public entry point returns early while it is false, so
     * setSendProfilingEnabled(true) must be called before appOpen.
     */
    private static boolean sendProfilingEnabled = false;	
    private static Profiling instance;

    private EventController eventController;
    private DeviceInfoHelper deviceInfoHelper;
    private EventSender eventSender;
    private SessionManager sessionManager;
    private Context context;

    private ExecutorService service;
    
    public static void appOpen(Context context){

        if(context == null){
            return;
        }

        if (!sendProfilingEnabled) {
        	return;
        }

        // Stops the old session's lifecycle callbacks and polling first. shutdown still lets tasks
        // already queued on the old executor finish, but it accepts no new ones.
        if(instance != null){
            instance.sessionManager.stop();
            instance.service.shutdown();
        }

        instance = new Profiling(context, "adsmobile-profiling");
        instance.internalAppOpen();
    }

    public static void setGameUserId(final String userId){

        if (!sendProfilingEnabled) {
        	return;
        }

        if(instance == null){
            LogProfiling.warning("[Profiling][setGameUserId] Error: you need to call the method \"appOpen\"");
            return;
        }
        
        // The task reads the static instance when it runs, so it acts on whichever instance is
        // current at that moment. The update is sent only when the helper reports that the id was
        // set.
        instance.service.submit(new Runnable() {        	
            @Override
            public void run() {
                if(instance.deviceInfoHelper.setGameUserId(userId)){
                    instance.sendUpdateSettings();
                }
            }
        });
    
    } 

    public static void sendEvent(String eventName){
        sendEvent(eventName, null);
    }

    public static void sendEvent(final String eventName, final CustomParams customParams){

        if (!sendProfilingEnabled) {
        	return;
        }

        if(instance == null){
            LogProfiling.warning("[Profiling][sendEvent] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }
        
        // Runs behind the initialization and AppOpen tasks on the same single thread, so events
        // keep the order in which they were submitted.
        instance.service.submit(new Runnable() {        	
            @Override
            public void run() {
                instance.eventSender.sendEvent(eventName, customParams);            
            }
        });

    }

    public static boolean isSendProfilingEnabled() {
    	return sendProfilingEnabled;
    }

    public static void setSendProfilingEnabled(boolean value) {
    	Profiling.sendProfilingEnabled = value;
    }

    /**
     * Wraps three strings into params and then takes the same path as the two-argument overload.
     */
    public static void sendEvent(String eventName, String className, String methodName, String message){

        if (!sendProfilingEnabled) {
        	return;
        }

        CustomParams customParams = new CustomParams();
        customParams.putString("ClassName", className);
        customParams.putString("MethodName", methodName);
        customParams.putString("Message", message);

        sendEvent(eventName, customParams);

    }

    // =====================================================
    
    /** @exclude */
    private Profiling(Context context, String appToken){

        this.context = context;
        // One worker thread serializes all profiling work, so no two tasks ever run at the same
        // time.
        this.service = Executors.newSingleThreadExecutor();
        this.eventController = new EventController();
        this.deviceInfoHelper = new DeviceInfoHelper(context, appToken, null);
        this.eventSender = new EventSender(deviceInfoHelper, eventController);
        this.sessionManager = new SessionManager();

    }

    private void internalAppOpen(){
    
    	service.submit(new Runnable() {
			@Override
			public void run() {

				// The session manager starts after deviceInfoHelper.initialize(), so it gets its
				// package name from the helper once the helper has been initialized.
				eventController.initialize(context);
				
				ProfilingOrderId.initialize(context);

	            deviceInfoHelper.initialize();

	            sessionManager.appOpen(context, deviceInfoHelper.clientPackageName());
			}    		    		
    	});

    	// This is submitted after the initialization task, so AppOpen is built only once that task
    	// has run.
    	sendInitialize();
    
    }
   
    /** @exclude */
    public static DeviceInfoHelper getDeviceInfo(){
        // Requires appOpen to have created the instance first.
        return instance.deviceInfoHelper;
    }

    /** @exclude */
    public static void sendInvokeDelegate(final String methodName){        
    }

    private void sendInitialize(){
    
    	service.submit(new Runnable() {			
			@Override
			public void run() {
                eventSender.sendAppOpen();
			}
		});
        
    }

    private void sendUpdateSettings(){

        if(!sendProfilingEnabled){
            return;
        }

        try {

            // A one-shot timer waits 2000 ms. The task then cancels its own timer so the timer's
            // thread ends, and passes the send to the executor so it is ordered with the other
            // events.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {           
                @Override
                public void run(){
                    timer.cancel();
        	    	service.submit(new Runnable() {
            			@Override
            			public void run() {
            				eventSender.sendUpdateSettings();
            			}
                	});
                }           
            }, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
