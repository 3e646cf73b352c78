/*
 * Single entry point of the SDK, built around one lazily created instance that the static API
 * methods share. initialize stores the context and app ID, then queues setup work and a server
 * initialization request on a single-thread executor, so those steps, the retries and the purchase
 * and user-ID tasks all run one after another. Until the server reply is parsed, video requests
 * are kept in waitingList and a reward request is kept as a flag; parseInitialization then sets
 * initialized under the class lock and replays them. Failed requests wait a fixed delay and retry,
 * or wait for an activity resume through the ActivityResumeListener callback.
 */
package com.mivetro;

import android.content.Context;
import android.os.Build;

import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.motivatedrewards.MotivatedRewardManager;
import com.mivetro.profiling.DeviceInfoHelper;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.JsonEscape;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.WaitInfo;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.CacheManager;
import com.mivetro.utilities.resources.FileSavedValidator;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main class of SDK. Provides work with content
 */
public class MiveTro implements ActivityResumeListener {
    /**
     * Created on first use by getInstance; each static method works on this one object.
     */
    private static MiveTro instance;

    private Context context;
    private String appId;

    /**
     * Static, set by initialize only after the Android version check passes; every public method
     * except setListener and setLogEnable refuses to work while it is false.
     */
    private static boolean initializeInvoked;
    /**
     * Becomes true only in parseInitialization, inside the class lock, after the server reply has
     * been accepted.
     */
    private boolean initialized;
    /**
     * Set when an initialization request starts and cleared only after a retry delay, so at most
     * one request is in progress; after a success it stays true.
     */
    private boolean loading;

    private JSONObject initializationJson;
    /**
     * True while a retry is deferred until an activity resumes; resume reads and clears it.
     */
    private boolean waitResumeForRequest;
    /**
     * Error text sent by the server; while it is set, the video, purchase and user-ID methods log
     * it and do nothing.
     */
    private String error;

    private InvokeListenerMethods invoker;
    private ExecutorService service;

    /**
     * Records a reward request made before initialization finished, so that parseInitialization
     * can send it later.
     */
    private static boolean waitRequestRewards;
    private VideoManager videoManager;
    private MotivatedRewardManager motivatedRewardManager;

    /**
     * Video requests made before initialization, replayed in order once the server reply is
     * parsed.
     */
    private ArrayList<WaitInfo> waitingList = new ArrayList<WaitInfo>();

    /**
     * Adds the ability to control loading and display function of miveTro in the application
     * @param listener listener which will be called to respond to events.
     * Listener must inherit from {@link com.mivetro.IMiveTroListener}
     */
    public static void setListener(IMiveTroListener listener) {
        // Calls getInstance, so this can be called before initialize.
        getInstance().invoker.setListener(listener);
    }

