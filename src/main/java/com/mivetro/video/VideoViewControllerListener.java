/*
 * Receives a controller's hide and unrecoverable error notifications, each naming the controller.
 */
package com.mivetro.video;

import com.mivetro.AdError;

public interface VideoViewControllerListener {

    public void hide(VideoViewController controller);

    public void error(VideoViewController controller, AdError error);

}
