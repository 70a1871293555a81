package com.media.opener;

import android.content.DialogInterface;

/**
 * The overlay permission prompt's cancel button: passes the click to PlayerLauncher.ignoreClick.
 * Holds no state, so one shared instance serves every dialog.
 */
public final class OverlayCancelListener implements DialogInterface.OnClickListener {
    public static final OverlayCancelListener INSTANCE = new OverlayCancelListener();

    private OverlayCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PlayerLauncher.ignoreClick(dialogInterface, which);
    }
}
