package com.mivetro;

import static com.mivetro.MiveTroTest.seen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrofen.deviceutilities.CustomActivity;
import com.google.android.exoplayer2.internal.ui.PlayerView;
import com.mivetro.constants.Constants;
import com.mivetro.ui.SkipButton;
import com.mivetro.ui.TimerProgressBar;
import com.mivetro.utilities.FullScreenImageButton;
import com.mivetro.utilities.JsonEscape;
import com.mivetro.utilities.analytics.FileSaver;
import com.mivetro.utilities.resources.ArrayLoaderHelper;
import com.mivetro.utilities.resources.CacheManager;
import com.mivetro.utilities.resources.DownloadFileInfo;
import com.mivetro.utilities.resources.FileSavedValidator;
import com.mivetro.utilities.resources.IArrayLoaderHelperListener;
import com.mivetro.utilities.resources.IDownloadListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

/** The rules MiveTro rests on: the cache's downloads and eviction, the event file, JSON escaping, the pinned resources. */
@RunWith(RobolectricTestRunner.class)
public class MiveTroRulesTest {

    Activity game;

    @Before
    public void startGame() throws Exception {
        MiveTroTest.resetSdk();
        game = Robolectric.buildActivity(CustomActivity.class).setup().get();
    }

    @Test
    public void cacheOverItsSizeDropsOldestFilesButKeepsReservedOnes() throws Exception {
        ResourceManager.getInstance().initialize(game);
        File dir = new File(ResourceManager.getInstance().pathToCacheDirectory());
        String[] names = {"oldest.mp4", "older.mp4", "newest.mp4"};
        for (int i = 0; i < names.length; i++) {
            try (RandomAccessFile file = new RandomAccessFile(new File(dir, names[i]), "rw")) {
                file.setLength(Constants.MaxCacheSize * 2 / 5); // three of them exceed the cache by a fifth
            }
            assertTrue(new File(dir, names[i]).setLastModified(1_000_000_000_000L + i * 60_000L));
        }
        ReserveManager.getInstance().reserve("oldest.mp4");

        CacheManager.getInstance().needSpace(0);

        assertTrue(new File(dir, "oldest.mp4").exists());
        assertFalse(new File(dir, "older.mp4").exists());
        assertTrue(new File(dir, "newest.mp4").exists());
        CacheManager.getInstance().needSpace(0);
        assertTrue(new File(dir, "newest.mp4").exists());
    }

    @Test
    public void eventFileKeepsQueuedEventsInOrderUpTo10MB() throws Exception {
        FileSaver saver = new FileSaver(game);
        saver.save("{\"first\":1}");
        saver.save("{\"second\":2}");
        assertEquals("{\"first\":1}", saver.getFirstEvent());
        saver.removeFirstLine();
        assertEquals("{\"second\":2}", saver.getFirstEvent());
        saver.removeFirstLine();
        assertFalse(saver.hasSavedEvents());

        File file = new File(game.getFilesDir(), "mivetro-events.dat");
        try (RandomAccessFile full = new RandomAccessFile(file, "rw")) {
            full.setLength(10L * 1024 * 1024);
        }
        saver.save("{\"third\":3}");
        assertEquals(10L * 1024 * 1024, file.length());
    }

    @Test
    public void jsonEscapeKeepsAnyTextIntactInsideAJsonString() throws Exception {
        String text = "say \"hi\" \\ path/to\n\ttab\r\b\f\u0001 ü";
        String escaped = JsonEscape.escape(text);
        assertEquals(text, new JSONObject("{\"k\":\"" + escaped + "\"}").getString("k"));
        assertEquals("a\\\"b\\\\c\\n\\u0001", JsonEscape.escape("a\"b\\c\n\u0001"));
        assertNull(JsonEscape.escape(null));
    }

