/*
 * Focus listener that forwards every focus gain or loss, with the view and the new focus flag, to
 * Main.onSearchFocusChanged.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

public final class MainFocusChangeListener implements View.OnFocusChangeListener {
    private final Main main;

    public MainFocusChangeListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        this.main.onSearchFocusChanged(view, hasFocus);
    }
}
