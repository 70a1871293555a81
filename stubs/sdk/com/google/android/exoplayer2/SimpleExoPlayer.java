// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player with no renderer: it plays nothing but keeps the source it was asked to play and
 * goes through the states a real player would (prepare: BUFFERING, then READY; stop: IDLE).
 * Listeners are told on the main looper and always get the player's state at that moment.
 */
public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            playbackState = STATE_READY;
            notifyStateChanged();
        }
    };
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(Player.EventListener listener) {
        this.listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        this.handler.removeCallbacks(this.readyRunnable);
        this.playbackState = STATE_BUFFERING;
        postStateChanged();
        this.handler.post(this.readyRunnable);
    }

    public MediaSource getMediaSource() {
        return this.mediaSource;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            postStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return this.playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return this.playbackState;
    }

    @Override
    public void stop() {
        this.handler.removeCallbacks(this.readyRunnable);
        if (this.playbackState != STATE_IDLE) {
            this.playbackState = STATE_IDLE;
            postStateChanged();
        }
    }

    @Override
    public void release() {
        this.handler.removeCallbacksAndMessages(null);
        this.listeners.clear();
        this.playbackState = STATE_IDLE;
    }

    private void postStateChanged() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                notifyStateChanged();
            }
        });
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : this.listeners) {
            listener.onPlayerStateChanged(this.playWhenReady, this.playbackState);
        }
    }
}
