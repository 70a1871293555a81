package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Main;

/**
 * Sends the chosen item index to Main.onKeyMenuClick. For list dialogs, it is the position of
 * the chosen item.
 */
public final class KeyMenuClickListener implements DialogInterface.OnClickListener {
    private final Main activity;

    public KeyMenuClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.onKeyMenuClick(dialogInterface, which);
    }
}
