package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

/**
 * Forwards a click plus two captured strings to the main screen's media update, keeping their
 * order.
 */
public final class MediaUpdateClickListener implements View.OnClickListener {
    private final Main main;
    private final String firstText;
    private final String secondText;

    public MediaUpdateClickListener(Main main, String str, String str2) {
        this.main = main;
        this.firstText = str;
        this.secondText = str2;
    }

    @Override
    public final void onClick(View view) {
        this.main.applyMediaUpdateFromAction(this.firstText, this.secondText, view);
    }
}
