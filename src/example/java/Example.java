// The start: plays the part of the game's Unity scripts once. With the stand-in servers running it launches the
// game's activity under Robolectric, calls each plug-in's entry points and prints what comes back, the messages
// sent to Unity and what the servers received. Run it with: mvn -Pexample test

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalrofen.deviceutilities.CustomActivity;
import com.dalrofen.deviceutilities.DeviceUtilities;
import com.mivetro.AdError;
import com.mivetro.MiveTro;
import com.mivetro.MiveTroListener;
import com.mivetro.R;
import com.mivetro.video.playvideo.ExoVideoActivity;
import com.mivetro.video.postvideo.PostVideoActivity;
import com.sybefen.backoffice.unity.BackOfficeUnity;
import com.unity3d.player.UnityPlayer;
import com.zenvetix.piratesailstools.NotificationTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class Example {

    private Activity game;

    @Test
    public void playTheGame() throws Exception {
        // The StubServers are started before the activity and any plug-in call, so every request
        // made below can be received there and printed at the end.
        StubServers.start();
        // setup() runs the activity through create, start and resume. The instance is kept in a
        // field so that startNext can reach its application.
        game = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // Gives the external cache dir 200000 blocks, of which 100000 are free and available, so
        // that free-space checks made before downloading ad files find room.
        ShadowStatFs.registerStats(game.getExternalCacheDir(), 200000, 100000, 100000);
        // Shows which activity the Unity player reports, which is the game activity just built.
        print("Game activity", UnityPlayer.currentActivity.getClass().getName());

        // Device utilities (the device's ANDROID_ID is the host's part)
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Read after ANDROID_ID is put, so it reflects the value stored just above.
        print("DeviceId", DeviceUtilities.DeviceId());
        DeviceUtilities.RequestAdvertiseId();
        // The advertising id arrives later. If it never arrives, waitFor still returns after its
        // limit and the next line prints null.
        waitFor(() -> DeviceUtilities.getGoggleAdvertiseId() != null);
        print("Advertising id", DeviceUtilities.getGoggleAdvertiseId() + ", limit ad tracking " + DeviceUtilities.isLimitAdTracking());

        // Floating notifications
        NotificationTools tools = new NotificationTools();
        tools.scheduleNotification(3600, "test_ad", "test_ad", "Ahoy", "Your fleet is back");
        // getPendingJob returns null when no job with id 1234 is pending, which prints as "null".
        print("Notification job", "" + game.getSystemService(JobScheduler.class).getPendingJob(1234));

        // BackOffice
        BackOfficeUnity.appOpen("example-token", "example-key", "Example GPU");
        // appOpen finishes later. The install UID is read only once isInitialized reports true.
        waitFor(BackOfficeUnity::isInitialized);
        print("BackOffice install UID", BackOfficeUnity.getInstallUID());
        BackOfficeUnity.purchase(0.99, "USD", "gems_100", "t-1");
        BackOfficeUnity.sendEvent("LevelUp", "score=12.5", "level=3", "hero=knight");
        BackOfficeUnity.validatePurchase("{\"orderId\":\"GPA.1\"}", "signature");
        // Blocks until the BackOffice server has the LevelUp event or the 10000 limit passes.
        StubServers.backOffice.awaitEvent("LevelUp", 10000);
        // The validation result comes back as a Unity message, not as a return value.
        waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m.contains("receivePurchaseValidationStatus")));

        // MiveTro: initialize, cache, show, play to the end, close the post-video view
        MiveTro.setListener(new MiveTroListener() {
            @Override public void videoDidCache(String id) { print("MiveTro", "videoDidCache " + id); }
            @Override public void videoDidFailToLoad(String id, AdError error) { print("MiveTro", "videoDidFailToLoad " + error); }
            @Override public void videoWindowDidDisplay(String id) { print("MiveTro", "videoWindowDidDisplay " + id); }
            @Override public void videoWindowDidClose(String id) { print("MiveTro", "videoWindowDidClose " + id); }
            @Override public void videoReceiveReward(String id) { print("MiveTro", "videoReceiveReward " + id); }
        });
        MiveTro.initialize(game, "example-app");
        MiveTro.cacheVideo("main");
        waitFor(() -> MiveTro.isReadyVideo("main"));
        MiveTro.showVideo("main");
        // showVideo only asks Android for ExoVideoActivity; startNext builds it. The returned
        // activity is not needed here.
        startNext();
        // Advances the main looper's clock by the video's length plus one second. This lets the
        // player's posted updates run to the end, so the SDK then asks for PostVideoActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StubServers.ads.videoDurationSeconds() + 1));
        // The second startNext builds PostVideoActivity. Clicking its close button reaches
        // PostVideoController.tapClose.
        startNext().findViewById(R.id.closeButton).performClick();
        StubServers.ads.awaitRequest("watchedAd", 10000);
        // Runs the main-thread tasks that the close posted.
        shadowOf(Looper.getMainLooper()).idle();
        StubServers.profiling.awaitEvent("AppOpen", 10000);

        // Printed only after every wait above, so each list holds what had arrived by then.
        for (String message : UnityPlayer.messages) {
            print("Unity message", message);
        }
        for (Object event : StubServers.backOffice.events()) {
            print("BackOffice server", "" + event);
        }
        for (Object request : StubServers.validation.requests()) {
            print("Validation server", "" + request);
        }
        for (Object event : StubServers.profiling.events()) {
            print("Profiling server", "" + event);
        }
        for (Object request : StubServers.ads.requests()) {
            print("Ad server", "" + request);
        }
    }

    /** Plays Android's part: starts the activity that the SDK asked for (ExoVideoActivity, then PostVideoActivity). */
    private Activity startNext() throws InterruptedException {
        // A one-element array, because the lambda may only capture effectively final locals; it
        // lets the condition hand back the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the next call yields the
        // following started activity.
        waitFor(() -> (next[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        // Any component other than ExoVideoActivity is built as PostVideoActivity.
        Class<? extends Activity> type = next[0].getComponent().getClassName().equals(ExoVideoActivity.class.getName())
                ? ExoVideoActivity.class : PostVideoActivity.class;
        // The intent is passed so that its extras, such as fileName, reach onCreate. If nothing
        // was started within the wait, next[0] is null and this throws NullPointerException.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 750 rounds of 20 ms, about 15 s. The condition is checked before each round, and
        // the loop returns without error when time runs out.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            // Runs the tasks posted to the main looper, so callbacks posted there can make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(String what, String value) {
        System.out.println(what + ": " + value);
    }
}
