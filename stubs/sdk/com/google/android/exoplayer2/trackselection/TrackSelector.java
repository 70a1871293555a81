// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.trackselection;

/**
 * Picks the tracks a player plays.
 */
public abstract class TrackSelector {
}
