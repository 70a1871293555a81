/*
 * Forwards dialog clicks to MainPlayer.onMenuClick; for a list dialog, which is the position of
 * the chosen row, and for a button it is a negative BUTTON_ constant.
 */
package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class MenuClickListener implements DialogInterface.OnClickListener {
    private final MainPlayer player;

    public MenuClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.onMenuClick(dialogInterface, which);
    }
}
