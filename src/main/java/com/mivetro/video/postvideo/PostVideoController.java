/*
 * Opens PostVideoActivity through ActivityFactory and relays its events to a
 * PostVideoControllerListener. show passes the cached file name of the ad's imageURL as the
 * fileName parameter. created links the new activity back to this controller and, when
 * motivationInfo is present, gives it the currency icon file. closeView destroys the activity,
 * then reports didHidePostVideo. Taps and forced destruction coming from the activity are
 * forwarded to the listener, and the activity reference is cleared on close or on forced
 * destruction.
 */
package com.mivetro.video.postvideo;

import android.app.Activity;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityFactoryListener;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Shows the view after the video: the ad image, the close and install buttons and the motivation info
 */
public class PostVideoController implements ActivityFactoryListener {

    private PostVideoControllerListener listener;
    private PostVideoActivity activity;
    private JSONObject jsonAd;

    /**
     * @param jsonAd The ad as the server sent it
     */
    public PostVideoController(JSONObject jsonAd) {
        this.jsonAd = jsonAd;
    }

    public void setListener(PostVideoControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the post-video activity
     */
    public void show() {
        try {
            Hashtable<String, String> params = new Hashtable<>();
            // A missing imageURL throws JSONException. A null file name makes Hashtable throw
            // NullPointerException. Either way the error is reported and no activity opens.
            params.put(Constants.FileName, ResourceManager.convertURLToFileName(jsonAd.getString("imageURL")));
            ActivityFactory.getInstance().createActivity(PostVideoActivity.class, params, this);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "PostVideoController", "show", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes the post-video activity, then tells the listener
     */
    public void closeView() {
        if (activity != null) {
            // Goes through destroy so that the activity's onDestroy does not report a forced
            // destruction.
            activity.destroy();
            activity = null;
        }
        if (listener != null) {
            // The listener is told even when no activity was open.
            listener.didHidePostVideo();
        }
    }

    // ActivityFactoryListener implementation

    @Override
    public void created(Activity activityPostVideo) {
        // Callbacks for any other activity type are ignored.
        if (!(activityPostVideo instanceof PostVideoActivity)) {
            return;
        }
        activity = (PostVideoActivity) activityPostVideo;
        // Without this link, the activity drops every click.
        activity.setController(this);
        JSONObject motivationInfo = jsonAd.optJSONObject("motivationInfo");
        if (motivationInfo != null) {
            activity.setCurrencyIconFileName(ResourceManager.convertURLToFileName(motivationInfo.optString("currencyIconURL", null)));
        }
    }

    // events of the activity

    void tapTarget() {
        if (listener != null) {
            listener.tapTarget();
        }
    }

    void tapClose() {
        if (listener != null) {
            listener.tapClosePostVideo();
        }
    }

    void activityForceDestroyed() {
        // Cleared so that a later closeView does not call destroy on an activity that is already
        // gone.
        activity = null;
        if (listener != null) {
            listener.postActivityForceDestroyed();
        }
    }
}
