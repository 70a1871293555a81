// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * DASH (mpd) media; it keeps the factory its manifest is read through.
 */
public final class DashMediaSource extends MediaSource {
    private DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory) {
        super(uri, manifestDataSourceFactory);
    }

    /**
     * Makes DashMediaSources from a chunk source factory and a manifest data source factory.
     */
    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, this.manifestDataSourceFactory);
        }
    }
}
