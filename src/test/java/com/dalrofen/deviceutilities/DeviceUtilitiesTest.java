/*
 * Checks DeviceUtilities under Robolectric by observing the UnityPlayer class: its currentActivity
 * field, and its messages list, where each report appears as MESSAGE plus an event constant. Every
 * test first clears the list and starts a fresh CustomActivity. Tests that wait on broadcasts or
 * posted tasks run the main looper by hand, and the advertising id test polls because that answer
 * comes from another thread.
 */
package com.dalrofen.deviceutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilitiesTest {

    private static final String MESSAGE = "DeviceUtilities.ReceiveMessage: ";

    private Activity activity;

    @Before
    public void startGame() {
        // messages is static, so without this step, reports from an earlier test could satisfy the
        // checks.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
    }

    @Test
    public void gameActivitiesBecomeUnitysCurrentActivity() {
        assertSame(activity, UnityPlayer.currentActivity);
        // Starting a second activity must move currentActivity to it.
        Activity nativeActivity = Robolectric.buildActivity(NativeActivity.class).setup().get();
        assertSame(nativeActivity, UnityPlayer.currentActivity);
        // The package's launcher intent must resolve to CustomActivity.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(CustomActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void deviceIdIsAndroidIdWithSerial() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The id is the ANDROID_ID text followed directly by Build.SERIAL, with no separator.
        assertEquals("a1b2c3" + Build.SERIAL, DeviceUtilities.DeviceId());
    }

    @Test
    public void advertiseIdArrivesFromBackgroundThread() throws Exception {
        assertTrue(DeviceUtilities.RequestAdvertiseId());
        // Polls every 20 ms for up to 5 seconds; the assert below fails the test if the message
        // never arrives.
        long end = System.currentTimeMillis() + 5000;
        while (!UnityPlayer.messages.contains(MESSAGE + Constants.EVENT_ADVERTISE_ID) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(UnityPlayer.messages.contains(MESSAGE + Constants.EVENT_ADVERTISE_ID));
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, DeviceUtilities.getGoggleAdvertiseId().length());
        assertFalse(DeviceUtilities.isLimitAdTracking());
        assertNull(DeviceUtilities.getError());
    }

    @Test
    public void installReferrerBroadcastIsStored() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=test");
        activity.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it must run before the stored referrer
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", DeviceUtilities.getReferrer());
        assertTrue(UnityPlayer.messages.contains(MESSAGE + Constants.EVENT_REFERRER));
    }

    @Test
    public void keyboardReportsTextShowAndCancel() {
        DeviceUtilities.OpenKeyboard("abc", 4, false, false, false, false, "", 0);
        // Advances the paused main looper's clock by 100 ms, so tasks posted with a delay up to
        // that point run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(DeviceUtilities.IsShowingKeyboard());
        assertTrue(UnityPlayer.messages.contains(MESSAGE + Constants.EVENT_CHANGE_SHOW_KEYBOARD));
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The text field is found inside the view tree of the most recent dialog.
        EditText field = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        field.setText("abcd");
        assertEquals("abcd", DeviceUtilities.KeyboardCurrentText());
        assertTrue(UnityPlayer.messages.contains(MESSAGE + Constants.EVENT_CHANGE_TEXT));

        // Clearing the list lets the next check prove that hiding sent its own show-state report.
        UnityPlayer.messages.clear();
        DeviceUtilities.HideKeyboard(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceUtilities.IsShowingKeyboard());
        assertTrue(DeviceUtilities.WasCanceled());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(UnityPlayer.messages.contains(MESSAGE + Constants.EVENT_CHANGE_SHOW_KEYBOARD));
    }

    @Test
    public void volumeKeysAreSentToUnityOncePerPress() {
        // Sends four broadcasts, a press and a release for each volume key. The counts below
        // require exactly one report per key, so only one of the two actions may produce a
        // message.
        for (int keyCode : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(activity.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(UnityPlayer.messages, MESSAGE + Constants.EVENT_VOLUME_BUTTON_DOWN));
        assertEquals(1, Collections.frequency(UnityPlayer.messages, MESSAGE + Constants.EVENT_VOLUME_BUTTON_UP));
    }

    @Test
    public void waitingForExitPostsAndCancelsOneTask() {
        shadowOf(Looper.getMainLooper()).idle();
        // Zero means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        DeviceUtilities.StartWaitingForExit();
        // The second call must not schedule an earlier task: the next task is due 30000 ms from
        // now, and after the cancel nothing is left.
        DeviceUtilities.StartWaitingForExit();
        assertEquals(SystemClock.uptimeMillis() + 30000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        DeviceUtilities.CancelWaitingForExit();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
