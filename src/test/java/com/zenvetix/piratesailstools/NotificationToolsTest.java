/*
 * Robolectric tests check NotificationTools: scheduling saves the text and images in default
 * preferences and schedules job 1234. Both the job service and FloatingNotificationReceiver start
 * FloatingNotificationService with the saved data. The service then shows a foreground
 * notification and overlay views, and a tap or a drag onto the close target ends it. startService
 * gives the service a fixed intent and idles the looper; windowViews reads every overlay view from
 * the shadow window manager, and touch sends single motion events.
 */
package com.zenvetix.piratesailstools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrofen.deviceutilities.CustomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Every test gets a new activity, and with it an application whose preferences, job scheduler and
 * window manager the asserts inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationToolsTest {

    private Activity activity;
    private Application app;
    private NotificationTools tools;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        app = activity.getApplication();
        tools = new NotificationTools();
    }

    @Test
    public void scheduleSavesDataAndSchedulesJob() {
        // Taken before scheduling, so a saved time at least 60000 ms later shows that the 60 s
        // delay is added to the current time.
        long before = System.currentTimeMillis();
        tools.scheduleNotification(60, "test_ad", "test_ad", "Ahoy", "Your ship is back");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Ahoy", preferences.getString(NotificationTools.KEY_TITLE, null));
        assertEquals("Your ship is back", preferences.getString(NotificationTools.KEY_TEXT, null));
        assertEquals("test_ad", preferences.getString(NotificationTools.KEY_BUBBLE_IMAGE, null));
        assertTrue(preferences.getLong(NotificationTools.KEY_TIME, 0) >= before + 60000);

        // Job id 1234 with a minimum latency of 60000 ms, i.e. the 60 s passed in, run by
        // JobSchedulerService.
        JobInfo job = scheduler().getPendingJob(1234);
        assertNotNull(job);
        assertEquals(60000, job.getMinLatencyMillis());
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void cancelRemovesJobAndStopsService() {
        tools.scheduleNotification(60, "test_ad", "test_ad", "Ahoy", "Back");
        // Cancelling drops the pending job and stops the floating service.
        tools.cancelNotification();
        assertNull(scheduler().getPendingJob(1234));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatingNotificationService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void jobAndAlarmReceiverStartTheServiceWithSavedData() {
        tools.scheduleNotification(60, "test_ad", "test_ad", "Ahoy", "Back");
        // onStartJob is called with null, and the receiver with an empty intent, so all data must
        // come from what scheduling saved; the loop checks the two started intents in order.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        new FloatingNotificationReceiver().onReceive(app, new Intent());
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(FloatingNotificationService.class.getName(), started.getComponent().getClassName());
            assertEquals("Ahoy", started.getStringExtra("title"));
            assertEquals("Back", started.getStringExtra("text"));
            assertEquals("test_ad", started.getStringExtra("bubbleImage"));
            assertEquals("test_ad", started.getStringExtra("notifImage"));
        }
    }

    @Test
    public void serviceShowsNotificationBubbleTextAndCloseTarget() {
        FloatingNotificationService service = startService().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification must use the "pirates_notif" channel and show the title and text from
        // the intent.
        assertEquals("pirates_notif", notification.getChannelId());
        assertEquals("Ahoy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        List<View> views = windowViews();
        // The close target, the bubble image and the text panel can sit in different windows, so
        // each one is searched for across all of them.
        assertNotNull(find(views, R.id.close_notif_button));
        assertNotNull(((ImageView) find(views, R.id.chat_head_profile_iv)).getDrawable());
        assertEquals("Back", ((TextView) find(views, R.id.text_panel)).getText().toString());
    }

    @Test
    public void secondStartLeavesNoWindowsAfterDestroy() {
        ServiceController<FloatingNotificationService> controller = startService();
        int views = windowViews().size();
        // A second start command (id 2) must not add windows. Destroy then removes three views,
        // e.g. 5 before and 2 after.
        controller.startCommand(0, 2);
        assertEquals(views, windowViews().size());
        controller.destroy();
        assertEquals(views - 3, windowViews().size());
    }

    @Test
    public void tapOnBubbleOpensGame() {
        ServiceController<FloatingNotificationService> controller = startService();
        View bubble = find(windowViews(), R.id.chat_head_profile_iv);
        // Down and up at the same point count as a tap: the game's activity starts and the service
        // stops itself.
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bubble, MotionEvent.ACTION_UP, 0, 0);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), launched.getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void dragOntoCloseTargetStopsService() throws Exception {
        ServiceController<FloatingNotificationService> controller = startService();
        View bubble = find(windowViews(), R.id.chat_head_profile_iv);
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The move shifts the bubble by the screen offset from its own position to the close
        // target, and the up is sent at that same offset.
        int[] from = new int[2], to = new int[2];
        bubble.getLocationOnScreen(from);
        find(windowViews(), R.id.close_notif_button).getLocationOnScreen(to);
        touch(bubble, MotionEvent.ACTION_MOVE, to[0] - from[0], to[1] - from[1]);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600);
        touch(bubble, MotionEvent.ACTION_UP, to[0] - from[0], to[1] - from[1]);
        // Releasing on the target stops the service without opening the game.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void overlayPermissionFollowsTheSetting() {
        assertFalse(tools.autoPermissions());
        // hasPermissions follows the overlay setting given to ShadowSettings.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        assertFalse(tools.hasPermissions());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        assertTrue(tools.hasPermissions());

        // The request opens the overlay permission screen for this package through a "package:"
        // URI.
        tools.askPermission();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
    }

    @Test
    public void backgroundStartDependsOnMaker() {
        // Overwrites Build.MANUFACTURER: the Xiaomi value gives false and the Google value gives
        // true.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        assertFalse(NotificationTools.canStartActivityInBackground());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        assertTrue(NotificationTools.canStartActivityInBackground());
    }

    private JobScheduler scheduler() {
        return (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private ServiceController<FloatingNotificationService> startService() {
        Intent intent = new Intent(app, FloatingNotificationService.class)
                .putExtra("bubbleImage", "test_ad").putExtra("notifImage", "test_ad")
                .putExtra("title", "Ahoy").putExtra("text", "Back");
        ServiceController<FloatingNotificationService> controller =
                Robolectric.buildService(FloatingNotificationService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private List<View> windowViews() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // getViews lists the views added through the window manager, including the service's
        // overlays.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    /**
     * Returns the first view with the id found in any window, or null if there is none.
     */
    private static View find(List<View> views, int id) {
        for (View view : views) {
            View found = view.findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and x and y are relative to the view, so (0, 0)
        // is its top-left corner.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
