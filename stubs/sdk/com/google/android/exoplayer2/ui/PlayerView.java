// Stand-in for ExoPlayer 2.9, written for this project: called members only.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Shows a player. Nothing is rendered; the controller starts shown, and each tap on the view
 * toggles it between VISIBLE and GONE and tells the visibility listener, while the controller
 * is in use.
 */
public class PlayerView extends FrameLayout {
    private Player player;
    private boolean useController = true;
    private int controllerVisibility = View.VISIBLE;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;

    public PlayerView(Context context) {
        super(context);
        setClickable(true);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return this.player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            setControllerVisibility(View.GONE);
        }
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    @Override
    public boolean performClick() {
        if (this.useController) {
            setControllerVisibility(this.controllerVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        return super.performClick();
    }

    private void setControllerVisibility(int visibility) {
        if (this.controllerVisibility != visibility) {
            this.controllerVisibility = visibility;
            if (this.controllerVisibilityListener != null) {
                this.controllerVisibilityListener.onVisibilityChange(visibility);
            }
        }
    }
}
