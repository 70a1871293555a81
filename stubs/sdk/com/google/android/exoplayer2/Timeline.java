// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2;

/**
 * The structure of the media being played.
 */
public abstract class Timeline {
}
