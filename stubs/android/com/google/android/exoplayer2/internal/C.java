// Stand-in for the ExoPlayer library embedded by the SDK (not available here): its constants class.
package com.google.android.exoplayer2.internal;

public final class C {

    public static final int INDEX_UNSET = -1;

    private C() {
    }
}
