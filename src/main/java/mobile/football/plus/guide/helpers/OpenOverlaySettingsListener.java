/*
 * Dialog click listener that holds an Intent given when the dialog is built and passes it first,
 * then the dialog and the clicked index, to MainPlayer.onOverlaySettingsClick.
 */
package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;
import android.content.Intent;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class OpenOverlaySettingsListener implements DialogInterface.OnClickListener {
    private final MainPlayer player;
    /**
     * Only the reference is stored, so changes made to this Intent before the click are seen by
     * the player.
     */
    private final Intent intent;

    public OpenOverlaySettingsListener(MainPlayer player, Intent intent) {
        this.player = player;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.onOverlaySettingsClick(this.intent, dialogInterface, which);
    }
}
