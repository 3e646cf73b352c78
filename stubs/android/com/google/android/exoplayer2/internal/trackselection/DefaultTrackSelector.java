// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the track selector (a plain holder).
package com.google.android.exoplayer2.internal.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
