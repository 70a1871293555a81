/*
 * Dialog button listener that hands the dialog and the clicked index to Splash.onTryAgainClick;
 * the listener keeps no retry count or other state.
 */
package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Splash;

public final class TryAgainListener implements DialogInterface.OnClickListener {
    private final Splash splash;

    public TryAgainListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.splash.onTryAgainClick(dialogInterface, which);
    }
}
