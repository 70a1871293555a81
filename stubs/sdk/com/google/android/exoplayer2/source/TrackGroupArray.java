// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.source;

/**
 * The track groups offered by a media source.
 */
public final class TrackGroupArray {
}
