package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

/**
 * Despite its name, this forwards clicks to the main screen's drag toggle handler.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    private final Main main;

    public MainMenuClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(View view) {
        this.main.onToggleDragClick(view);
    }
}
