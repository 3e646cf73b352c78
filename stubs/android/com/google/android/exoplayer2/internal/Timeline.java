// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the media timeline (only named by listener methods).
package com.google.android.exoplayer2.internal;

public class Timeline {
}
