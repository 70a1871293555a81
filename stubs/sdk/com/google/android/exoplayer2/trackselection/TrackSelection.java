// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.trackselection;

/**
 * A choice among the tracks of a track group.
 */
public interface TrackSelection {
    /**
     * Makes track selections.
     */
    interface Factory {
    }
}
