// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.upstream;

/**
 * A source of media data.
 */
public interface DataSource {
    /**
     * Makes data sources; media sources keep the one they are given.
     */
    interface Factory {
    }
}
