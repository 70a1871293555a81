package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

/**
 * Forwards clicks to the main screen's sleep mode handler.
 */
public final class SleepModeClickListener implements View.OnClickListener {
    private final Main main;

    public SleepModeClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(View view) {
        this.main.onSleepModeClick(view);
    }
}