    @Test
    public void layoutsInflatedThroughMiveTroRFindTheirViews() {
        View video = LayoutInflater.from(game).inflate(R.layout.exo_play_video_layout, null);
        assertTrue(video.findViewById(R.id.player_view) instanceof PlayerView);
        assertTrue(video.findViewById(R.id.fullScreenButton) instanceof Button);
        assertTrue(video.findViewById(R.id.topContainer) != null);
        assertTrue(video.findViewById(R.id.skipButton) instanceof SkipButton);
        assertTrue(video.findViewById(R.id.timerButton) instanceof TimerProgressBar);
        assertTrue(video.findViewById(R.id.soundButton) instanceof ImageButton);

        View post = LayoutInflater.from(game).inflate(R.layout.post_video_layout, null);
        assertTrue(post.findViewById(R.id.fullScreenImageButton) instanceof FullScreenImageButton);
        assertTrue(post.findViewById(R.id.closeButton) instanceof ImageButton);
        assertTrue(post.findViewById(R.id.buttonInstall) instanceof Button);
        assertTrue(post.findViewById(R.id.motivationLayout) instanceof LinearLayout);
        assertTrue(post.findViewById(R.id.currencyIcon) instanceof ImageView);
    }

    /** Readies the ad server and the cache for direct downloads; returns the cache name of the server's file. */
    String startDownloads(String file) {
        StubServers.start();
        StubServers.reset();
        ShadowStatFs.registerStats(game.getExternalCacheDir(), 200000, 100000, 100000);
        ResourceManager.getInstance().initialize(game);
        FileSavedValidator.getInstance().initialize(game);
        return ResourceManager.convertURLToFileName(StubServers.ads.url("/files/" + file));
    }

    @Test
    public void arrayLoaderHandsOnEachLoadedFileAlsoOneSentWithoutLength() {
        String image = startDownloads("image.png");
        String chunked = ResourceManager.convertURLToFileName(StubServers.ads.url("/files/chunked.png"));
        List<String> got = new ArrayList<>();
        ArrayLoaderHelper helper = new ArrayLoaderHelper();
        helper.setListener(new IArrayLoaderHelperListener() {
            @Override public void finishLoadingResources(ArrayList<DownloadFileInfo> all) { all.forEach(info -> got.add(info.fileName)); }
            @Override public void errorLoadingResourcesByHelper(LoadError error) { got.add("error " + error); }
        });
        helper.addNewForLoad(StubServers.ads.url("/files/image.png"), false);
        helper.addNewForLoad(StubServers.ads.url("/files/chunked.png"), false);
        helper.startLoad();

        assertEquals(seen(image, chunked), got);
        assertTrue(ResourceManager.getInstance().isLoaded(chunked));
        assertEquals(new File("stubs/servers/files/image.png").length(), new File(ResourceManager.getInstance().pathToFile(chunked)).length());
    }

    @Test
    public void aChunkThatCantBeSavedFailsTheFileOnceAndTheQueueGoesOn() {
        String first = startDownloads("first.png");
        String second = ResourceManager.convertURLToFileName(StubServers.ads.url("/files/second.png"));
        List<String> got = new ArrayList<>();
        ResourceManager.getInstance().loadUrl(StubServers.ads.url("/files/first.png"), new IDownloadListener() {
            @Override public void startLoading(String name) {
                got.add("start " + name);
                if (name.equals(first)) { // its data can't be written, and the next file is asked for meanwhile
                    File file = new File(ResourceManager.getInstance().pathToFile(name));
                    assertTrue(file.delete() && file.mkdir());
                    ResourceManager.getInstance().loadUrl(StubServers.ads.url("/files/second.png"), this);
                }
            }
            @Override public void receiveData(int length) { }
            @Override public void finishLoading(String name) { got.add("finish " + name); }
            @Override public void errorLoadingResource(String name, LoadError error) { got.add("error " + name); }
        });

        // the queue starts the next file before the failed one's own listener hears of it
        assertEquals(seen("start " + first, "start " + second, "finish " + second, "error " + first), got);
    }

    @Test
    public void cacheFileNameTakesItsExtensionOnlyFromTheUrlPathsLastSegment() {
        assertTrue(ResourceManager.convertURLToFileName("https://ads.example/files/image").matches("[0-9a-f]{32}"));
        assertTrue(ResourceManager.convertURLToFileName("https://ads.example/files/image?v=1.5").matches("[0-9a-f]{32}"));
        assertTrue(ResourceManager.convertURLToFileName("https://ads.example/files/video.mp4?v=1").matches("[0-9a-f]{32}\\.mp4"));
    }
}
