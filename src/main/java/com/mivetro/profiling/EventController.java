/*
 * Queues profiling events in a file and sends them one line at a time. sendEvent appends the
 * event's line, then calls trySendEvent. trySendEvent posts the first saved line on an executor
 * shared by every controller. On a 200 response the line is removed and the next one is tried; any
 * other code schedules a delayed retry, with the delay doubling from 1000 to at most 100000 ms.
 * The hasThread flag keeps one send in flight per controller. initialize must come first; without
 * it, saver is null, and sendEvent catches and prints the NullPointerException.
 */
package com.mivetro.profiling;

import android.content.Context;

import com.mivetro.profiling.net.HTTPRequest;
import com.mivetro.profiling.net.ResponseListener;
import com.mivetro.profiling.utilities.FileSaverProfiling;
import com.mivetro.profiling.utilities.LogProfiling;

import play.war.backoffice.CustomParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** @exclude */
public class EventController {

    /**
     * Milliseconds. Retries wait 1000, 2000, 4000 and so on up to 64000, after which the doubling
     * is capped at 100000.
     */
    private static final int DELAY_RESEND_EVENT = 1000;
    private static final int MAX_DELAY_RESEND_EVENT = 100000;

    // one thread for every controller, so that a repeated initialize does not send the same saved line twice
    private static final ExecutorService service = Executors.newSingleThreadExecutor();
    private FileSaverProfiling saver;
    /**
     * Read and written both on the executor thread and on whichever thread runs the response
     * callback.
     */
    private volatile int delaySendOffline = DELAY_RESEND_EVENT;
    private volatile boolean hasThread;

    public void initialize(Context context) {
        saver = new FileSaverProfiling(context);
    }

    public void sendEvent(CustomParams customParams) {
        if (customParams != null) {
            try {
                saver.save(customParams.toEventLine());
                trySendEvent();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private synchronized void trySendEvent() {
        // Nothing to do while a send is in flight, before initialize, or when the file is empty.
        if (hasThread || saver == null || !saver.hasSavedEvents()) {
            return;
        }

        // Set under the lock before submitting, so concurrent callers cannot queue a second send.
        hasThread = true;
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String event = saver.getFirstEvent();
                    if (event == null) {
                        LogProfiling.log("[EventController][trySendEvent] getFirstEvent equals null");
                        hasThread = false;
                        return;
                    }
                    HTTPRequest.sendPost(event, new ResponseListener() {
                        @Override
                        public void response(String response, int responseCode) {
                            // Cleared before retrying or moving on, so the next trySendEvent is
                            // not turned away.
                            hasThread = false;
                            if (responseCode != 200) {
                                sleepResendThread();
                            } else {
                                delaySendOffline = DELAY_RESEND_EVENT;
                                // The line is removed only after a 200, so a failed send keeps it
                                // for the retry.
                                saver.removeFirstLine();
                                trySendEvent();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // No retry is scheduled here; the line waits until a later sendEvent calls
                    // trySendEvent again.
                    hasThread = false;
                }
            }
        });
    }

    private void sleepResendThread() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    LogProfiling.log("[EventController][sleepResendThread] delay send = " + delaySendOffline);
                    // The sleep holds the single shared thread, so sends of every controller wait
                    // behind it.
                    Thread.sleep(delaySendOffline);
                    delaySendOffline *= 2;
                    if (delaySendOffline > MAX_DELAY_RESEND_EVENT) {
                        delaySendOffline = MAX_DELAY_RESEND_EVENT;
                    }
                    trySendEvent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
