// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the selected tracks (only named by listener methods).
package com.google.android.exoplayer2.internal.trackselection;

public final class TrackSelectionArray {
}
