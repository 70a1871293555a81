// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2;

/**
 * A playback failure reported to Player.EventListener.onPlayerError.
 */
public final class ExoPlaybackException extends Exception {
}
