package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Main;

/**
 * Sends the chosen item index to Main.onSortMenuClick. For list dialogs, it is the position of the
 * chosen item.
 */
public final class SortMenuClickListener implements DialogInterface.OnClickListener {
    private final Main activity;

    public SortMenuClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.onSortMenuClick(dialogInterface, which);
    }
}
