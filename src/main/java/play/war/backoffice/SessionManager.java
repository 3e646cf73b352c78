/*
 * Tracks app sessions through one shared instance. appOpen starts tracking once; a scheduled task
 * then checks whether the app is in the foreground, using activity callbacks or, without them,
 * screen, keyguard and process state. Start and last running times are persisted in the
 * "startTimes" preferences. When a running session's last running time is older than
 * TIME_SWITCH_PAUSE, a SessionFinished event with start, duration and session id is sent and a new
 * id is generated. appOpen must run before the other methods, because it assigns the preferences
 * and editor.
 */
package play.war.backoffice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.Timer;

/**
 * Class that manages the session. When the application starts, the manager will be started.
 * When the application has not been running for more than 30 seconds (closing the
 * application or locking the phone), the SessionFinished event
 * will be sent, including the start time and the duration of the session.
 */

public class SessionManager implements Application.ActivityLifecycleCallbacks {
    private long lastRunningTime, timeStart;
    private Timer timer;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    /**
     * wasRunning makes each gap send only one event; saveStartTime marks that the current
     * session's start is stored; isReceivedStatusFromApp turns true on the first activity callback
     * and disables the OS checks.
     */
    private boolean wasRunning, saveStartTime, isReceivedStatusFromApp, isRunning;
    private Context context;
    private ScheduledExecutorService scheduler;
    private EventSender eventSender;
    private String sessionId;
    /**
     * Repeated appOpen calls update only the context and package name, and do not reinitialize.
     */
    private boolean appOpenInvoked;
    /**
     * Reschedules itself after each check until scheduler becomes null.
     */
    private Runnable runnable = null;

    private ActivityManager activityManager;
    private KeyguardManager keyguardManager;
    private PowerManager powerManager;
    private String packageName;
    private boolean initialized;
    /**
     * Seconds between checks, because the runnable schedules with TimeUnit.SECONDS.
     */
    private int delay = Constants.DELAY_CHECK_SESSION_FOREGROUND;

    /* ----------------------------------------------------------------------------------- */

    private static SessionManager instance;

