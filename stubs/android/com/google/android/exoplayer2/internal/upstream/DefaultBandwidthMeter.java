// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the default bandwidth meter, which is also a transfer listener.
package com.google.android.exoplayer2.internal.upstream;

/**
 * Has no estimate or transfer callbacks in this stub, unlike ExoPlayer's.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
