// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the factory that makes players.
package com.google.android.exoplayer2.internal;

import android.content.Context;

import com.google.android.exoplayer2.internal.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // Ignores both arguments, unlike ExoPlayer.
        return new SimpleExoPlayer();
    }
}
