// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Media to play: the URI and the data source factory it is read through.
 */
public abstract class MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return this.uri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return this.dataSourceFactory;
    }
}
