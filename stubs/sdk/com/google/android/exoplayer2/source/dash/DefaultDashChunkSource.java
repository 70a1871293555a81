// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Loads DASH media chunks.
 */
public final class DefaultDashChunkSource {
    private DefaultDashChunkSource() {
    }

    /**
     * Makes chunk sources read through one data source factory.
     */
    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
