// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Progressive media (a single file or stream).
 */
public final class ExtractorMediaSource extends MediaSource {
    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    /**
     * Makes ExtractorMediaSources read through one data source factory.
     */
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, this.dataSourceFactory);
        }
    }
}
