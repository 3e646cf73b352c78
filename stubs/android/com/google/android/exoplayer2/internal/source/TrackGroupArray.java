// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the tracks of a source (only named by listener methods).
package com.google.android.exoplayer2.internal.source;

public final class TrackGroupArray {
}
