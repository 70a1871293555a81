// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A media player: its states, the events it reports and the controls the app uses.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Marks an int that is a reason for a position discontinuity.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DiscontinuityReason {
    }

    /**
     * Marks an int that is a repeat mode.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RepeatMode {
    }

    /**
     * Player events; each does nothing unless overridden.
     */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(@RepeatMode int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(@DiscontinuityReason int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void stop();

    void release();
}
