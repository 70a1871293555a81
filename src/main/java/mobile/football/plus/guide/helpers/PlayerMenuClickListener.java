package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import com.media.opener.adapter.MediaItem;

import mobile.football.plus.guide.activity.Main;

/**
 * Holds four strings and a MediaItem that are fixed when the dialog is built. Every click
 * passes them to onPlayerChoice in constructor order, then the dialog and the chosen index.
 */
public final class PlayerMenuClickListener implements DialogInterface.OnClickListener {
    private final Main activity;
    private final MediaItem listener;
    private final String firstValue;
    private final String secondValue;
    private final String thirdValue;
    private final String fourthValue;

    public PlayerMenuClickListener(Main activity, MediaItem listener, String firstValue, String secondValue, String thirdValue, String fourthValue) {
        this.activity = activity;
        this.listener = listener;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.onPlayerChoice(this.listener, this.firstValue, this.secondValue, this.thirdValue, this.fourthValue, dialogInterface, i);
    }
}
