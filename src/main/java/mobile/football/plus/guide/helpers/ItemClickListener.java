/*
 * Adapts AdapterView item clicks for MainPlayer, holding only a reference to the player and no
 * state of its own.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;
import android.widget.AdapterView;

import mobile.football.plus.guide.playertype.MainPlayer;

/**
 * Forwards item clicks with position and row id to MainPlayer.onItemSelected.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Because no per-list state is kept, one instance may serve several lists; the AdapterView
     * argument tells the player which one was clicked.
     */
    private final MainPlayer player;

    public ItemClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.player.onItemSelected(adapterView, view, position, id);
    }
}
