/*
 * Queues analytics events on disk and uploads them to the server one at a time, oldest first.
 * sendEvent appends the event through FileSaver and then calls trySendEvent, which, once
 * serverConnected has been called, submits an upload task to a one-thread executor. A successful
 * upload removes the stored line and chains into the next upload, while a failure queues a backoff
 * task on the same executor before retrying. hasThread is set while an upload task is queued or
 * running, and trySendEvent submits nothing while it is set. initialize must run first, because
 * saver and service are created there.
 */
package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.utilities.Log;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventController {
    
    /**
     * Starting backoff in milliseconds, restored after every successful upload.
     */
    private static final int DELAY_RESEND_EVENT = 1000;
    /**
     * Backoff ceiling in milliseconds: doubling from 1000 gives sleeps of 1000, 2000, 4000 and so
     * on up to 64000, then 100000 for every later failure.
     */
    private static final int MAX_DELAY_RESEND_EVENT = 100000;
    
    private ExecutorService service;
    private FileSaver saver;
    private volatile int delaySendOffline = DELAY_RESEND_EVENT;
    private volatile boolean hasThread;
    /**
     * Only ever set to true in this class, so events only pile up on disk until serverConnected is
     * first called.
     */
    private boolean isServerConnected;
    
    public void initialize(Context context) {
        saver = new FileSaver(context);
        service = Executors.newSingleThreadExecutor();
    }
    
    public void sendEvent(String event) {
        // A null event is dropped. Before initialize, saver is null, so the save throws and the
        // event is lost with only a printed stack trace.
        if (event != null) {
            try {
                saver.save(event);
                trySendEvent();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void serverConnected() {
        isServerConnected = true;
        trySendEvent();
    }
    
    /**
     * Synchronized so that the check and the set of hasThread happen together when callers and the
     * executor thread reach this at the same time.
     */
    private synchronized void trySendEvent() {
        if (hasThread || !isServerConnected || saver == null || !saver.hasSavedEvents()) {
            return;
        }
        
        hasThread = true;
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String event = saver.getFirstEvent();
                    if (event == null) {
                        Log.log("[EventController][trySendEvent] getFirstEvent equals null");
                        hasThread = false;
                        return;
                    }
                    ResponceEntity responce = HTTPRequest.sendRequest(event);
                    // Cleared before the result is handled so that the recursive trySendEvent
                    // below is not blocked by its own flag.
                    hasThread = false;
                    if (responce == null || responce.code != 200) {
                        sleepResendThread();
                    } else {
                        delaySendOffline = DELAY_RESEND_EVENT;
                        // The event is removed only after a 200 response, so a failed upload
                        // leaves it in place to be sent again.
                        saver.removeFirstLine();
                        trySendEvent();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    hasThread = false;
                }
            }
        });
    }
    
    /**
     * Runs on the same single-thread executor, so the sleep also holds back any upload queued
     * behind it. The retry afterwards goes through trySendEvent's usual checks.
     */
    private void sleepResendThread() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.log("[sleepResendThread] delay send = " + delaySendOffline);
                    Thread.sleep(delaySendOffline);
                    delaySendOffline *= 2;
                    if (delaySendOffline > MAX_DELAY_RESEND_EVENT) {
                        delaySendOffline = MAX_DELAY_RESEND_EVENT;
                    }
                    trySendEvent();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
}
