/*
 * Calls Settings.onSwitchChanged with the button that changed and its new checked state; the
 * button is passed along, so one listener may be attached to several buttons.
 */
package mobile.football.plus.guide.helpers;

import android.widget.CompoundButton;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final Settings settings;

    public SettingsSwitchListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.settings.onSwitchChanged(compoundButton, isChecked);
    }
}
