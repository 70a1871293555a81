/*
 * Dialog button listener that holds a URL string given at construction and passes it, followed by
 * the dialog and the clicked index, to Splash.openUpdateLink.
 */
package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import mobile.football.plus.guide.activity.Splash;

public final class UpdateOpenListener implements DialogInterface.OnClickListener {
    private final Splash splash;
    private final String url;

    public UpdateOpenListener(Splash splash, String url) {
        this.splash = splash;
        // The URL is not checked here, so a null or empty value reaches Splash unchanged.
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.splash.openUpdateLink(this.url, dialogInterface, which);
    }
}
