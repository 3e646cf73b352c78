/*
 * Keeps one VideoViewController per placement id in a concurrent map. The controller is created on
 * the first show or cache request for that id, gets the shared invoker, and has this manager set
 * as its listener. When a controller reports hide or error, it is removed from the map. An error
 * is also passed on to the invoker as a load failure. The readiness and pending-show queries only
 * read the controllers currently in the map.
 */
package com.mivetro;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.video.VideoViewController;
import com.mivetro.video.VideoViewControllerListener;

import java.util.concurrent.ConcurrentHashMap;

public class VideoManager implements VideoViewControllerListener {
  /**
   * Keyed by placement id, so repeated show or cache calls for the same id reuse one controller
   * until hide or error removes it.
   */
  private ConcurrentHashMap<String, VideoViewController> controllers = new ConcurrentHashMap<>();
  private InvokeListenerMethods invoker;

  public VideoManager(InvokeListenerMethods invoker) {
    this.invoker = invoker;
  }

  public void showVideo(String placementId) {
    try {
      if (placementId == null || placementId.length() == 0) {
        Log.log("[MiveTro][showVideo] Error! PlacementId is nil or empty.");
        return;
      }

      VideoViewController controller = this.controllers.get(placementId);
      if (controller == null) {
        controller = new VideoViewController();
        controller.setInvoker(this.invoker);
        controller.setPlacementId(placementId);
        controller.setListener(this);
        this.controllers.put(placementId, controller);
      }
      // A new or reused controller is told to show; any exception is sent to Profiling and printed
      // rather than thrown to the caller.
      controller.show();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoManager", "showVideo", e.getMessage());
      e.printStackTrace();
    }

  }

  public void cacheVideo(String placementId) {
    try {
      if (placementId == null || placementId.length() == 0) {
        Log.log("[MiveTro][cacheVideo] Error! PlacementId is nil or empty.");
        return;
      }

      VideoViewController controller = this.controllers.get(placementId);
      if (controller == null) {
        controller = new VideoViewController();
        controller.setInvoker(this.invoker);
        controller.setPlacementId(placementId);
        controller.setListener(this);
        this.controllers.put(placementId, controller);
      }
      controller.cache();
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoManager", "cacheVideo", e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Returns false for a null id or for a placement with no controller, including one already
   * removed by hide or error.
   */
  public boolean isReady(String placementId) {
    if (placementId == null) return false;
    VideoViewController controller = this.controllers.get(placementId);
    if (controller == null) return false;
    return controller.isReady();
  }

  /**
   * True if any tracked controller has a pending show request; an empty map gives false.
   */
  public boolean isRequestShow() {
    for (VideoViewController controller : this.controllers.values()) {
      if (controller.isRequestShow()) return true;
    }

    return false;
  }

  /**
   * Like isRequestShow but skips the controller for the given id; a null argument skips none.
   */
  public boolean isRequestShowWithout(String placementId) {
    for (VideoViewController controller : this.controllers.values()) {
      if ((controller.isRequestShow()) && (!controller.getPlacementId().equals(placementId))) return true;
    }

    return false;
  }

  @Override
  public void hide(VideoViewController controller) {
    try {
      String placementId = controller.getPlacementId();
      if (placementId == null) return;

      // Unlinked and dropped, so the next show or cache for this id builds a fresh controller.
      controller.setListener(null);
      this.controllers.remove(placementId);
    } catch (Exception e) {
      Profiling.sendEvent("Error", "VideoManager", "hide", e.getMessage());
      e.printStackTrace();
    }
  }

  @Override
  public void error(VideoViewController controller, AdError adError) {
    String placementId = controller.getPlacementId();
    if (placementId == null) return;

    controller.setListener(null);
    this.controllers.remove(placementId);

    // Unlike hide, error also notifies the invoker; the field is read once into a local so the
    // null check and the call use the same reference.
    InvokeListenerMethods invoker = this.invoker;
    if (invoker != null) invoker.videoDidFailToLoad(placementId, adError);
  }
}
