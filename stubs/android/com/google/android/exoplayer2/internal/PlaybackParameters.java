// Stand-in for the ExoPlayer library embedded by the SDK (not available here): playback speed and pitch (only named by listener methods).
package com.google.android.exoplayer2.internal;

public class PlaybackParameters {
}
