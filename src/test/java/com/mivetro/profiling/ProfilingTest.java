/*
 * Robolectric tests check the profiling events sent to StubServers.profiling when the game calls
 * MiveTro.initialize. Each test resets the stub servers, builds an activity, sets up the state it
 * needs (a referrer broadcast, saved session times or a user id), and then uses await to find the
 * event whose key holds the expected value.
 */
package com.mivetro.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrofen.deviceutilities.CustomActivity;
import com.mivetro.MiveTro;
import com.mivetro.utilities.Configuration;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** MiveTro's profiling events, started as the game starts MiveTro. */
@RunWith(RobolectricTestRunner.class)
public class ProfilingTest {
    private Activity activity;

    @Before
    public void setUp() {
        StubServers.start();
        StubServers.reset();
        activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
    }

    @Test
    public void appOpenCarriesDeviceFieldsAndReceivedReferrer() {
        // Sent by explicit class name to ReferrerReceiver, and the looper is idled so that the
        // receiver has run before initialize, which lets AppOpen carry the referrer.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClassName(activity, "com.mivetro.profiling.ReferrerReceiver").putExtra("referrer", "utm_source=mivetro"));
        shadowOf(Looper.getMainLooper()).idle();
        MiveTro.initialize(activity, "app-1");

        // Matched on this run's random UID, so an AppOpen from another test cannot be taken.
        Map<String, Object> appOpen = await("AppOpen", "bo_RandomUID", Configuration.getInstance().getRandomUID());
        assertEquals("adsmobile-profiling", appOpen.get("AppId"));
        assertEquals("utm_source=mivetro", appOpen.get("bo_Referrer"));
        assertEquals(activity.getPackageName(), appOpen.get("bo_BundleId"));
        assertEquals(1L, appOpen.get("bo_PlatformId"));
        assertEquals("1.1.1", appOpen.get("bo_SDKVersion"));
        assertNotNull(appOpen.get("bo_AdvertisingId"));
        assertTrue((Long) appOpen.get("bo_DimensionY") > 0);
    }

    @Test
    public void sessionLeftByLastRunArrivesAsSessionFinished() {
        // Times left by a previous run: start 5, last running 50, so the expected Duration is 50 -
        // 5 = 45, with startSystemTime as Start.
        activity.getSharedPreferences("startTimesProfiling", 0).edit().putLong("startTime", 5).putLong("startSystemTime", 1700000000)
                .putLong("lastRunningTime", 50).commit();
        MiveTro.initialize(activity, "app-1");

        Map<String, Object> finished = await("SessionFinished", "Start", 1700000000L);
        assertEquals(45L, finished.get("Duration"));
    }

    @Test
    public void appUserIdArrivesInUpdateSetting() {
        MiveTro.initialize(activity, "app-1");
        MiveTro.setAppUserId("player-7");

        assertNotNull(await("UpdateSetting", "bo_GameUserId", "player-7"));
    }

    @Test
    public void sendEventCarriesClassMethodAndMessage() {
        MiveTro.initialize(activity, "app-1");
        Profiling.sendEvent("Error", "Loader", "probe", "lost & found");

        Map<String, Object> error = await("Error", "MethodName", "probe");
        assertEquals("Loader", error.get("ClassName"));
        assertEquals("lost & found", error.get("Message"));
    }

    /** The event named name whose key is value (other tests' MiveTro may send events too). */
    private static Map<String, Object> await(String name, String key, Object value) {
        // Each round asks for one more event of that name and returns the first one whose key
        // equals the value. When fewer than count events arrive within the 10 s wait, no further
        // event is coming, so the search fails and lists every event seen.
        for (int count = 1; ; count++) {
            List<Map<String, Object>> events = StubServers.profiling.awaitEvents(name, count, 10000);
            for (Map<String, Object> event : events) {
                if (value.equals(event.get(key))) {
                    return event;
                }
            }
            if (events.size() < count) {
                throw new AssertionError("no " + name + " with " + key + "=" + value + " in " + StubServers.profiling.events());
            }
        }
    }
}
