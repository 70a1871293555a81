/*
 * Calls Splash.onLicenseCancel with the dialog when it is cancelled; cancel comes from a back
 * press or an outside touch on a cancelable dialog, not from button clicks.
 */
package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Splash;

public final class LicenseCancelListener implements DialogInterface.OnCancelListener {
    private final Splash splash;

    public LicenseCancelListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.splash.onLicenseCancel(dialogInterface);
    }
}