    /**
     * Initializing the MiveTro. Connecting to the server and requests ad units
     * @param context from which MiveTro controls function of
     * @param appId Application ID from personal cabinet
     */
    public static void initialize(Context context, String appId) {
        // Versions below the minimum return at once, leaving initializeInvoked false, so every
        // later call is refused as well.
        if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
            Log.warning("[MiveTro][initialize] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        // Set before the setup task runs, so the other methods accept calls and queue work while
        // initialization is still in progress.
        initializeInvoked = true;

        try {
            // Profiling is enabled before appOpen so that the app-open event is sent.
            Profiling.setSendProfilingEnabled(true);
            Profiling.appOpen(context);

            getInstance().context = context;
            getInstance().appId = appId;

            getInstance().init();
        }catch(Exception e) {
            // Exceptions thrown here on the caller's thread are reported as a profiling event;
            // failures inside the queued tasks are only printed.
            Profiling.sendEvent("Error", "MiveTro", "initialize", e.getMessage());
            e.printStackTrace();
        }
    }


    // video ad --------------------------------------------------------------------------
    /**
     * Preloads an video ad for a certain placement
     * @param placementId Placement ID for which loading an ad from personal cabinet
     */
    public static synchronized void cacheVideo(String placementId) {
        if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
            Log.warning("[MiveTro][cacheVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        // Calls made before initialize are dropped, not queued.
        if(!initializeInvoked) {
            Log.warning("[MiveTro][cacheVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        MiveTro miveTro = getInstance();
        // A server-reported error disables caching for the rest of the session, since only a later
        // successful parse clears it.
        if(miveTro.error != null) {
            Log.warning("[MiveTro] Error! Description: " + miveTro.error);
            return;
        }

        if(miveTro.initialized) {
            miveTro.videoManager.cacheVideo(placementId);
        }else {
            // Queued with show set to false, so the replay only caches this placement.
            miveTro.waitingList.add(new WaitInfo(AdType.Video, placementId, false));
        }
    }

    /**
     * Checks if there cached an ad
     * @param placementId Placement ID for which loading an ad from personal cabinet
     * @return true if ad is ready to show or false if ad is not ready
     */
    public static boolean isReadyVideo(String placementId) {
        if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
            Log.warning("[MiveTro][isReadyVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return false;
        }

        if(!initializeInvoked) {
            Log.warning("[MiveTro][isReadyVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return false;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null) {
            Log.warning("[MiveTro][isReadyVideo] Error! Description: " + miveTro.error);
            return false;
        }

        // Before initialization ends the answer is false, and the request is not queued.
        if(miveTro.initialized) {
            return getInstance().videoManager.isReady(placementId);
        }

        return false;
    }

    /**
     * Shows an ad for a certain placement, or caches it if it can't be shown yet
     * @param placementId Placement ID for which loading an ad from personal cabinet
     */
    public static synchronized void showVideo(String placementId) {
        if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
            Log.warning("[MiveTro][showVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked) {
            Log.warning("[MiveTro][showVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null) {
            Log.warning("[MiveTro][showVideo] Error! Description: " + miveTro.error);
            return;
        }

        if(miveTro.initialized) {
            // When the video manager reports true for this placement, the call caches the video
            // instead of showing it.
            if(miveTro.videoManager.isRequestShowWithout(placementId)) {
                getInstance().videoManager.cacheVideo(placementId);
            }else {
                getInstance().videoManager.showVideo(placementId);
            }
        }else {
            miveTro.waitingList.add(new WaitInfo(AdType.Video, placementId, true));
        }
    }

    /**
     * Modifying log output
     * @param enableLogs true if application logs required or false if not
     */
    public static void setLogEnable(boolean enableLogs) {
        Log.enableLogs = enableLogs;
    }

    /**
     * This methods sends the data to the server when making purchases.
     * @param inappPrice         the price of the product
     * @param inappCurrencyName  product currency, such as "USD"
     * @param inappPurchaseData  purchase information parameter
     * @param inappDataSignature purchase verification parameter
     */
    public static void eventPurchase(final double inappPrice, final String inappCurrencyName, final String inappPurchaseData,
                                     final String inappDataSignature) {

        if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
            Log.warning("[MiveTro][purchase] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked) {
            Log.warning("[MiveTro][purchase] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }


        // The error check runs inside the task, so it sees the value left by tasks queued earlier,
        // such as the initialization parse.
        getInstance().service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    MiveTro miveTro = getInstance();
                    if(miveTro.error != null) {
                        Log.warning("[MiveTro][purchase] Error! Description: " + miveTro.error);
                        return;
                    }

                    EventSender.getInstance().sendEventPurchase(inappPrice, inappCurrencyName, inappPurchaseData, inappDataSignature);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Setter of app user id
     * @param appUserId user id assigned by the application (can be any value)
     */
    public static void setAppUserId(final String appUserId) {
        if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
            Log.warning("[MiveTro][setAppUserId] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked) {
            Log.warning("[MiveTro][setAppUserId] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        // Runs on the same executor as initialization, so the ID is stored after Configuration has
        // been initialized by the setup task queued before it.
        getInstance().service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    MiveTro miveTro = getInstance();
                    if(miveTro.error != null) {
                        Log.warning("[MiveTro][setAppUserId] Error! Description: " + miveTro.error);
                        return;
                    }

                    Configuration.getInstance().setAppUserId(appUserId);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // motivated rewards ------------------------------------------------------------------------
    /**
     * Request for motivated rewards will be sent to the server, after that SDK will call {@link IMiveTroListener}
     */
    public static void requestMotivatedRewards() {
        try {
            if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
                Log.warning("[MiveTro][requestMotivatedRewards] Warning: MiveTro doesn't support Android versions earlier than 16!");
                return;
            }

            if(!initializeInvoked) {
                Log.warning("[MiveTro][requestMotivatedRewards] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
                return;
            }

            // Only one pending request is kept; repeated calls before initialization still lead to
            // a single request.
            if(!getInstance().initialized) {
                waitRequestRewards = true;
                return;
            }

            // Runs on the executor, so the request is sent off the caller's thread.
            getInstance().service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        getInstance().motivatedRewardManager.requestMotivatedRewards();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove successfully showed motivated rewards
     * @param rewardIds array of identifiers has string type
     */
    public static void removeMotivatedRewards(final String[] rewardIds) {
        try {
            if(Constants.MinAndroidVersion > Build.VERSION.SDK_INT) {
                Log.warning("[MiveTro][removeMotivatedRewards] Warning: MiveTro doesn't support Android versions earlier than 16!");
                return;
            }

            if(!initializeInvoked) {
                Log.warning("[MiveTro][removeMotivatedRewards] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
                return;
            }

            // Unlike the request method, this does not wait for initialization; when called after
            // initialize has returned, the task runs after the setup task that creates
            // motivatedRewardManager.
            getInstance().service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        getInstance().motivatedRewardManager.removeMotivatedRewards(rewardIds);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    // private methods --------------------------------------------------------------------
    private static MiveTro getInstance() {
        // Builds the singleton with a fresh listener invoker and a single-thread executor;
        // EventSender.getInstance is also called here.
        if(instance == null) {
            instance = new MiveTro();
            instance.invoker = new InvokeListenerMethods();
            instance.service = Executors.newSingleThreadExecutor();
            EventSender.getInstance();
        }
        return instance;
    }

    private void init() {
        // Everything in this task runs on the executor thread, so the managers are set up before
        // any task queued later by the public methods.
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    EventSender.getInstance().initialize(context);
                    ActivityFactory.getInstance().initialize(context);
                    Configuration.getInstance().initialize(context);
                    Configuration.getInstance().setAppId(appId);
                    ResourceManager.getInstance().initialize(context);
                    FileSavedValidator.getInstance().initialize(context);
                    ReserveManager.getInstance();
                    CacheManager.getInstance();
                    // The reward manager shares the invoker, so reward callbacks reach the
                    // listener set through setListener.
                    motivatedRewardManager = new MotivatedRewardManager(invoker);

                    // requestInitialization queues another task, which starts only after this task
                    // ends, because the executor has one thread.
                    requestInitialization();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestInitialization() {
        try {
            service.submit(new Runnable() {
                @Override
                public void run() {

                    // A run that starts here means the deferred retry has been taken, so the
                    // resume flag is cleared.
                    waitResumeForRequest = false;

                    // Guards against a second request, for example from a repeated initialize
                    // call, while one is still pending or after one has succeeded.
                    if (loading) {
                        Log.log("[MiveTro][requestInitialization] Cancel, loading...");
                        return;
                    }

                    loading = true;

                    try {
                        // The body sent is {"getInitialization": {"appId": ..., "deviceInfo":
                        // {...}}}; the device name and referrer are escaped and URL-encoded first.
                        JSONObject mainJson = new JSONObject();
                        JSONObject valJson = new JSONObject();
                        valJson.put("appId", Configuration.getInstance().getAppID());

                        DeviceInfoHelper deviceInfoHelper = Profiling.getDeviceInfo();
                        JSONObject deviceInfoJson = new JSONObject();
                        deviceInfoJson.put("platformId", deviceInfoHelper.platformId());
                        deviceInfoJson.put("randomUID", Configuration.getInstance().getRandomUID());
                        deviceInfoJson.put("deviceId", deviceInfoHelper.deviceId());
                        deviceInfoJson.put("advertisingId", deviceInfoHelper.advertisingId());
                        deviceInfoJson.put("limitAdTracking", deviceInfoHelper.limitAdTracking());
                        deviceInfoJson.put("clientVersion", deviceInfoHelper.clientVersion());
                        deviceInfoJson.put("sdkVersion", Constants.SDKVersion);
                        deviceInfoJson.put("deviceName", encode(deviceInfoHelper.deviceName()));
                        deviceInfoJson.put("osVersion", deviceInfoHelper.OSVersion());
                        deviceInfoJson.put("dimensionX", deviceInfoHelper.dimensionX());
                        deviceInfoJson.put("dimensionY", deviceInfoHelper.dimensionY());
                        deviceInfoJson.put("ramSize", deviceInfoHelper.ramSize());
                        deviceInfoJson.put("gpuType", deviceInfoHelper.GPUType());
                        deviceInfoJson.put("language", deviceInfoHelper.language());
                        deviceInfoJson.put("bundleId", deviceInfoHelper.bundleId());
                        deviceInfoJson.put("referrer", encode(deviceInfoHelper.referrer()));
                        deviceInfoJson.put("appUserId", Configuration.getInstance().getAppUserId());
                        valJson.put("deviceInfo", deviceInfoJson);

                        Log.log("Referrer = " + deviceInfoHelper.referrer());

                        mainJson.put("getInitialization", valJson);

                        // Runs on the executor thread, so the HTTP call blocks every other queued
                        // task until it returns.
                        ResponceEntity entity = HTTPRequest.sendRequest(mainJson.toString());
                        // Success needs both status 200 and data; any other reply, and any
                        // exception while building or sending, falls through to the retry.
                        if(entity.code == 200 && entity.data != null) {
                            parseInitialization(entity.data);
                            return;
                        }
                        Log.log("[MiveTro][requestInitialization] Error request initialization.");
                    } catch (Exception e) {
                        Log.log("[MiveTro][requestInitialization] Error request initialization.");
                    }

                    // Reached on every failure path, since the success branch returns before this
                    // point.
                    repeatRequestAfterError();
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void parseInitialization(JSONObject jsonObject) {
        // Kept in a field so that parsing steps can reset it; it is set to null when the server
        // points to a new address.
        initializationJson = jsonObject;

        try {
            if(initializationJson == null) {
                return;
            }

            // A different server URL is stored and the request is repeated after the retry delay;
            // a matching URL lets parsing go on.
            if(initializationJson.has("newURL")) {
                String newURL = initializationJson.getString("newURL");
                if(!newURL.equals(Configuration.getInstance().getServerURL())) {
                    initializationJson = null;
                    Configuration.getInstance().setServerURL(newURL);
                    repeatRequestAfterError();
                    return;
                }
            }

            // A non-empty error ends parsing with initialized still false, so queued requests are
            // never replayed; an empty error is cleared and parsing continues.
            if(initializationJson.has("error")) {
                error = initializationJson.getString("error");
                if(error != null && error.length() > 0) {
                    return;
                }
                error = null;
            }

            EventSender.getInstance().serverConnected();
            // Created only on a successful parse, so the video methods touch videoManager only
            // after initialized is true.
            videoManager = new VideoManager(invoker);

            // Each listed URL is mapped to its local file name, its reservations are released, and
            // then the file is deleted.
            if(initializationJson.has("removeFiles")) {
                JSONArray removeFiles = initializationJson.getJSONArray("removeFiles");
                for(int i = 0; i < removeFiles.length(); i++) {
                    String fileName = ResourceManager.convertURLToFileName(removeFiles.getString(i));
                    ReserveManager.getInstance().unReserveAll(fileName);
                    ResourceManager.getInstance().removeFile(fileName);
                }
            }

            if(initializationJson.has("closeButtonURL")) {
                String url = initializationJson.getString("closeButtonURL");
                Configuration.getInstance().setCloseButtonURL(url);
            }

            if(initializationJson.has("soundOnButtonURL")) {
                String url = initializationJson.getString("soundOnButtonURL");
                Configuration.getInstance().setSoundOnButtonURL(url);
            }

            if(initializationJson.has("soundOffButtonURL")) {
                String url = initializationJson.getString("soundOffButtonURL");
                Configuration.getInstance().setSoundOffButtonURL(url);
            }

            // cacheVideo and showVideo hold the same lock: no request is added while the list is read
            synchronized(MiveTro.class) {
                initialized = true;

                // process requests made before initialization; only the first show request is shown
                boolean waitShow = false;
                Iterator<WaitInfo> iterator = waitingList.iterator();
                while(iterator.hasNext()) {
                    WaitInfo info = iterator.next();
                    if(info.adType == AdType.Video) {
                        // The nested showVideo and cacheVideo calls take the class lock again on
                        // the same thread, and now dispatch straight to the video manager. For
                        // example, queued entries [cache A, show B, show C] become cache A, show
                        // B, cache C.
                        if(info.show && !waitShow) {
                            waitShow = true;
                            showVideo(info.placementId);
                        }else {
                            cacheVideo(info.placementId);
                        }
                    }
                }
            }

            // The flag is cleared before the call; requestMotivatedRewards then sees initialized
            // as true and queues the request at once.
            if(waitRequestRewards) {
                waitRequestRewards = false;
                requestMotivatedRewards();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void repeatRequestAfterError() {
        try {
            service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The delay runs on the only executor thread, so all other queued tasks
                        // wait until it has passed.
                        Thread.sleep(Constants.DelayRepeatRequest);

                        // Cleared only after the delay, so the next requestInitialization is
                        // allowed to send.
                        loading = false;
                        // Retries at once while an activity is running; otherwise the instance
                        // registers for resume events and resume restarts this path.
                        if (ActivityFactory.getInstance().isRunning()) {
                            requestInitialization();
                        } else {
                            waitResumeForRequest = true;
                            ActivityFactory.getInstance().addResumeListener(instance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    // ActivityResumeListener methods -----------------------------------------------------
    @Override
    public void resume() {
        // Unregisters first so that one resume triggers at most one retry.
        ActivityFactory.getInstance().removeResumeListener(instance);
        if(waitResumeForRequest) {
            waitResumeForRequest = false;
            // Goes through the delay again rather than sending a request right away.
            repeatRequestAfterError();
        }
    }

    private String encode(String str) {
        // A null input gives null, which the caller puts into the JSON as is.
        if(str == null) {
            return null;
        }

        try {
            // Escaped for JSON first and then URL-encoded as UTF-8, so a space becomes "+"; any
            // failure gives null.
            str = JsonEscape.escape(str);
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        }catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
