/*
 * Bridges a check change to Settings.onCheckBoxChanged, passing a CheckBox fixed at construction
 * ahead of the button that fired and its new state.
 */
package mobile.football.plus.guide.helpers;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * This CheckBox and the compoundButton argument are passed separately and need not be the same
     * view.
     */
    private final CheckBox checkBox;
    private final Settings settings;

    public SettingsCheckBoxListener(Settings settings, CheckBox checkBox) {
        this.settings = settings;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.settings.onCheckBoxChanged(this.checkBox, compoundButton, isChecked);
    }
}
