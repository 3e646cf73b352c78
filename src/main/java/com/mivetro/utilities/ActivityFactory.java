package com.mivetro.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class allows creating activities and track current activity
 */
public class ActivityFactory implements Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily on the first getInstance call and kept for the process lifetime.
     */
    private static ActivityFactory instance;
    private Context context;
    private Activity currentActivity;
    private Handler uiHandler;
    /**
     * Starts at 1 so 0 is never issued; onActivityCreated treats 0 as "not launched through
     * createActivity".
     */
    private int linkId = 1;
    private boolean running;
    /**
     * Maps link id to the listener waiting for that activity; an entry stays until an activity
     * carrying that id is created.
     */
    private Hashtable<Integer, ActivityFactoryListener> listeners;
    /**
     * A concurrent queue lets onActivityResumed iterate while listeners are added or removed from
     * other threads.
     */
    private ConcurrentLinkedQueue<ActivityResumeListener> resumeListeners;
    /**
     * Intent extra key under which the link id travels to the new activity.
     */
    private static String LinkIdFactory = "linkIdFactory";

    /**
     * Return the singleton instance of ActivityFactory
     *
     * @return the ActivityFactory object
     */
    public static ActivityFactory getInstance() {
        if (instance == null) {
            instance = new ActivityFactory();
        }

        return instance;
    }

    /**
     * This basic constructor default use lazy initialization, so it does not load context argument
     */
    public ActivityFactory() {
        this.resumeListeners = new ConcurrentLinkedQueue<>();
        this.listeners = new Hashtable<>();
        // Bound to the main looper so createActivity always starts activities on the UI thread,
        // whatever thread calls it.
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.running = true;
    }

    /**
     * This method will intialize the ActivityFactory class
     *
     * @param context The activity context
     */
    public void initialize(Context context) {
        try {
            // The context must be an Activity; anything else throws here, is reported, and
            // lifecycle callbacks are never registered.
            this.currentActivity = (Activity) context;
            this.context = context;

            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
        } catch (Exception ex) {
            Profiling.sendEvent("Error", "ActivityFactory", "initialize", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * This method allows the developer to add a resume listener
     *
     * @param listener The resume lister with the Activityresume implementation
     */
    public void addResumeListener(ActivityResumeListener listener) {
        if (listener == null) return;

        // Duplicates are ignored so a listener runs only once per resume.
        if (!resumeListeners.contains(listener))
            resumeListeners.add(listener);
    }

    /**
     * This method allows the developer to remove the resume listener
     *
     * @param listener The resume lister with the Activityresume implementation
     */
    public void removeResumeListener(ActivityResumeListener listener) {
        if (listener == null) return;

        if (resumeListeners.contains(listener))
            resumeListeners.remove(listener);
    }

    /**
     * This method allows the developer to get the current activity reference
     *
     * @return The current activity
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * This method allows the developer to create an activity from initial activity
     *
     * @param classForCreate The activity class
     * @param extra The parameters to the new activity
     * @param listener The listener notified when the activity gets created
     */
    public void createActivity(final Class classForCreate, final Hashtable<String, String> extra, final ActivityFactoryListener listener) {
        // Runs later on the UI thread, so context and currentActivity are read at run time, not at
        // call time.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(context, classForCreate);

                    // Register link id
                    int local_linkId = NextLinkId();
                    intent.putExtra(LinkIdFactory, local_linkId);

                    try {
                        // Only when auto-rotate is off: the new activity is locked to the sensor
                        // variant of the current orientation, which BaseActivity applies. A
                        // failure here only drops the orientation extra.
                        if (Settings.System.getInt(currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {

                            WindowManager windowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
                            int orientation = windowManager.getDefaultDisplay().getOrientation();
                            // if the device's natural orientation is portrait:
                            int requestedOrientation;
                            if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                            } else {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                            }

                            intent.putExtra(Constants.OrientationKey, requestedOrientation);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Registered before startActivity so the entry exists when onActivityCreated
                    // fires. Hashtable rejects null values, so a null listener throws here and the
                    // activity is never started.
                    listeners.put(local_linkId, listener);

                    if (extra != null) {
                        for (Map.Entry<String, String> entry : extra.entrySet()) {
                            // Extras are added last, so a key equal to the link id or orientation
                            // key overrides that value.
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }

                    context.startActivity(intent);
                } catch (Exception ex) {
                    Profiling.sendEvent("Error", "ActivityFactory", "createActivity", ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * This method returns the status of the app (if it is on background or in front)
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Creates a new channel to get the callback from activity
     *
     * @return The channel id to retrieve from activity and make the callback
     */
    private int NextLinkId() {

        // Wraps before reaching MAX_VALUE, so ids stay positive and linkId++ never overflows.
        // After MAX_VALUE-1 is issued, the next id is 1.
        if (linkId == Integer.MAX_VALUE)
            linkId = 1;

        return linkId++;
    }

    /**
     * Implementations for ActivityLifecycleCallbacks
     *
     * @param activity The created activity
     * @param bundle The bundle object for the activity onCreate method argument
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        running = true;
        currentActivity = activity;

        try {
            // Activities not started through createActivity carry no id and read as 0.
            int localLinkId = activity.getIntent().getIntExtra(LinkIdFactory,0);

            if (localLinkId > 0 && listeners.containsKey(localLinkId)) {
                ActivityFactoryListener listener = listeners.get(localLinkId);

                listener.created(activity);

                // Removed after the call so each listener fires at most once.
                listeners.remove(localLinkId);
            }
        } catch (Exception ex) {
            Profiling.sendEvent("Error", "ActivityFactory", "onActivityCreated", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        running = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        running = true;

        try {
            // An exception from one listener stops the rest for this resume.
            for (ActivityResumeListener listener : resumeListeners) {
                listener.resume();
            }
        } catch (Exception ex) {
            Profiling.sendEvent("Error", "ActivityFactory", "onActivityResumed", ex.getMessage());
            ex.printStackTrace();
        }
    }

    // We set the running variable
    @Override
    public void onActivityPaused(Activity activity) {
        // running is false between a pause and the next create, start or resume.
        running = false;
    }

    public void destroy() {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is still current, so an activity resumed in the
        // meantime is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
