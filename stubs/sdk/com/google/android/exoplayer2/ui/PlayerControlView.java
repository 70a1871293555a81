// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The playback controls shown over a player view.
 */
public class PlayerControlView extends FrameLayout {
    /**
     * Told when the controls are shown or hidden.
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public PlayerControlView(Context context) {
        super(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
