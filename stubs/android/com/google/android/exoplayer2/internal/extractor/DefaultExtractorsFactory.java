// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the factory of container parsers (a plain holder).
package com.google.android.exoplayer2.internal.extractor;

public final class DefaultExtractorsFactory {
}
