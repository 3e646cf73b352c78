/*
 * Runs one video ad placement from server request through file download, playback, post-video
 * screen, click-through and teardown. cache() and show() queue requestAd on a single-thread
 * executor, and a successful reply goes to loadAdResource, which reserves file names and downloads
 * the images through ArrayLoaderHelper. The helper's completion callback then prepares the video
 * in PlayerController. When the player reports prepared, readiness is checked and playback starts
 * if a show is pending. Failures go through repeatRequestAfterError, which retries after a delay
 * or after an activity resumes. Closing ends in didHidePostVideo, which releases reservations,
 * nulls the executor, handler and player, and fires the close and reward callbacks.
 */
package com.mivetro.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mivetro.AdError;
import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.ArrayLoaderHelper;
import com.mivetro.utilities.resources.DownloadFileInfo;
import com.mivetro.utilities.resources.IArrayLoaderHelperListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;
import com.mivetro.video.playvideo.PlayerController;
import com.mivetro.video.playvideo.PlayerControllerListener;
import com.mivetro.video.postvideo.PostVideoController;
import com.mivetro.video.postvideo.PostVideoControllerListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Acts as listener for the resource loader, the player, the post-video screen and activity resume,
 * so all progress arrives through the callbacks below.
 */
public class VideoViewController implements IArrayLoaderHelperListener,
        PlayerControllerListener, PostVideoControllerListener, ActivityResumeListener {
    private PlayerController playerController;
    private PostVideoController postVideoController;
    private ArrayLoaderHelper loaderHelper;

    private VideoViewControllerListener listener;

    /**
     * File names derived from the current ad's URLs and reserved in ReserveManager; null when
     * nothing is reserved.
     */
    private ArrayList<String> reservedNames;

    private String placementId;
    private JSONObject jsonAd;

    /**
     * Seconds-or-units value from the ad's "skipVideo" field, or -1 when the field is absent.
     */
    private int allowSkipAfter;
    private boolean soundEnable = true;
    private boolean showing;
    /**
     * Volatile because they are written on the executor thread and read from the caller's and main
     * threads; ready means images loaded and player prepared, loading spans from requestAd until
     * readiness or an error.
     */
    private volatile boolean ready, loading;
    private boolean tapClose;
    private boolean alreadySendTap;
    private boolean tapAd;
    private boolean sentWatchedAd = false;
    private boolean sentStartWatchingAd = false;
    /**
     * When true, playback starts as soon as everything is ready, and the videoDidCache
     * notification is suppressed.
     */
    private boolean showAfterCached;
    private boolean isSuccessfulWatchVideo;
    private boolean videoActivityDestroyed;
    private boolean postActivityDestroyed;
    private ExecutorService service;
    private Handler uiHandler;
    /**
     * Set before a task is submitted and cleared when it starts, so cache() and show() do not
     * queue a second request meanwhile.
     */
    private volatile boolean hasWaitedProcess;
    /**
     * Same object as this, kept so anonymous Runnables can register the controller as a resume
     * listener.
     */
    private VideoViewController instance;
    /**
     * True while a retry is deferred until an activity resumes.
     */
    private boolean waitResumeForRequest;
    private boolean requestShow;
    /**
     * Ensures videoDidCache is reported at most once per instance.
     */
    private boolean invokedCache;
    private InvokeListenerMethods invoker;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(VideoViewControllerListener listener) {
        this.listener = listener;
    }

    public void setInvoker(InvokeListenerMethods invoker) {
        this.invoker = invoker;
    }

    public VideoViewController() {
        this.playerController = new PlayerController();
        this.service = Executors.newSingleThreadExecutor();
        this.uiHandler = new Handler(Looper.getMainLooper());

        this.instance = this;
    }

    /**
     * Queues a request only when the controller is idle: not ready, not loading, not showing and
     * with no task already queued.
     */
    public void cache() {
        if (ready) {
            Log.log("[VideoViewController][cache] Warning: Invoke cache, when video is ready.");
            return;
        }
        if (loading) {
            Log.log("[VideoViewController][cache] Warning: Invoke cache twice, video now loading...");
            return;
        }
        if (showing) {
            Log.log("[VideoViewController][cache] Warning: Invoke cache, during video showing.");
            return;
        }

        if (hasWaitedProcess) {
            Log.log("[VideoViewController][cache] Warning: Has waiting process.");
            return;
        }

        // Set before submitting so a second call made before the task runs is rejected above.
        hasWaitedProcess = true;

        service.submit(new Runnable() {
            @Override
            public void run() {
                hasWaitedProcess = false;
                requestAd();
            }
        });
    }

    /**
     * Records the show request before checking loading, so a load already in progress starts
     * playback by itself when playerControllerPrepared sees showAfterCached; an already ready ad
     * plays at once, otherwise a request is queued.
     */
    public void show() {
        if (showing) {
            Log.log("[VideoViewController][show] Warning: Invoke cache, during video showing.");
            return;
        }
        showAfterCached = true;
        requestShow = true;
        if (loading) {
            Log.log("[VideoViewController][show] Warning: Invoke cache twice, video now loading...");
            return;
        }

        if (hasWaitedProcess) {
            Log.log("[VideoViewController][show] Warning: Has waiting process.");
            return;
        }

        if (!ready) {
            hasWaitedProcess = true;
            service.submit(new Runnable() {
                @Override
                public void run() {
                    hasWaitedProcess = false;
                    requestAd();
                }
            });
        } else {
            showReadyVideo();
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isRequestShow() {
        return this.requestShow;
    }

    /**
     * Runs on the executor thread; an HTTP 200 reply with data is passed to loadAdResource, while
     * a null entity, another code, null data or any exception leads to repeatRequestAfterError.
     */
    private void requestAd() {
        try {
            ResponceEntity entity;
            JSONObject json;
            // This request replaces any retry that was waiting for an activity resume.
            waitResumeForRequest = false;
            // Guards against two queued tasks both reaching the network.
            if (loading) {
                Log.log("[VideoViewController][requestAd] Cancel, loading...");
                return;
            }
            loading = true;

            Log.log("[VideoViewController][requestAd] Request Video Ad");
            json = new JSONObject();
            json.put("appId", Configuration.getInstance().getAppID());
            json.put("randomUID", Configuration.getInstance().getRandomUID());
            json.put("placementId", placementId);
            json.put("orientation", Configuration.getInstance().getCurrentOrientation());
            json.put("isMobileNetwork", Configuration.getInstance().isMobileNetwork());

            // Wraps the fields so the body reads {"getVideo":{"appId":…,"placementId":…,…}}.
            json = new JSONObject().put("getVideo", json);

            entity = HTTPRequest.sendRequest(json.toString());
            if (entity != null) {
                if (entity.code == 200) {
                    if (entity.data != null) {
                        loadAdResource(entity.data);
                        return;
                    }
                }
            }

            Log.log("[VideoViewController][requestAd] Error request video ad.");
            repeatRequestAfterError();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "requestAd", e.getMessage());
            Log.log("[VideoViewController][requestAd] Error! " + e.getMessage());
            repeatRequestAfterError();
        }
    }

    private void loadAdResource(JSONObject jsonAd) {
        try {
            if (jsonAd == null) {
                Profiling.sendEvent("Info", "VideoViewController", "loadAdResource", "Error! Json Ad can't equals nil.");
                Log.log("[VideoViewController][loadAdResource] Error! Json Ad can't equals nil.");
                repeatRequestAfterError();
                return;
            }
            // Reset for each new ad so a reward from an earlier playback is not carried over.
            isSuccessfulWatchVideo = false;
            this.jsonAd = jsonAd;
            // A server-side error resets every state flag and reports failure without scheduling a
            // retry.
            if (jsonAd.has("error")) {
                loading = false;
                ready = false;
                showing = false;
                showAfterCached = false;
                requestShow = false;
                int e = jsonAd.getInt("error");
                // The integer is used as an index into AdError's constants, so 0 selects the
                // first; an index out of range throws and ends in the retry path below.
                AdError error = AdError.values()[e];
                if (invoker != null) {
                    invoker.videoDidFailToLoad(placementId, error);
                }
                return;
            }
            // Missing "skipVideo" maps to -1 and missing "soundEnable" to true, and both are
            // pushed to the player before loading.
            if (jsonAd.has("skipVideo")) {
                allowSkipAfter = jsonAd.getInt("skipVideo");
            } else {
                allowSkipAfter = -1;
            }
            if (jsonAd.has("soundEnable")) {
                soundEnable = jsonAd.getBoolean("soundEnable");
            } else {
                soundEnable = true;
            }
            playerController.setSoundEnable(soundEnable);
            playerController.setAllowSkipAfter(allowSkipAfter);

            // Names are reserved before any download starts and before a missing imageURL can
            // abort this method.
            reserveAllResources(jsonAd);

            String imageUrl;

            loaderHelper = new ArrayLoaderHelper();
            loaderHelper.setListener(this);

            // getString throws when "imageURL" is missing, which sends control to the catch and a
            // retry.
            imageUrl = jsonAd.getString("imageURL");
            loaderHelper.addNewForLoad(imageUrl, false);

            // The currency icon is optional and only queued when both the object and its URL key
            // exist.
            if (jsonAd.has("motivationInfo")) {
                String iconUrl;
                JSONObject jsonObject = jsonAd.getJSONObject("motivationInfo");
                if (jsonObject.has("currencyIconURL")) {
                    iconUrl = jsonObject.getString("currencyIconURL");
                    loaderHelper.addNewForLoad(iconUrl, false);
                }
            }

            // The close and sound button images come from Configuration and are downloaded with
            // every ad.
            String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
            loaderHelper.addNewForLoad(closeButtonURL, false);

            String soundOffButtonURL = Configuration.getInstance().getSoundOffButtonURL();
            loaderHelper.addNewForLoad(soundOffButtonURL, false);

            String soundOnButtonURL = Configuration.getInstance().getSoundOnButtonURL();
            loaderHelper.addNewForLoad(soundOnButtonURL, false);

            // Completion arrives in finishLoadingResources and failure in
            // errorLoadingResourcesByHelper.
            loaderHelper.startLoad();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "loadAdResource", e.getMessage());
            Log.log("[VideoViewController][loadAdResource] Error loading = " + e.getMessage());
            repeatRequestAfterError();
        }
    }

    /**
     * Second loading stage, entered after the images finish; the player stores the video under a
     * file name derived from its URL and reports back through the PlayerControllerListener
     * callbacks.
     */
    private void loadVideoFile(JSONObject object) {
        try {
            String videoUrl = object.getString("videoURL");
            if (videoUrl == null) {
                repeatRequestAfterError();
                return;
            }
            String fileName = ResourceManager.convertURLToFileName(videoUrl);
            // The listener is attached before prepareFromURL so the prepared and error callbacks
            // reach this controller.
            playerController.setListener(this);
            playerController.prepareFromURL(videoUrl, fileName);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "loadVideoFile", e.getMessage());
            Log.log("[VideoViewController][loadVideoFile] Error load video file = " + e.getMessage());
            repeatRequestAfterError();
        }
    }

    /**
     * Returns true only for a non-null object that has both "videoURL" and "imageURL" keys.
     */
    private boolean isValid(JSONObject object) {
        if (object == null) {
            return false;
        }
        try {
            if (!object.has("videoURL")) {
                return false;
            }
            if (!object.has("imageURL")) {
                return false;
            }
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "isValid", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Reports the start of watching once per instance, since showWindow may run more than once;
     * adId is sent as null when the ad has none.
     */
    private void sendStartWatchingAd() {
        String adId = null;

        if (sentStartWatchingAd) {
            return;
        }

        sentStartWatchingAd = true;

        try {
            if (jsonAd.has("adId")) {
                adId = jsonAd.getString("adId");
            }

            EventSender.getInstance().sendStartWatchingAd(placementId, adId,
                    AdType.Video);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "sendStartWatchingAd", e.getMessage());
            e.printStackTrace();
        }
    }

    //region [[Reserv resources]]
    private void reserveAllResources(JSONObject object) {
        // Releases the previous ad's reservations before reserving the new one.
        if (reservedNames != null) {
            unreserveAllResources();
        }
        // Collects names for the image, optional currency icon, three button images and the video;
        // the image, icon and video sections each catch their own exceptions so one missing URL
        // does not stop the rest.
        reservedNames = new ArrayList<String>();
        try {
            String imageUrl = object.getString("imageURL");
            reservedNames.add(ResourceManager.convertURLToFileName(imageUrl));
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "reserveAllResources", e.getMessage());
            Log.log("[VideoViewController][reserveAllResources] Hasn't post image");
        }
        try {
            if (object.has("motivationInfo")) {
                String iconUrl;
                JSONObject jsonObject = object.getJSONObject("motivationInfo");
                if (jsonObject.has("currencyIconURL")) {
                    iconUrl = jsonObject.getString("currencyIconURL");
                    reservedNames.add(ResourceManager.convertURLToFileName(iconUrl));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
        reservedNames.add(ResourceManager.convertURLToFileName(closeButtonURL));

        String soundOffButtonURL = Configuration.getInstance().getSoundOffButtonURL();
        reservedNames.add(ResourceManager.convertURLToFileName(soundOffButtonURL));

        String soundOnButtonURL = Configuration.getInstance().getSoundOnButtonURL();
        reservedNames.add(ResourceManager.convertURLToFileName(soundOnButtonURL));

        try {
            String videoUrl = object.getString("videoURL");
            reservedNames.add(ResourceManager.convertURLToFileName(videoUrl));
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "reserveAllResources", "Hasn't video. Message = " + e.getMessage());
            Log.log("[VideoViewController][reserveAllResources] Hasn't video");
        }
        String s;
        // Null or empty names are skipped rather than reserved.
        for (int i = 0; i < reservedNames.size(); i++) {
            s = reservedNames.get(i);
            if (s == null || s.isEmpty()) {
                continue;
            }
            ReserveManager.getInstance().reserve(s);
        }
    }

    /**
     * Each name is unreserved and its link removed from ResourceManager, then the list is dropped
     * so the next reserveAllResources starts fresh.
     */
    private void unreserveAllResources() {
        try {
            String s;
            for (int i = 0; i < reservedNames.size(); i++) {
                s = reservedNames.get(i);
                if (s == null || s.isEmpty()) {
                    continue;
                }
                ReserveManager.getInstance().unReserve(s);
                ResourceManager.getInstance().removeLink(s);
            }
            if (reservedNames != null) {
                reservedNames.clear();
                reservedNames = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    private void destroy() {
        // Detaches the post-video screen and loader helper from this controller and drops the ad
        // data before releasing the threads.
        try {
            listener = null;

            playerController = null;
            if (postVideoController != null) {
                postVideoController.setListener(null);
                postVideoController = null;
            }
            if (loaderHelper != null) {
                loaderHelper.setListener(null);
                loaderHelper = null;
            }
            jsonAd = null;
            if (service != null) {
                // shutdown lets tasks already submitted finish but rejects any new submission.
                service.shutdown();
                service = null;
            }
            if (uiHandler != null) {
                // A null token removes every pending Runnable on this handler, including a queued
                // playback start or post-view creation.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region [[Show Window]]
    private void showWindow() {
        // Without a running activity nothing is shown and the ready state is left as it was.
        if (!ActivityFactory.getInstance().isRunning()) {
            Log.log("[VideoViewController][showWindow] App don't running");
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper; ready is cleared so a later show() does not replay this
                // ad as ready.
                playerController.play();
                showing = true;
                showAfterCached = true;
                ready = false;
                sendStartWatchingAd();
            }
        });
    }

    private void hideWindow() {
        // Flags are cleared synchronously, before the views close on the main thread.
        showing = false;
        requestShow = false;
        if (invoker != null) {
            invoker.videoWindowWillClose(placementId);
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    playerController.closeView();
                    // Both closes share one try, so an exception from the player close skips the
                    // post-video close and is only reported.
                    postVideoController.closeView();
                } catch (Exception e) {
                    Profiling.sendEvent("Error", "VideoViewController", "hideWindow", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        if (listener != null) {
            listener.hide(this);
        }
    }
    //endregion

    private void showPostVideoView() {
        // Checked here to avoid posting, and again inside the Runnable because finishedPlaying,
        // tapCloseView and errorPlayingVideo can each queue a post before the first one creates
        // the controller.
        if (postVideoController != null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (postVideoController != null) {
                    return;
                }
                postVideoController = new PostVideoController(jsonAd);
                postVideoController.setListener(VideoViewController.this);
                postVideoController.show();
                // The video counts as dismissed when the post-video screen replaces it.
                if (invoker != null) {
                    invoker.videoDidDismiss(placementId);
                }
            }
        });
    }

    /**
     * True only when the loader has finished and the player is prepared; as a side effect it
     * clears loading, ending the loading state.
     */
    private boolean isReadyAllResources() {
        if (loaderHelper == null || !loaderHelper.isLoaded()) {
            return false;
        }
        if (!playerController.isPrepared()) {
            return false;
        }
        loading = false;
        return true;
    }

    private void repeatRequestAfterError() {
        // An error during playback clears showAfterCached so the retried ad is cached rather than
        // played automatically.
        if (showing) {
            showAfterCached = false;
        }
        loading = false;
        ready = false;
        showing = false;

        // Keeps cache() and show() from queuing their own request while the delayed retry is
        // pending.
        hasWaitedProcess = true;
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep occupies the single executor thread, so tasks submitted meanwhile,
                    // such as a click request, wait behind it.
                    Thread.sleep(Constants.DelayRepeatRequest);
                    hasWaitedProcess = false;
                    // App is in background: retry once an activity resumes
                    if (!ActivityFactory.getInstance().isRunning()) {
                        waitResumeForRequest = true;
                        ActivityFactory.getInstance().addResumeListener(instance);
                        return;
                    }
                    requestAd();
                } catch (Exception e) {
                    Profiling.sendEvent("Error", "VideoViewController", "repeatRequestAfterError", e.getMessage());
                    Log.log("[VideoViewController][repeatRequestAfterError] Exception: " + e.getMessage());
                }
            }
        });
    }

    private void showReadyVideo() {
        // Reset so click() opens the target for this showing.
        tapClose = false;
        showWindow();
    }

    /**
     * Image downloads are done; the downloaded list is not consulted and the video URL is read
     * again from jsonAd.
     */
    @Override
    public void finishLoadingResources(ArrayList<DownloadFileInfo> results) {
        loadVideoFile(jsonAd);
    }

    @Override
    public void errorLoadingResourcesByHelper(LoadError error) {
        // Lack of disk space is reported to the listener and ends the controller without retrying;
        // any other load error retries.
        if (error == LoadError.ErrorNoFreeSpace) {
            listener.error(this, AdError.ErrorNoFreeDiskSpace);
            destroy();
        } else {
            repeatRequestAfterError();
        }
    }

    @Override
    public void tapCloseView() {
        try {
            // The user closed during playback: the player stops and the post-video screen takes
            // over.
            playerController.stop();
            showPostVideoView();
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "tapCloseView", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void videoWindowWillDisplay() {
        // Forwards the player's display events to the invoker, tagged with this placement.
        if (invoker != null) {
            invoker.videoWindowWillDisplay(placementId);
        }
    }

    @Override
    public void didShowView() {
        if (invoker != null) {
            invoker.videoWindowDidDisplay(placementId);
        }
    }

    @Override
    public void finishedPlaying() {
        // Marks a complete watch, which later makes didHidePostVideo report a reward.
        isSuccessfulWatchVideo = true;

        String adId = null;
        try {
            if (jsonAd.has("adId")) {
                adId = jsonAd.getString("adId");
            }

            // The watched event is sent at most once per instance.
            if (!sentWatchedAd) {
                sentWatchedAd = true;

                EventSender.getInstance().sendWatchedAd(placementId, adId,
                        AdType.Video);
            }

        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "finishedPlaying", e.getMessage());
            e.printStackTrace();
        }
        showPostVideoView();
    }

    @Override
    public void playerControllerPrepared() {
        // Becomes ready only when the images are also loaded.
        if (isReadyAllResources()) {
            ready = true;
        }
        // videoDidCache fires once, only for a cache without a pending show and only when the
        // video file is fully on disk; if the file is still downloading, finishLoadingFile reports
        // it later.
        if (!showAfterCached && !invokedCache && isDownloadedFile()) {
            invokedCache = true;
            if (invoker != null) {
                invoker.videoDidCache(placementId);
            }
        }
        // A pending show starts now; for example show() called during loading set showAfterCached,
        // so this path plays instead of reporting a cache.
        if (isReadyAllResources() && showAfterCached) {
            showWindow();
        }
    }

    @Override
    public void finishLoadingFile() {
        // Reports the deferred cache once the file finishes downloading, under the same conditions
        // as playerControllerPrepared.
        if (ready && !showAfterCached && !invokedCache && isDownloadedFile()) {
            invokedCache = true;
            if (invoker != null) {
                invoker.videoDidCache(placementId);
            }
        }
    }

    @Override
    public void videoActivityForceDestroyed() {
        // Handles the video activity disappearing without a normal close; runs once, and when no
        // post-video screen exists it reports dismissal and continues with the post-screen
        // teardown.
        if (videoActivityDestroyed) {
            return;
        }
        videoActivityDestroyed = true;
        if (postVideoController == null) {
            if (invoker != null) {
                invoker.videoDidDismiss(placementId);
            }
            postActivityForceDestroyed();
        }
    }

    private boolean isDownloadedFile() {
        try {
            // Any failure, such as a missing "videoURL", counts as not downloaded.
            String videoUrl = jsonAd.getString("videoURL");
            String fileName = ResourceManager.convertURLToFileName(videoUrl);
            return ResourceManager.getInstance().isLoaded(fileName);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "reserveAllResources", "Hasn't video. Message = " + e.getMessage());
            Log.log("[VideoViewController][reserveAllResources] Hasn't video");
        }
        return false;
    }

    @Override
    public void errorPlayingVideo(int error) {
        // An error during playback moves on to the post-video screen; before playback the ad is
        // discarded and requested again.
        if (showing) {
            showPostVideoView();
        } else {
            repeatRequestAfterError();
        }
    }

    @Override
    public void tapClosePostVideo() {
        // Set before hiding so a click reply arriving later does not open the browser.
        tapClose = true;
        hideWindow();
    }

    @Override
    public void postActivityForceDestroyed() {
        // Runs the video-activity handler first if it has not run, marks itself done, then repeats
        // hideWindow's notifications and performs the final teardown.
        if (postActivityDestroyed) {
            return;
        }
        if (!videoActivityDestroyed) {
            videoActivityForceDestroyed();
        }
        postActivityDestroyed = true;
        showing = false;
        requestShow = false;
        if (invoker != null) {
            invoker.videoWindowWillClose(placementId);
        }
        if (listener != null) {
            listener.hide(this);
        }
        didHidePostVideo();
    }

    //region [[Tap Target]]
    @Override
    public void tapTarget() {
        // Once the server has acknowledged a click, later taps open the target directly; while a
        // request is outstanding, tapAd rejects new ones.
        if (alreadySendTap) {
            click();
            return;
        }
        if (tapAd) {
            Log.log("Already sent clickAd to the server, wait response.");
            return;
        }
        tapAd = true;
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponceEntity entity;
                    JSONObject json;

                    json = new JSONObject();
                    json.put("appId", Configuration.getInstance().getAppID());
                    json.put("randomUID", Configuration.getInstance().getRandomUID());
                    json.put("appUserId", Configuration.getInstance().getAppUserId());
                    json.put("placementId", placementId);
                    // The ad type is sent as its enum ordinal.
                    json.put("adType", AdType.Video.ordinal());
                    if (jsonAd.has("adId")) {
                        json.put("adId", jsonAd.getString("adId"));
                    }

                    json = new JSONObject().put("clickAd", json);
                    Log.log("[VideoViewController][tapTarget] Send click to server");

                    entity = HTTPRequest.sendRequest(json.toString());
                    if (entity != null) {
                        if (entity.code == 200) {
                            alreadySendTap = true;
                            // Called here on the executor thread, whereas the direct path above
                            // runs on the caller's thread.
                            click();
                            tapAd = false;
                            return;
                        }
                    }
                    Log.log("[VideoViewController][tapTarget] Error request click ad.");
                    // Cleared on every failure path so the next tap sends the request again.
                    tapAd = false;
                } catch (Exception e) {
                    tapAd = false;
                    Profiling.sendEvent("Error", "VideoViewController", "tapTarget", e.getMessage());
                }
            }
        });
    }

    private void click() {
        // Does nothing after the post-video screen was closed or when no activity is running to
        // start the browser from.
        if (tapClose) {
            Log.log("[VideoViewController][click] Receive responce from server on clickAd request, but video already closed.");
            return;
        }
        if (!ActivityFactory.getInstance().isRunning()) {
            Log.log("[VideoViewController][click] App don't running");
            return;
        }
        if (invoker != null) {
            invoker.videoPostViewDidClick(placementId);
        }
        try {
            String targetUrl = jsonAd.getString("targetURL");
            // Opens "targetURL" with ACTION_VIEW in the current activity; a missing URL or no
            // matching activity is caught and logged.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            ActivityFactory.getInstance().getCurrentActivity().startActivity(browserIntent);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoViewController", "tapTarget", e.getMessage());
            Log.log("[VideoViewController][tapTarget] Error open target URL: " + e.getMessage());
        }
    }
    //endregion

    @Override
    public void didHidePostVideo() {
        // Final teardown: reservations are released and the controller destroyed before the close
        // callback, and the reward is reported only if finishedPlaying was reached.
        unreserveAllResources();
        destroy();
        if (invoker != null) {
            invoker.videoWindowDidClose(placementId);
        }
        if (isSuccessfulWatchVideo) {
            if (invoker != null) {
                invoker.videoReceiveReward(placementId);
            }
        }
    }

    //region [[Activity Resume Listener]]

    @Override
    public void resume() {
        // Resume listening is one-shot; a deferred retry restarts through repeatRequestAfterError
        // and so waits the delay again.
        ActivityFactory.getInstance().removeResumeListener(instance);
        if (waitResumeForRequest) {
            waitResumeForRequest = false;
            repeatRequestAfterError();
        }
    }
    //endregion
}
