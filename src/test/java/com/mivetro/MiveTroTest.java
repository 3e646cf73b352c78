/*
 * Robolectric tests drive the SDK's static calls from a game activity and check two results: the
 * listener callbacks, recorded as strings in calls, and the requests that StubServers records.
 * Before each test, startGame resets the stub servers, clears the SDK's static state by
 * reflection, builds a new activity, sets the free disk space and registers the listener, in that
 * order, so no state from another test is carried over. Asynchronous work is awaited by polling.
 * waitFor runs the main looper between checks, and startNext builds each activity that the SDK
 * asks Android to start. A full ad flow is initializeAndCache, then showAndPlay, then a click on
 * the post-video view.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalrofen.deviceutilities.CustomActivity;
import com.mivetro.constants.Constants;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.analytics.EventController;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.analytics.FileSaver;
import com.mivetro.utilities.resources.CacheManager;
import com.mivetro.utilities.resources.FileSavedValidator;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;
import com.mivetro.video.playvideo.ExoVideoActivity;
import com.mivetro.video.playvideo.VideoActivityListener;
import com.mivetro.video.postvideo.PostVideoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

/**
 * The game's calls to the MiveTro statics, the listener's callbacks and what the ad server receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MiveTroTest {

    /**
     * Placement id used by initializeAndCache and showAndPlay; listener strings such as "didCache
     * placement1" include it, so waits match on it.
     */
    static final String PLACEMENT = "placement1";

    Activity game;
    /**
     * Copy-on-write so that a callback added from another thread cannot break the test thread's
     * contains and equals checks; entries stay in arrival order, so sequence asserts also check
     * callback order.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that waitFor on the test thread sees the array written by
     * receiveMotivatedRewards, whatever thread calls it.
     */
    volatile MotivatedRewardInfo[] rewards;

    /**
     * Records each callback as one string. Window events are a bare name, cache and reward add the
     * placement id, and failures add the error's string form, e.g. "failed placement1 ErrorNoAds".
     */
    final MiveTroListener listener = new MiveTroListener() {
        @Override public void videoWindowWillDisplay(String id) { calls.add("willDisplay"); }
        @Override public void videoWindowDidDisplay(String id) { calls.add("didDisplay"); }
        @Override public void videoDidCache(String id) { calls.add("didCache " + id); }
        @Override public void videoDidFailToLoad(String id, AdError error) { calls.add("failed " + id + " " + error); }
        @Override public void videoWindowWillClose(String id) { calls.add("willClose"); }
        @Override public void videoWindowDidClose(String id) { calls.add("didClose"); }
        @Override public void videoDidDismiss(String id) { calls.add("didDismiss"); }
        @Override public void videoPostViewDidClick(String id) { calls.add("didClick"); }
        @Override public void videoReceiveReward(String id) { calls.add("reward " + id); }
        @Override public void failedRequestMotivatedRewards(AdError error) { calls.add("rewardsFailed " + error); }
        // Keeps the delivered array so a test can wait for rewards to become non-null.
        @Override public boolean receiveMotivatedRewards(MotivatedRewardInfo[] received) { rewards = received; return true; }
    };

    /** Each test starts as a fresh app: the SDK's singletons would otherwise outlive the test's application. */
    static void resetSdk() throws Exception {
        // Each row is a class and the exact name of one of its static fields; a wrong name makes
        // getDeclaredField throw NoSuchFieldException in every test's setup.
        Object[][] fields = {{MiveTro.class, "instance"}, {MiveTro.class, "initializeInvoked"},
                {MiveTro.class, "waitRequestRewards"}, {Configuration.class, "instance"}, {ActivityFactory.class, "instance"},
                {ResourceManager.class, "instance"}, {FileSavedValidator.class, "_instance"}, {CacheManager.class, "instance"},
                {ReserveManager.class, "_instance"}, {EventSender.class, "instance"}};
        for (Object[] name : fields) {
            Field field = ((Class<?>) name[0]).getDeclaredField((String) name[1]);
            field.setAccessible(true);
            // Boolean flags get FALSE because a primitive field cannot be set to null; the rest
            // are set to null.
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
    }

    @Before
    public void startGame() throws Exception {
        // The servers are reset before the SDK is cleared and the activity built, so the first
        // initialize of the test sends the first recorded request.
        StubServers.start();
        StubServers.reset();
        resetSdk();
        game = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // Gives 100000 free blocks out of 200000, so downloads pass the free-space check unless a
        // test lowers it.
        setFreeSpace(100000);
        // Set before any initialize so that the first callbacks are recorded too.
        MiveTro.setListener(listener);
    }

    void setFreeSpace(int blocks) {
        // Arguments are total, free and available blocks for the cache dir's path; free and
        // available are kept equal.
        ShadowStatFs.registerStats(game.getExternalCacheDir(), 200000, blocks, blocks);
    }

    /** Waits (up to 15 s) for a condition, letting the main looper run the posted work meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 tries with a 20 ms sleep make about 15 s. The looper is idled before each check so
        // that posted main-thread work can make the condition true, and a condition that already
        // holds returns without sleeping.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("waited in vain");
    }

    /** The next activity the app asked Android to start. */
    Intent nextStarted() throws InterruptedException {
        // One-element array because the lambda cannot assign a local. getNextStartedActivity
        // removes the intent it returns, so the first non-null value has to be kept here.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Plays Android's part: starts the activity that the SDK asked for. */
    <T extends Activity> T startNext(Class<T> cls) throws InterruptedException {
        Intent next = nextStarted();
        // Checks the intent's target before building that activity from the same intent, so the
        // SDK's extras reach it.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Clears calls after didCache so that the caller's sequence asserts start from the show.
     */
    void initializeAndCache() throws InterruptedException {
        MiveTro.initialize(game, "app1");
        MiveTro.cacheVideo(PLACEMENT);
        waitFor(() -> calls.contains("didCache " + PLACEMENT));
        calls.clear();
    }

    /** Shows the cached ad and plays the video for the given time; returns the post-video view once it is open. */
    PostVideoActivity showAndPlay(Duration played) throws InterruptedException {
        MiveTro.showVideo(PLACEMENT);
        ExoVideoActivity video = startNext(ExoVideoActivity.class);
        // Advances the main looper's clock by the play time, running the playback tasks posted up
        // to then.
        shadowOf(Looper.getMainLooper()).idleFor(played);
        // A shorter play is ended with the skip button. For 1.5 s, getSeconds is 1, which is below
        // the duration, so skip is clicked. duration + 1 s lets the video finish by itself.
        if (played.getSeconds() < StubServers.ads.videoDurationSeconds()) {
            video.findViewById(R.id.skipButton).performClick();
        }
        return startNext(PostVideoActivity.class);
    }

    /**
     * Builds the expected list for assertEquals against calls or server records.
     */
    static List<String> seen(String... names) {
        return Arrays.asList(names);
    }

    @Test
    public void initializeSendsDeviceInfoFollowsNewUrlAndRemovesFiles() throws Exception {
        String newUrl = StubServers.ads.url("/v2/api.php");
        String oldFile = StubServers.ads.url("/files/old.png");
        // Puts a file at the path the SDK derives for oldFile, so that the removeFiles answer has
        // something to delete.
        File cached = new File(game.getExternalCacheDir(), Constants.CacheDirectory + "/" + ResourceManager.convertURLToFileName(oldFile));
        // Both calls must return true, so the directory and the file must not exist before the
        // test.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        StubServers.ads.putInitialization("newURL", newUrl);
        StubServers.ads.putInitialization("removeFiles", Collections.singletonList(oldFile));

        MiveTro.initialize(game, "app1");

        // Two initializations are expected, the second after the answer gave newURL; this waits up
        // to 15 s for both.
        List<JSONObject> requests = StubServers.ads.awaitRequests("getInitialization", 2, 15000);
        assertEquals(2, requests.size());
        JSONObject first = requests.get(0).getJSONObject("getInitialization");
        assertEquals("app1", first.getString("appId"));
        assertEquals(Constants.SDKVersion, first.getJSONObject("deviceInfo").getString("sdkVersion"));
        assertFalse(first.getJSONObject("deviceInfo").getString("randomUID").isEmpty());
        assertEquals(newUrl, Configuration.getInstance().getServerURL());
        // Polled because deletion may finish after initialize returns.
        waitFor(() -> !cached.exists());
    }

    @Test
    public void errorAnswerRefusesLaterCalls() throws Exception {
        StubServers.ads.putInitialization("error", "App is blocked");
        MiveTro.initialize(game, "app1");
        assertNotNull(StubServers.ads.awaitRequest("getInitialization", 10000));
        // Gives the error answer time to be handled before the later calls are made.
        Thread.sleep(500);

        MiveTro.cacheVideo(PLACEMENT);
        assertFalse(MiveTro.isReadyVideo(PLACEMENT));
        // The server's error text is expected in the log under the tag "mivetro".
        assertTrue(ShadowLog.getLogsForTag("mivetro").stream().anyMatch(log -> log.msg.contains("App is blocked")));
        // A null result means no getVideo request arrived within 1 s.
        assertNull(StubServers.ads.awaitRequest("getVideo", 1000));
    }

    @Test
    public void emptyErrorAnswerIsNoError() throws Exception {
        // An empty error string must not block the app; caching still succeeds.
        StubServers.ads.putInitialization("error", "");
        initializeAndCache();
        assertTrue(MiveTro.isReadyVideo(PLACEMENT));
    }

    @Test
    public void cacheVideoDownloadsTheAdAndResumesACutDownload() throws Exception {
        // The stub cuts the next video.mp4 download after 20 bytes; the range assert below expects
        // exactly one resumed request from byte 20 onward.
        StubServers.ads.cutNextDownload("video.mp4", 20);
        MiveTro.initialize(game, "app1");
        assertFalse(MiveTro.isReadyVideo(PLACEMENT));
        MiveTro.cacheVideo(PLACEMENT);

        waitFor(() -> calls.contains("didCache " + PLACEMENT));
        assertTrue(MiveTro.isReadyVideo(PLACEMENT));
        // Each of the six assets must be saved non-empty at the path ResourceManager derives from
        // its URL.
        for (String file : seen("image.png", "currency.png", "close.png", "sound_on.png", "sound_off.png", "video.mp4")) {
            String path = ResourceManager.getInstance().pathToFileFromURL(StubServers.ads.url("/files/" + file));
            assertTrue(file, new File(path).length() > 0);
        }
        assertEquals(seen("video.mp4 bytes=20-"), StubServers.ads.rangeRequests());
    }

    @Test
    public void watchedVideoEndsWithRewardAndSkippedOneWithout() throws Exception {
        initializeAndCache();
        // First round: play one second past the duration, so the video ends by itself and counts
        // as watched.
        PostVideoActivity post = showAndPlay(Duration.ofSeconds(StubServers.ads.videoDurationSeconds() + 1));
        assertNotNull(StubServers.ads.awaitRequest("startWatchingAd", 10000));
        assertNotNull(StubServers.ads.awaitRequest("watchedAd", 10000));
        post.findViewById(R.id.closeButton).performClick();
        waitFor(() -> calls.contains("reward " + PLACEMENT));
        // The reward comes last, after didClose, and only after the close button on the post-video
        // view was clicked.
        assertEquals(seen("willDisplay", "didDisplay", "didDismiss", "willClose", "didClose", "reward " + PLACEMENT), calls);
        assertTrue(post.isFinishing());

        calls.clear();
        MiveTro.cacheVideo(PLACEMENT);
        waitFor(() -> calls.contains("didCache " + PLACEMENT));
        // Second round: 1.5 s of play, then skip.
        post = showAndPlay(Duration.ofMillis(1500));
        post.findViewById(R.id.closeButton).performClick();
        waitFor(() -> calls.contains("didClose")); // the reward would come in the same step
        // The list starts with didCache because calls was cleared before the second cacheVideo.
        assertEquals(seen("didCache " + PLACEMENT, "willDisplay", "didDisplay", "didDismiss", "willClose", "didClose"), calls);
        // Waiting up to 500 ms for two watchedAd requests finds one, so the skipped play sent
        // none.
        assertEquals(1, StubServers.ads.awaitRequests("watchedAd", 2, 500).size());
    }

    @Test
    public void videoClosedByTheSystemClosesTheAdWithoutReward() throws Exception {
        initializeAndCache();
        MiveTro.showVideo(PLACEMENT);
        ActivityController<ExoVideoActivity> video = Robolectric.buildActivity(ExoVideoActivity.class, nextStarted()).setup();
        // Pause, stop and destroy without the close button, as when the system ends the activity;
        // the expected sequence has no reward.
        video.pause().stop().destroy();
        waitFor(() -> calls.contains("didClose"));
        assertEquals(seen("willDisplay", "didDisplay", "didDismiss", "willClose", "didClose"), calls);
    }

    @Test
    public void skipDelayZeroCanBeSkippedAtOnce() {
        // Built but not set up, so the skip delay and listener are set before onCreate runs.
        ActivityController<ExoVideoActivity> controller = Robolectric.buildActivity(ExoVideoActivity.class);
        controller.get().setAllowSkipAfter(0);
        controller.get().setListener(new VideoActivityListener() {
            @Override public void tapCloseView() { calls.add("tapClose"); }
            @Override public void finishedPlaying() { }
            @Override public void errorPlayVideo() { }
            @Override public void videoActivityForceDestroyed() { }
        });
        // With a zero delay the skip button is visible right after setup, and one click reaches
        // tapCloseView.
        View skip = controller.setup().get().findViewById(R.id.skipButton);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(seen("tapClose"), calls);
    }

    @Test
    public void tapOnPostViewSendsClickAndOpensTarget() throws Exception {
        initializeAndCache();
        PostVideoActivity post = showAndPlay(Duration.ofSeconds(StubServers.ads.videoDurationSeconds() + 1));
        // The motivation layout is shown after a fully watched video.
        assertEquals(View.VISIBLE, post.findViewById(R.id.motivationLayout).getVisibility());
        post.findViewById(R.id.fullScreenImageButton).performClick();

        // The click request must carry the placement id, and then a VIEW intent must open the ad's
        // /target URL.
        JSONObject click = StubServers.ads.awaitRequest("clickAd", 10000).getJSONObject("clickAd");
        assertEquals(PLACEMENT, click.getString("placementId"));
        Intent target = nextStarted();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals(StubServers.ads.url("/target"), target.getDataString());
        waitFor(() -> calls.contains("didClick"));
    }

    @Test
    public void failedLoadGivesServersErrorOrNoFreeDiskSpace() throws Exception {
        // The server answers getVideo with the ordinal of ErrorNoAds; the listener string shows it
        // by name.
        StubServers.ads.setVideoError(AdError.ErrorNoAds.ordinal());
        MiveTro.initialize(game, "app1");
        MiveTro.cacheVideo(PLACEMENT);
        waitFor(() -> calls.contains("failed " + PLACEMENT + " ErrorNoAds"));

        StubServers.ads.setVideoError(null);
        // 10 free blocks out of 200000, so a second placement fails locally with
        // ErrorNoFreeDiskSpace once the server error is cleared.
        setFreeSpace(10);
        MiveTro.cacheVideo("placement2");
        waitFor(() -> calls.contains("failed placement2 ErrorNoFreeDiskSpace"));
        assertFalse(MiveTro.isReadyVideo("placement2"));
    }

    @Test
    public void eventsMadeBeforeTheServerIsConnectedArriveAfterInitialize() throws Exception {
        StubServers.ads.putInitialization("newURL", StubServers.ads.url("/v2/api.php")); // connects only on the 2nd try
        MiveTro.initialize(game, "app1");
        // Both events are made before the second initialization has connected, yet each must still
        // arrive.
        MiveTro.eventPurchase(1.99, "USD", "{\"orderId\":\"o1\"}", "sig");
        MiveTro.removeMotivatedRewards(new String[]{"r1"});

        JSONObject purchase = StubServers.ads.awaitRequest("eventPurchase", 15000).getJSONObject("eventPurchase");
        assertEquals(1.99, purchase.getDouble("amount"), 0.001);
        assertEquals("USD", purchase.getString("currency"));
        JSONObject removed = StubServers.ads.awaitRequest("removeMotivatedRewards", 10000).getJSONObject("removeMotivatedRewards");
        assertEquals("r1", removed.getJSONArray("rewardIds").getString(0));
        // Exactly two initializations within 1 s: the delayed events did not cause extra ones.
        assertEquals(2, StubServers.ads.awaitRequests("getInitialization", 2, 1000).size());
    }

    @Test
    public void eventsStillGoAfterAnEmptyOrFailedRead() throws Exception {
        MiveTro.initialize(game, "app1");
        MiveTro.eventPurchase(1, "USD", "r1", "s");
        assertNotNull(StubServers.ads.awaitRequest("eventPurchase", 15000));
        // the saver has events, but its next read finds none, and the one after fails
        Queue<String> reads = new ConcurrentLinkedQueue<>(seen("empty", "error"));
        FileSaver saver = new FileSaver(game) {
            // Calls super.getFirstEvent, not the override, so it reports the events really saved
            // without using up a scripted read.
            @Override public boolean hasSavedEvents() { return super.getFirstEvent() != null; }
            // Returns the next scripted read: "empty" gives null, "error" throws, and once the
            // queue is empty the call goes to the real saver.
            @Override public String getFirstEvent() {
                String read = reads.poll();
                if ("error".equals(read)) {
                    throw new IllegalStateException("read failed");
                }
                return read == null ? super.getFirstEvent() : null;
            }
        };
        // Swaps the saver inside the EventSender singleton's controller, so the sender's next
        // reads go through the script above.
        Field controller = EventSender.class.getDeclaredField("controller");
        controller.setAccessible(true);
        Field saverField = EventController.class.getDeclaredField("saver");
        saverField.setAccessible(true);
        saverField.set(controller.get(EventSender.getInstance()), saver);

        // Events 2 to 4, 500 ms apart, meet first the empty read and then the failing one; all
        // four purchases must still arrive.
        for (int i = 2; i <= 4; i++) {
            MiveTro.eventPurchase(i, "USD", "r" + i, "s");
            Thread.sleep(500);
        }
        assertEquals(4, StubServers.ads.awaitRequests("eventPurchase", 4, 10000).size());
    }

    @Test
    public void appUserIdIsSentWithRequestsAndToProfiling() throws Exception {
        MiveTro.initialize(game, "app1");
        MiveTro.setAppUserId("user7");
        MiveTro.eventPurchase(5, "EUR", "receipt", "sig");

        // The id set after initialize goes out three ways: in the eventPurchase body, in
        // Configuration, and as bo_GameUserId in profiling's UpdateSetting.
        assertEquals("user7", StubServers.ads.awaitRequest("eventPurchase", 10000).getJSONObject("eventPurchase").getString("appUserId"));
        assertEquals("user7", Configuration.getInstance().getAppUserId());
        assertEquals("user7", StubServers.profiling.awaitEvent("UpdateSetting", 10000).get("bo_GameUserId"));
    }

    @Test
    public void motivatedRewardsArriveAreRemovedAndFailuresReported() throws Exception {
        // The server holds one reward: id r1, amount 50, app name Chess.
        StubServers.ads.grantReward("r1", 50, "Chess");
        MiveTro.initialize(game, "app1");
        MiveTro.requestMotivatedRewards();

        waitFor(() -> rewards != null);
        assertEquals(1, rewards.length);
        assertEquals("r1", rewards[0].getRewardId());
        assertEquals(50, rewards[0].getAmountOfReward());
        assertEquals("Chess", rewards[0].getAppName());
        // After delivery the SDK asks the server to remove the reward, and the server's list is
        // then empty.
        assertNotNull(StubServers.ads.awaitRequest("removeMotivatedRewards", 10000));
        assertTrue(StubServers.ads.rewards().isEmpty());

        // With the server failing, the next request reports NoConnectionToServer through
        // failedRequestMotivatedRewards.
        StubServers.ads.setFailing(true);
        MiveTro.requestMotivatedRewards();
        waitFor(() -> calls.contains("rewardsFailed NoConnectionToServer"));
    }

    @Test
    public void adViewDrawsTestAdAt320x50dp() {
        AdView ad = new AdView(game);
        ad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ad.requestAd();
        // A measure spec of 0 is UNSPECIFIED with size 0, so the view picks its own size.
        ad.measure(0, 0);
        ad.layout(0, 0, ad.getMeasuredWidth(), ad.getMeasuredHeight());
        ad.draw(new Canvas(Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888)));

        float density = game.getResources().getDisplayMetrics().density;
        // 320 x 50 dp in pixels, with fractions cut by the int cast; a density of 2 gives 640 x
        // 100.
        Rect expected = new Rect(0, 0, (int) (320 * density), (int) (50 * density));
        assertEquals(expected, ad.getExampleDrawable().getBounds());
        assertEquals(R.drawable.test_ad, shadowOf(ad.getExampleDrawable()).getCreatedFromResId());
        // View.performClick returns true only when a click listener ran, so the ad must be
        // clickable.
        assertTrue(ad.performClick());
    }

    @Test
    public void callsBeforeInitializeChangeNothing() throws Exception {
        MiveTro.setLogEnable(true);
        MiveTro.cacheVideo(PLACEMENT);
        MiveTro.showVideo(PLACEMENT);
        MiveTro.eventPurchase(1, "USD", "r", "s");
        MiveTro.setAppUserId("early");
        MiveTro.requestMotivatedRewards();
        assertFalse(MiveTro.isReadyVideo(PLACEMENT));
        long warnings = ShadowLog.getLogsForTag("mivetro").stream().filter(log -> log.msg.contains("Please, Initialize")).count();
        // Six calls, including isReadyVideo, each log one "Please, Initialize" warning.
        assertEquals(6, warnings);

        MiveTro.initialize(game, "app1");
        JSONObject init = StubServers.ads.awaitRequest("getInitialization", 10000).getJSONObject("getInitialization");
        // The appUserId set before initialize was not kept.
        assertFalse(init.getJSONObject("deviceInfo").has("appUserId"));
        Thread.sleep(1000);
        // One second later only that one request was made, so nothing from the early calls was
        // queued and sent.
        assertEquals(1, StubServers.ads.requests().size());
        MiveTro.setLogEnable(false);
        // Turning logs off clears the static enableLogs flag.
        assertFalse(com.mivetro.utilities.Log.enableLogs);
    }
}
