/*
 * Stores each event as a line in a file and sends the lines to the server one at a time, oldest
 * first, on a single background thread. initialize must run before sendEvent. The hasThread flag
 * marks a send in flight. A 200 response removes the sent line and starts the next send; any other
 * code schedules a retry after a delay that doubles up to a cap.
 */
package play.war.backoffice;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.net.ResponseListener;
import play.war.backoffice.utilities.FileSaver;
import play.war.backoffice.utilities.Log;

/**
 * Контейнер событий: сохраняет события в файл и отправляет их на сервер по одному, начиная с самого старого
 */
public class EventController {

    private ExecutorService service;
    private FileSaver saver;
    /**
     * The executor and response threads both read and write this field, hence volatile. It is
     * reset to the base delay after each success.
     */
    private volatile int delaySendOffline = Constants.DELAY_RESEND_EVENT;
    private volatile boolean hasThread;

    public void initialize(Context context) {
        saver = new FileSaver(context);
        // There is only one worker thread, so the retry sleep also holds back any send queued
        // behind it.
        service = Executors.newSingleThreadExecutor();
    }

    public void sendEvent(CustomParams customParams) {
        if (customParams != null) {
            try {
                // Saving first keeps the event in the file even if sending fails.
                saver.save(customParams.toEventLine());
                trySendEvent();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private synchronized void trySendEvent() {
        // Because the method is synchronized, this check and the set below form one step, so two
        // callers cannot both start a send.
        if (hasThread || saver == null || !saver.hasSavedEvents()) {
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
                    HTTPRequest.sendPost(event, new ResponseListener() {
                        @Override
                        public void response(String content, int responseCode) {
                            hasThread = false;
                            if (responseCode != 200) {
                                // The line stays in the file and is sent again after the delay.
                                sleepResendThread();
                            } else {
                                delaySendOffline = Constants.DELAY_RESEND_EVENT;
                                saver.removeFirstLine();
                                trySendEvent();
                            }
                        }
                    });
                } catch (Exception ex) {
                    hasThread = false;
                    ex.printStackTrace();
                }
            }
        });
    }

    private void sleepResendThread() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.log("[EventController][sleepResendThread] delay send = " + delaySendOffline);
                    Thread.sleep(delaySendOffline);
                    // With a base delay d, failed attempts wait d, 2d, 4d and so on, until
                    // MAX_DELAY_RESEND_EVENT is reached.
                    delaySendOffline *= 2;
                    if (delaySendOffline > Constants.MAX_DELAY_RESEND_EVENT) {
                        delaySendOffline = Constants.MAX_DELAY_RESEND_EVENT;
                    }
                    trySendEvent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
