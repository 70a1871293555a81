/*
 * Click listener that forwards each clicked view to a Settings.SettingsClickHandler rather than to
 * Settings itself; the handler is set at construction and never replaced.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsCategoryClickListener implements View.OnClickListener {
    private final Settings.SettingsClickHandler clickHandler;

    public SettingsCategoryClickListener(Settings.SettingsClickHandler settingsClickHandler) {
        this.clickHandler = settingsClickHandler;
    }

    @Override
    public final void onClick(View view) {
        this.clickHandler.onViewClick(view);
    }
}
