package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.playertype.MainPlayer;

/**
 * Sends the chosen item index to MainPlayer.onCategoryClick. For list dialogs, it is the position
 * of the chosen item.
 */
public final class CategoryClickListener implements DialogInterface.OnClickListener {
    private final MainPlayer player;

    public CategoryClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.onCategoryClick(dialogInterface, which);
    }
}
