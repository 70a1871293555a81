/*
 * Adapter from the View click callback to a Main method, holding one Main reference for its whole
 * lifetime.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

/**
 * Forwards clicks to the main screen's contact handler.
 */
public final class ContactClickListener implements View.OnClickListener {
    private final Main main;

    public ContactClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed through unchanged to the contact handler.
        this.main.onContactClick(view);
    }
}
