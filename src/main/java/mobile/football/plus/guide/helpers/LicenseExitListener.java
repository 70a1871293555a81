/*
 * Dialog button listener that passes the dialog and the clicked index to Splash.onExitClick, where
 * a button's index is a negative constant such as DialogInterface.BUTTON_NEGATIVE.
 */
package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Splash;

public final class LicenseExitListener implements DialogInterface.OnClickListener {
    private final Splash splash;

    public LicenseExitListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.splash.onExitClick(dialogInterface, which);
    }
}
