/*
 * Click listener bound to one Main instance for its lifetime that hands each clicked view to
 * Main.onSettingsClick.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

public final class MainSettingsClickListener implements View.OnClickListener {
    private final Main main;

    public MainSettingsClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(View view) {
        this.main.onSettingsClick(view);
    }
}
