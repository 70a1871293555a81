// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.trackselection;

/**
 * The tracks selected for each renderer.
 */
public final class TrackSelectionArray {
}
