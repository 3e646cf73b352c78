// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the default data source factory (a plain holder).
package com.google.android.exoplayer2.internal.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Ignores all its arguments in this stub, unlike ExoPlayer's, which builds sources from them.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
