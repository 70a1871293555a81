// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.trackselection;

/**
 * Picks tracks through a track selection factory.
 */
public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
