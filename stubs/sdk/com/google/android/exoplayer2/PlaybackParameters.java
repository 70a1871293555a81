// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2;

/**
 * Playback speed and pitch.
 */
public final class PlaybackParameters {
}
