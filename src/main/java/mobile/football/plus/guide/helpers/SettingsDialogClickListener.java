/*
 * Passes dialog clicks to Settings.onSettingsDialogClick with the dialog and index; a list dialog
 * gives the row position, and a button gives a negative BUTTON_ constant.
 */
package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    private final Settings settings;

    public SettingsDialogClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.settings.onSettingsDialogClick(dialogInterface, which);
    }
}
