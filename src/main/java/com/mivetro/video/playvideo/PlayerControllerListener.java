package com.mivetro.video.playvideo;

/**
 * Callbacks from PlayerController.
 */
public interface PlayerControllerListener {

    void playerControllerPrepared();

    void finishLoadingFile();

    /**
     * Code 0 means the download failed, and 1 means playback failed.
     */
    void errorPlayingVideo(int code);

    void videoWindowWillDisplay();

    void didShowView();

    void tapCloseView();

    void finishedPlaying();

    void videoActivityForceDestroyed();
}
