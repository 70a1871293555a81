// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * A track selection that adapts to the available bandwidth.
 */
public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    /**
     * Makes adaptive selections guided by a bandwidth meter.
     */
    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
