// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Makes data sources for local and other non-HTTP URIs.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
