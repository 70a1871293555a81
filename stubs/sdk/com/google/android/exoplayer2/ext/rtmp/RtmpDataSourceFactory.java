// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Makes data sources for rtmp:// URIs.
 */
public final class RtmpDataSourceFactory implements DataSource.Factory {
}
