/*
 * Click listener tied to one PopupPlayer that hands the clicked view to its onCloseClicked method
 * on every click.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.playertype.PopupPlayer;

public final class PopupPlayerClickListener implements View.OnClickListener {
    private final PopupPlayer popupPlayer;

    public PopupPlayerClickListener(PopupPlayer popupPlayer) {
        this.popupPlayer = popupPlayer;
    }

    @Override
    public final void onClick(View view) {
        this.popupPlayer.onCloseClicked(view);
    }
}
