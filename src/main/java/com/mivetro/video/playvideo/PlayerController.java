package com.mivetro.video.playvideo;

import android.app.Activity;
import android.os.Build;

import com.mivetro.constants.Constants;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityFactoryListener;
import com.mivetro.utilities.resources.FileInfoStatus;
import com.mivetro.utilities.resources.IDownloadListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.Hashtable;

/**
 * Downloads a video through ResourceManager and reports when enough of it is buffered to play. It
 * then opens a playback activity and relays that activity's events to its own listener.
 */
public class PlayerController implements IDownloadListener, VideoActivityListener, ActivityFactoryListener {

    private PlayerControllerListener listener;
    private boolean needPrepare;
    private String videoFileName;
    private VideoActivity activity;
    private int allowSkipAfter;
    private boolean isFinishedPlaying;
    private boolean soundEnable = true;
    /**
     * This fallback threshold is used until startLoading learns the full file size.
     */
    private int bufferedSize = Constants.DefaultVideoBufferSize;
    /**
     * Below Jelly Bean the plain VideoActivity is used, and the file counts as prepared only when
     * its load status reports ready.
     */
    private boolean oldAndroidVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

    public void setListener(PlayerControllerListener value) {
        listener = value;
    }

    public void prepareFromURL(String fileURL, String destinationFileName) {
        isFinishedPlaying = false;
        videoFileName = destinationFileName;
        if (ResourceManager.getInstance().isLoaded(videoFileName)) {
            if (listener != null) {
                listener.playerControllerPrepared();
            }
        } else {
            // The prepared callback is sent once, from the first load progress that passes the
            // buffer check.
            needPrepare = true;
            ResourceManager.getInstance().loadUrl(fileURL, videoFileName, this);
        }
    }


    public boolean isPrepared() {
        return isPreparedFile();
    }


    public void play() {
        createActivity();
    }

    public void setAllowSkipAfter(int value) {
        allowSkipAfter = value;
    }


    public void setSoundEnable(boolean value) {
        soundEnable = value;
        if (activity != null) {
            activity.setSoundOn(value);
        }
    }


    public void stop() {
        // Setting this first keeps a later end of playback from being reported after stop.
        isFinishedPlaying = true;
        ResourceManager.getInstance().cancelLoading(videoFileName);
    }


    public boolean isPreparedFile() {
        if (videoFileName == null) {
            return false;
        }
        if (ResourceManager.getInstance().isLoaded(videoFileName)) {
            return true;
        }
        boolean result = false;
        FileInfoStatus fileIntfo = ResourceManager.getInstance().getLoadInfo(videoFileName);
        if (fileIntfo != null) {
            if (isOldVersion()) {
                return fileIntfo.isReady;
            } else {
                // The check is strictly greater, so exactly bufferedSize bytes is not yet
                // prepared.
                if (fileIntfo.loadedSize > bufferedSize) {
                    result = true;
                }
            }
        }
        return result;
    }


    private void createActivity() {
        if (listener != null) {
            listener.videoWindowWillDisplay();
        }
        Hashtable<String, String> params = new Hashtable<>();
        params.put(Constants.FileName, videoFileName);
        if (isOldVersion()) {
            ActivityFactory.getInstance().createActivity(com.mivetro.video.playvideo.VideoActivity.class, params, this);
        } else {
            ActivityFactory.getInstance().createActivity(com.mivetro.video.playvideo.ExoVideoActivity.class, params, this);
        }
    }


    // Delegate video load

    @Override
    public void errorLoadingResource(String fileName, LoadError error) {
        // A failure is ignored once the file is fully loaded.
        if (ResourceManager.getInstance().isLoaded(videoFileName)) {
            return;
        }
        if (activity != null) {
            activity.destroy();
        }
        if (listener != null) {
            // Code 0 is a download failure. Code 1, from errorPlayVideo, is a playback failure.
            listener.errorPlayingVideo(0);
        }
    }


    @Override
    public void startLoading(String fileName) {
        FileInfoStatus info = ResourceManager.getInstance().getLoadInfo(fileName);
        if (info != null) {
            if (info.fullSize > 0) {
                // The cast truncates, so a full size of 4000000 with a factor of 0.25 gives
                // 1000000 bytes.
                bufferedSize = (int) (info.fullSize * Constants.VideoBufferPercent);
            }
        }
    }


    @Override
    public void finishLoading(String fileName) {
        checkLoadFile();
        if (listener != null) {
            listener.finishLoadingFile();
        }
    }


    @Override
    public void receiveData(int loadedSize) {
        checkLoadFile();
    }


    private void checkLoadFile() {
        if (needPrepare) {
            if (isPreparedFile()) {
                needPrepare = false;
                if (listener != null) {
                    listener.playerControllerPrepared();
                }
            }
        }
    }


    // ActivityFactoryListener and VideoActivityListener implementation

    @Override
    public void created(Activity activityVideo) {
        // Activities of other types created by the factory are ignored.
        if (!(activityVideo instanceof VideoActivity)) {
            return;
        }
        activity = (VideoActivity) activityVideo;
        activity.setListener(this);
        activity.setAllowSkipAfter(allowSkipAfter);
        activity.setSoundOn(soundEnable);
        if (listener != null) {
            listener.didShowView();
        }
    }

    @Override
    public void tapCloseView() {
        if (listener != null) {
            listener.tapCloseView();
        }
    }


    public void closeView() {
        if (activity != null) {
            activity.destroy();
            activity = null;
        }
    }


    @Override
    public void finishedPlaying() {
        // This guard reports playback end at most once per prepareFromURL.
        if (!isFinishedPlaying) {
            isFinishedPlaying = true;
            if (listener != null) {
                listener.finishedPlaying();
            }
        }
    }


    @Override
    public void errorPlayVideo() {
        if (listener != null) {
            listener.errorPlayingVideo(1);
        }
    }


    @Override
    public void videoActivityForceDestroyed() {
        if (activity != null) {
            // Clearing the reference keeps closeView from destroying an activity that is already
            // gone.
            activity.releaseData();
            activity = null;
        }
        if (listener != null) {
            listener.videoActivityForceDestroyed();
        }
    }

    private boolean isOldVersion() {
        return oldAndroidVersion;
    }
}
