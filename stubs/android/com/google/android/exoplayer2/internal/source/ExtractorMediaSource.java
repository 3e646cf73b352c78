// Stand-in for the ExoPlayer library embedded by the SDK (not available here): a media source read from a Uri; the player reads the file it names.
package com.google.android.exoplayer2.internal.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.internal.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.internal.upstream.DataSource;

public final class ExtractorMediaSource {

    public interface EventListener {
    }

    private final Uri uri;

    /**
     * Ignores all but the Uri, unlike ExoPlayer.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
