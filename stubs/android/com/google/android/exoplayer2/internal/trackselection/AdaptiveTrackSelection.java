// Stand-in for the ExoPlayer library embedded by the SDK (not available here): adaptive track selection (a plain holder).
package com.google.android.exoplayer2.internal.trackselection;

import com.google.android.exoplayer2.internal.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
