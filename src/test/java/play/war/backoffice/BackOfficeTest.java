/*
 * Drives the SDK as Unity does, through static BackOfficeUnity calls under Robolectric, and checks
 * what reaches StubServers and what comes back in UnityPlayer.messages. setUp stops and nulls the
 * BackOffice and SessionManager singletons, resets the stub servers and clears the message list,
 * so each test starts as a fresh run. Results are waited for, not read at once, through
 * awaitEvent, awaitEvents or awaitMessage, each bounded by about ten seconds.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrofen.deviceutilities.CustomActivity;
import com.sybefen.backoffice.unity.BackOfficeUnity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import play.war.backoffice.net.requests.OrderId;
import play.war.backoffice.net.requests.ServerRequests;
import play.war.backoffice.utilities.Configuration;
import stubs.StubServers;

/** BackOffice as Unity calls it through BackOfficeUnity. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
    private static final long WAIT = 10000;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // every test is a new run of the app: the SDK's singletons start over
        SessionManager.getInstance().stop();
        // Nulling the static instance fields drops the previous test's objects; the stop call has
        // to come first, because once the field is cleared the old SessionManager can no longer be
        // reached.
        clear(BackOffice.class, "instance");
        clear(SessionManager.class, "instance");
        // reset follows start so that counts asserted later, such as rejected(), requests().size()
        // and events(), cover only this test's traffic.
        StubServers.start();
        StubServers.reset();
        // UnityPlayer.messages is static, so a message left by an earlier test would let
        // awaitMessage pass at once.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
    }

    @Test
    public void appOpenSendsDeviceFieldsAndInitializes() {
        // Before appOpen, getInstallUID gives this fixed placeholder instead of an id.
        assertFalse(BackOfficeUnity.isInitialized());
        assertEquals("sdk_is_not_initialized", BackOfficeUnity.getInstallUID());

        BackOfficeUnity.appOpen("token-1", "key-1", "Adreno 640");

        Map<String, Object> appOpen = StubServers.backOffice.awaitEvent("AppOpen", WAIT);
        assertEquals("token-1", appOpen.get("AppId"));
        assertEquals("key-1", appOpen.get("bo_BundleId"));
        assertEquals("Adreno 640", appOpen.get("bo_GpuType"));
        assertEquals(1L, appOpen.get("bo_PlatformId"));
        assertEquals("1.2.14", appOpen.get("bo_SDKVersion"));
        assertNotNull(appOpen.get("bo_RandomUID"));
        assertNotNull(appOpen.get("bo_AdvertisingId"));
        assertTrue((Long) appOpen.get("bo_DimensionX") > 0);
        // Initialization reaches Unity as a message, so the test waits for it before reading
        // isInitialized.
        awaitMessage("BackOffice.receiveInitialize: true");
        assertTrue(BackOfficeUnity.isInitialized());
        assertEquals(appOpen.get("bo_InstallUID"), BackOfficeUnity.getInstallUID());
    }

    @Test
    public void purchaseWithAndWithoutTransactionId() {
        BackOfficeUnity.appOpen("token-1", "key-1", "gpu");
        BackOfficeUnity.purchase(1.99, "USD", "gems");
        BackOfficeUnity.purchase(4.5, "EUR", "coins", "tx-1");

        // Index 0 is the three-argument purchase and index 1 the one with a transaction id,
        // matching call order.
        List<Map<String, Object>> purchases = StubServers.backOffice.awaitEvents("Purchase", 2, WAIT);
        assertEquals(1.99, purchases.get(0).get("Amount"));
        assertEquals("USD", purchases.get(0).get("Currency"));
        assertEquals("gems", purchases.get(0).get("ProductId"));
        assertFalse(purchases.get(0).containsKey("TransactionId"));
        assertEquals("coins", purchases.get(1).get("ProductId"));
        assertEquals("tx-1", purchases.get(1).get("TransactionId"));
    }

    @Test
    public void updateSettingOnlyWithWhatChanged() {
        BackOfficeUnity.appOpen("token-1", "key-1", "gpu");
        BackOfficeUnity.setGameUserId("user-1");
        BackOfficeUnity.setTrackerId("tracker-1");
        BackOfficeUnity.setPushToken("push-1");
        BackOfficeUnity.setReferrer("ref-1");
        // The four setters made right after appOpen are expected in one UpdateSetting that carries
        // all four fields.
        Map<String, Object> first = StubServers.backOffice.awaitEvent("UpdateSetting", WAIT);
        assertEquals("user-1", first.get("bo_GameUserId"));
        assertEquals("tracker-1", first.get("bo_TrackerId"));
        assertEquals("push-1", first.get("bo_PushToken"));
        assertEquals("ref-1", first.get("bo_Referrer"));

        // the same values again send nothing; a new tracker id sends only itself
        BackOfficeUnity.setGameUserId("user-1");
        BackOfficeUnity.setTrackerId("tracker-1");
        BackOfficeUnity.setPushToken("push-1");
        BackOfficeUnity.setReferrer("ref-1");
        BackOfficeUnity.setTrackerId("tracker-2");
        // Asking for exactly two UpdateSetting events checks that the repeated setters sent
        // nothing: had any of them sent an update, the second event would not be the tracker-2 one
        // alone.
        List<Map<String, Object>> updates = StubServers.backOffice.awaitEvents("UpdateSetting", 2, WAIT);
        assertEquals("tracker-2", updates.get(1).get("bo_TrackerId"));
        assertFalse(updates.get(1).containsKey("bo_PushToken"));
        assertFalse(updates.get(1).containsKey("bo_Referrer"));
    }

    @Test
    public void sendEventWithTypedItems() {
        BackOfficeUnity.appOpen("token-1", "key-1", "gpu");
        // Items in a group are split by bo_sep plus a newline and each item at its first '='; the
        // first group's values are expected as doubles, the second's as longs, the third's as
        // strings, so "Ann & Bob=1" keeps its '&' and '='.
        BackOfficeUnity.sendEvent("LevelUp", "score=1.5", "coins=42bo_sep\nlevel=-3", "hero=Ann & Bob=1bo_sep\nnote=Привет \"all\"");

        Map<String, Object> event = StubServers.backOffice.awaitEvent("LevelUp", WAIT);
        assertEquals(1.5, event.get("score"));
        assertEquals(42L, event.get("coins"));
        assertEquals(-3L, event.get("level"));
        assertEquals("Ann & Bob=1", event.get("hero"));
        assertEquals("Привет \"all\"", event.get("note"));
        // No rejection means values with '&', '=', quotes and Cyrillic text still passed the stub
        // server's checks.
        assertEquals(0, StubServers.backOffice.rejected());

        // a missing group adds nothing; the others are still sent
        BackOfficeUnity.sendEvent("Bonus", null, "coins=7", null);
        assertEquals(7L, StubServers.backOffice.awaitEvent("Bonus", WAIT).get("coins"));
    }

    @Test
    public void validatePurchaseAnswersStatusByOrder() {
        BackOfficeUnity.appOpen("token-1", "key-1", "gpu");
        // Each reply is the order id, a newline, then the status: the registered GPA.1 gives 1,
        // the unknown GPA.2 gives 0.
        StubServers.validation.registerPaid("GPA.1");
        BackOfficeUnity.validatePurchase("{\"orderId\":\"GPA.1\"}", "sig");
        awaitMessage("BackOffice.receivePurchaseValidationStatus: GPA.1\n1");
        BackOfficeUnity.validatePurchase("{\"orderId\":\"GPA.2\"}", "sig");
        awaitMessage("BackOffice.receivePurchaseValidationStatus: GPA.2\n0");
        BackOfficeUnity.validatePurchase("{\"productId\":\"gems\"}", "sig");
        // Receipt JSON without orderId is answered with "null" and 0 and no server call, so three
        // validations make two requests.
        awaitMessage("BackOffice.receivePurchaseValidationStatus: null\n0");
        assertEquals(2, StubServers.validation.requests().size());
    }

    @Test
    public void sessionLeftByLastRunIsSentAtAppOpen() {
        // Preferences describe a session the last run left unfinished: Duration is expected as
        // lastRunningTime minus startTime, 70 - 10 = 60, and Start as startSystemTime.
        activity.getSharedPreferences("startTimes", 0).edit().putLong("startTime", 10).putLong("startSystemTime", 1700000000)
                .putLong("lastRunningTime", 70).putString("sessionId", "old-session").commit();
        BackOfficeUnity.appOpen("token-1", "key-1", "gpu");

        Map<String, Object> finished = StubServers.backOffice.awaitEvent("SessionFinished", WAIT);
        assertEquals(1700000000L, finished.get("Start"));
        assertEquals(60L, finished.get("Duration"));
        assertEquals("old-session", finished.get("bo_SessionId"));
        Object newSession = StubServers.backOffice.awaitEvent("AppOpen", WAIT).get("bo_SessionId");
        assertNotNull(newSession);
        assertNotEquals("old-session", newSession);
    }

    @Test
    public void stopEndsSessionTrackingOpenedWithAppContext() throws Exception {
        SessionManager sessions = SessionManager.getInstance();
        // appOpen gets the application context, not the activity; the private scheduler is read by
        // reflection to see what stop does to it.
        sessions.appOpen(activity.getApplicationContext(), activity.getPackageName());
        Field field = SessionManager.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        ScheduledExecutorService scheduler = (ScheduledExecutorService) field.get(sessions);

        sessions.stop();
        assertTrue(scheduler.isShutdown());
    }

    @Test
    public void eventsMadeWhileServerFailsArriveLaterInOrder() throws Exception {
        StubServers.backOffice.setFailing(true);
        long start = System.nanoTime();
        BackOfficeUnity.appOpen("token-1", "key-1", "gpu");
        BackOfficeUnity.sendEvent("First", "", "", "");
        BackOfficeUnity.sendEvent("Second", "", "", "");
        Thread.sleep(1300);         // attempts at about 0 s and 1 s fail; the next waits 2 s more
        StubServers.backOffice.setFailing(false);

        StubServers.backOffice.awaitEvent("Second", WAIT);
        // Per the timeline above, the first retry after failing ends comes at about 3 s; 2.5 s
        // allows jitter yet fails if the delay had stayed at 1 s.
        assertTrue("resent before the delay grew", System.nanoTime() - start > 2_500_000_000L);
        List<String> names = new ArrayList<>();
        for (Map<String, Object> event : StubServers.backOffice.events()) {
            names.add((String) event.get("bo_Name"));
        }
        // The exact list shows each event arrives once, in the order made, despite the failed
        // attempts.
        assertEquals(List.of("AppOpen", "First", "Second"), names);
    }

    @Test
    public void receivedReferrerTravelsInAppOpen() {
        // An explicit broadcast to ReferrerReceiver carrying a referrer extra; idling the main
        // looper runs the receiver before appOpen reads the referrer.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClassName(activity, "play.war.backoffice.utilities.ReferrerReceiver").putExtra("referrer", "utm_source=ads"));
        shadowOf(Looper.getMainLooper()).idle();
        BackOfficeUnity.appOpen("token-1", "key-1", "gpu");

        assertEquals("utm_source=ads", StubServers.backOffice.awaitEvent("AppOpen", WAIT).get("bo_Referrer"));
    }

    @Test
    public void connectRequestReachesHandleEventWithValidHash() {
        // The connect request's inputs are built by hand rather than through appOpen, with
        // Configuration and OrderId initialized before the DeviceInfoHelper.
        Configuration.getInstance().initialize(activity);
        OrderId.initialize(activity);
        DeviceInfoHelper deviceInfo = new DeviceInfoHelper(activity, new OptionStorage(activity), "token-1", null);
        deviceInfo.initialize();

        ServerRequests.sendConnectRequest(deviceInfo);

        // These checks follow the call with no wait, so sendConnectRequest is expected to finish
        // before returning; zero rejections means the stub accepted its hash.
        assertEquals(0, StubServers.backOffice.rejected());
        assertEquals(1, StubServers.backOffice.handleEvents().size());
        Map<String, String> connect = StubServers.backOffice.handleEvents().get(0);
        assertEquals("connect", connect.get("bo_Name"));
        assertEquals("token-1", connect.get("bo_AppId"));
        assertEquals(activity.getPackageName(), connect.get("bo_BundleId"));
        assertNull(connect.get("bo_Referrer"));
    }

    private void awaitMessage(String message) {
        // Up to 500 passes of 20 ms, about ten seconds like WAIT; each pass idles the main looper
        // so messages posted there are delivered before the check.
        for (int i = 0; i < 500 && !UnityPlayer.messages.contains(message); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(UnityPlayer.messages + " lacks " + message, UnityPlayer.messages.contains(message));
    }

    /**
     * Works only on static fields: Field.set ignores its object argument for them, so null is
     * accepted, while an instance field would throw.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
