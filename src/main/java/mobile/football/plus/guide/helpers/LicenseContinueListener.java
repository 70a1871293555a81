package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Splash;

/**
 * Sends the click to Splash.onLicenseContinue. The button index is passed through, so one
 * instance can serve several buttons.
 */
public final class LicenseContinueListener implements DialogInterface.OnClickListener {
    private final Splash splash;

    public LicenseContinueListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.splash.onLicenseContinue(dialogInterface, which);
    }
}