    /**
     * This method is responsible to compose the shared instance of this class
     *
     * @return Instance
     */
    public static SessionManager getInstance() {
        // Created lazily on first call; later calls return the same object.
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Set EventSender for sending session events in place of BackOffice.sendEvent
     *
     * @param eventSender EventSender object responsible for sending session events
     */
    public void setEventSender(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * Responsible for setting up the context and starting the session tracking on first call.
     *
     * @param context Context of the application
     * @param packageName Package name of the application
     */
    public void appOpen(Context context, String packageName) {
        // Replaced on every call, so the OS checks use the latest context and package name.
        this.context = context;
        this.packageName = packageName;
        if (!appOpenInvoked) {
            appOpenInvoked = true;
            initialize();
        }
    }

    /**
     * The order matters. Preferences come before sendEvent, which runs before the new start times
     * are written. That way it reports a session left stored by a previous run, when one exists,
     * before overwriting the values.
     */
    private void initialize() {
        try {

            isRunning = true;

            scheduler = Executors.newSingleThreadScheduledExecutor();

            sharedPref = context.getSharedPreferences("startTimes", Context.MODE_PRIVATE);
            editor = sharedPref.edit();

            sendEvent(false);

            timer = new Timer();
            timer.start();

            lastRunningTime = time();
            timeStart = lastRunningTime;
            editor.putLong("startTime", timeStart);
            editor.putLong("startSystemTime", systemTime());
            saveStartTime = true;
            editor.putLong("lastRunningTime", lastRunningTime);
            editor.commit();

            // Keeps a persisted id from an earlier run; generates one only when none exists.
            if (getSessionId() == null) {
                generateNewSessionId();
            }

            runnable = new Runnable() {
                @Override
                public void run() {
                    validate(isRunning(), true);
                    if (scheduler != null) {
                        scheduler.schedule(runnable, delay, TimeUnit.SECONDS);
                    }
                }
            };

            // The first check runs after 200 ms; after that the runnable repeats every delay
            // seconds.
            scheduler.schedule(runnable, 200, TimeUnit.MILLISECONDS);

            // With a non-Activity context the cast throws, so resume and pause are never called
            // and isRunning depends on the OS checks.
            try {
                ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);

            } catch (Exception e) {
                // Context is not an Activity; rely on the OS checks instead
            }

            initialized = true;

        } catch (Exception e) {
            Log.log("[SessionManager][initialize] Error in initialization");
        }
    }

    /**
     * appOpenInvoked stays true, so calling appOpen again does not restart tracking.
     */
    public void stop() {
        try {

            if (context instanceof Activity) {
                ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            if (scheduler != null) {
                scheduler.shutdown();
            }

            if (timer != null) {
                timer.destroy();
                timer = null;
            }

            // With scheduler null, the runnable stops rescheduling itself.
            scheduler = null;
            runnable = null;

        } catch (Exception e) {
            Log.log("[SessionManager][stop] Error in stop");
        }

    }

    /**
     * Lets callers force the gap check. The pending event is sent only while the app runs and the
     * last running time is older than TIME_SWITCH_PAUSE. Because isBackground is false here, the
     * EventSender is used when one is set.
     */
    public void externalValidate() {
        boolean isRunningNow = isRunning();
        if (isRunningNow && lastRunningTime < (time() - Constants.TIME_SWITCH_PAUSE)) {
            validate(isRunningNow, false);
        }
    }

    /**
     * Rebuilds the scheduler and timer if validate tore them down after a long pause. Polling
     * resumes one second later.
     */
    private synchronized void resume() {
        try {

            isReceivedStatusFromApp = true;
            isRunning = true;

            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(runnable, 1000, TimeUnit.MILLISECONDS);
            }

            if (timer == null) {
                timer = new Timer();
                timer.start();
            }

            validate(true, false);

        } catch (Exception e) {
            Log.log("[SessionManager][stop] Error in resume");
        }
    }

    /**
     * Does not end the session immediately. validate tears things down here only when the last run
     * is already old. Otherwise the polling keeps going, and once TIME_SWITCH_PAUSE has passed a
     * poll sends the event through BackOffice.sendEvent and stops the scheduler. A quick
     * activity-to-activity pause and resume therefore keeps the session.
     */
    private void pause() {
        isReceivedStatusFromApp = true;
        isRunning = false;
        validate(false, false);
    }

    /**
     * The system services here and below are fetched once and cached.
     */
    private ActivityManager getActivityManager() {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        return activityManager;
    }

    private PowerManager getPowerManager() {
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }

        return powerManager;
    }

