// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the data source interface and its factory.
package com.google.android.exoplayer2.internal.upstream;

/**
 * Declares no methods in this stub, unlike ExoPlayer's, which opens, reads and closes data.
 */
public interface DataSource {

    /**
     * Empty in this stub, unlike ExoPlayer's, which declares createDataSource.
     */
    interface Factory {
    }
}
