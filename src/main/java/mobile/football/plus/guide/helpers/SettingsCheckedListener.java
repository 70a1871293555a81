/*
 * Forwards every check change of a CompoundButton to Settings.onCheckedChange; it fires for user
 * taps and for setChecked calls that actually change the state.
 */
package mobile.football.plus.guide.helpers;

import android.widget.CompoundButton;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final Settings settings;

    public SettingsCheckedListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.settings.onCheckedChange(compoundButton, isChecked);
    }
}
