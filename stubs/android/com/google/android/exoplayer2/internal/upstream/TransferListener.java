// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the data-transfer listener interface (a plain marker).
package com.google.android.exoplayer2.internal.upstream;

/**
 * Declares no callbacks in this stub, unlike ExoPlayer's, which reports each transfer's progress.
 */
public interface TransferListener {
}
