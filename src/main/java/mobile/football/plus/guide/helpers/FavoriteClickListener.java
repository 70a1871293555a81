/*
 * Adapter from the View click callback to Main, holding one Main reference that is set at
 * construction.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

/**
 * Forwards clicks to the main screen's favorite handler.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    private final Main main;

    public FavoriteClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(View view) {
        // Each click passes the clicked view unchanged to onFavoriteClick on the stored Main.
        this.main.onFavoriteClick(view);
    }
}
