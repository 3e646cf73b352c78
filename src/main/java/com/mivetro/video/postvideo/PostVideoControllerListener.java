package com.mivetro.video.postvideo;

/**
 * Receives the events of the view shown after the video
 */
public interface PostVideoControllerListener {

    /**
     * The user tapped the ad
     */
    void tapTarget();

    /**
     * The user tapped the close button
     */
    void tapClosePostVideo();

    /**
     * The view was destroyed without being asked to
     */
    void postActivityForceDestroyed();

    /**
     * The view was closed on request
     */
    void didHidePostVideo();
}
