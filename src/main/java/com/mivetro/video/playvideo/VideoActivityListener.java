package com.mivetro.video.playvideo;

/**
 * Receives the events of a video activity
 */
public interface VideoActivityListener {

    /**
     * The user skipped the video
     */
    void tapCloseView();

    /**
     * The video was played to the end
     */
    void finishedPlaying();

    /**
     * The video could not be played
     */
    void errorPlayVideo();

    /**
     * The activity was destroyed without being asked to
     */
    void videoActivityForceDestroyed();
}
