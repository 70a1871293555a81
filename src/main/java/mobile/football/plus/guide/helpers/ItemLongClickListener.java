/*
 * Forwards long presses on list items to MainPlayer.onItemLongPress with the AdapterView, row
 * view, position and row id unchanged.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;
import android.widget.AdapterView;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final MainPlayer player;

    public ItemLongClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // The player's result is returned as is; true tells the AdapterView that the long press
        // was consumed.
        return this.player.onItemLongPress(adapterView, view, position, id);
    }
}