    private KeyguardManager getKeyguardManager() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager)
                    context.getSystemService(Context.KEYGUARD_SERVICE);
        }

        return keyguardManager;
    }

    /**
     * Sends the closing event first, clearing wasRunning beforehand so each gap fires only once.
     * Then it either refreshes the running time, or tears down the scheduler and timer once idle
     * longer than the pause window.
     */
    private synchronized void validate(boolean isRunning, boolean isBackground) {
        try {
            if (wasRunning && lastRunningTime < (time() - Constants.TIME_SWITCH_PAUSE)) {
                wasRunning = false;
                sendEvent(isBackground);
            }

            if (isRunning) {
                delay = Constants.DELAY_CHECK_SESSION_FOREGROUND;

                // sendEvent clears saveStartTime, so the first running check after an event
                // records the new session's start.
                if (!saveStartTime) {
                    editor.putLong("startTime", time());
                    editor.putLong("startSystemTime", systemTime());
                    saveStartTime = true;
                }

                wasRunning = true;
                lastRunningTime = time();
                editor.putLong("lastRunningTime", lastRunningTime);
                editor.commit();
            } else {
                if (lastRunningTime < (time() - Constants.TIME_SWITCH_PAUSE)) {
                    scheduler.shutdown();
                    scheduler = null;
                    timer.destroy();
                    timer = null;
                }
            }
        } catch (Exception e) {
            Log.log("[SessionManager][validate] Error when validate");
        }
    }

    /**
     * Reads the persisted values rather than the fields, so it can also report a session stored by
     * an earlier process. A value of -1 means cleared, and a session is sent only when startTime <
     * lastRunningTime. For example, start 100 and last 160 give Duration 60 in timer units, while
     * Start is in epoch seconds. Resetting to -1 keeps the same session from being sent twice.
     */
    private void sendEvent(boolean isBackground) {
        try {
            long startTime = sharedPref.getLong("startTime", -1);
            long startSystemTime = sharedPref.getLong("startSystemTime", -1);
            long lastRunningTime = sharedPref.getLong("lastRunningTime", -1);

            if (startTime >= 0 && lastRunningTime >= 0 && startTime < lastRunningTime) {

                if (getSessionId() == null) {
                    generateNewSessionId();
                }

                CustomParams parameters = new CustomParams();
                parameters.putLong("Start", startSystemTime);
                parameters.putLong("Duration", lastRunningTime - startTime);
                parameters.putString("bo_SessionId", getSessionId());
                // The event carries the old id; the next session gets this fresh one.
                generateNewSessionId();
                editor.putLong("startTime", -1);
                editor.putLong("startSystemTime", -1);
                editor.putLong("lastRunningTime", -1);
                editor.commit();
                saveStartTime = false;

                // Background checks, and calls made with no EventSender set, go to
                // BackOffice.sendEvent.
                if (!isBackground && eventSender != null) {
                    eventSender.sendEvent("SessionFinished", parameters);
                } else {
                    BackOffice.sendEvent("SessionFinished", parameters);
                }
            }
        } catch (Exception e1) {
            Log.log("[SessionManager][sendEvent] Error when send event");
        }
    }

    /**
     * Before any activity callback, both the flag and the OS check must hold; afterwards, only the
     * flag counts.
     */
    private boolean isRunning() {
        if (!isReceivedStatusFromApp) {
            return isRunning && isRuningFromOS();
        }

        return isRunning;
    }

    /**
     * True only when the screen is on, the keyguard is not locked, and a foreground-importance
     * process has exactly the name in packageName. If the checks throw, it falls back to the flag.
     */
    private boolean isRuningFromOS() {
        if (isReceivedStatusFromApp) {
            return isRunning;
        }

        try {
            if (context == null) {
                return false;
            }

            final PowerManager powerManager = getPowerManager();
            if (!powerManager.isScreenOn()) {
                return false;
            }

            final KeyguardManager km = getKeyguardManager();
            // isKeyguardLocked needs API 16; older versions use inKeyguardRestrictedInputMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (km.isKeyguardLocked()) {
                    return false;
                }
            } else if (km.inKeyguardRestrictedInputMode()) {
                return false;
            }

            ActivityManager actManager = getActivityManager();
            List<ActivityManager.RunningAppProcessInfo> procInfos = actManager.getRunningAppProcesses();
            if (procInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && processInfo.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.log("[SessionManager][isRunning] Error when check isRunning");
            return isRunning;
        }

        return false;
    }

    /**
     * Returns 0 when no timer exists, for example after stop or a teardown.
     */
    private long time() {
        if (timer == null) {
            Log.log("[SessionManager][time] Timer equals null");
            return 0;
        }
        return timer.getTime();
    }

    /**
     * Epoch seconds, which the event reports as Start.
     */
    private long systemTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The id has the form "<epoch seconds>-<random UUID>" and is persisted so it survives
     * restarts.
     */
    private void generateNewSessionId() {
        String uuid = UUID.randomUUID().toString();
        String seconds = "" + System.currentTimeMillis() / 1000L;
        sessionId = seconds + "-" + uuid;
        editor.putString("sessionId", sessionId);
        editor.commit();
    }

    /**
     * Loads the id lazily from preferences and returns null when none is stored.
     */
    public String getSessionId() {
        if (sessionId == null) {
            sessionId = sharedPref.getString("sessionId", null);
        }
        return sessionId;

    }

    /**
     * Called on each activity resume, so switching activities produces a pause followed by a
     * resume.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        resume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pause();
    }


    @Override
    public void onActivityStopped(Activity activity) {
        /* Empty Implementation */
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        /* Empty Implementation */
    }

    @Override
    public void onActivityStarted(Activity activity) {
        /* Empty Implementation */
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        /* Empty Implementation */
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        /* Empty Implementation */
    }
}
