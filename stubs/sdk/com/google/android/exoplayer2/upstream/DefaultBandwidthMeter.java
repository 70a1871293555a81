// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.upstream;

/**
 * The default bandwidth estimate.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
