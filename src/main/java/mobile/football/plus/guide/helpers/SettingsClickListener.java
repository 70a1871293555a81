/*
 * Click listener bound to one Settings screen that passes each clicked view straight to
 * Settings.onViewClick.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsClickListener implements View.OnClickListener {
    private final Settings settings;

    public SettingsClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.onViewClick(view);
    }
}
