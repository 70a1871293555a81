/*
 * Wraps an intent built by the caller and, when its dialog button is clicked, passes context,
 * intent, dialog and button index to PlayerLauncher.startActivityQuietly; the class never inspects
 * or changes the intent.
 */
package com.media.opener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the overlay permission settings screen through PlayerLauncher.startActivityQuietly.
 */
public final class OverlayPermissionListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final Intent intent;

    public OverlayPermissionListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PlayerLauncher.startActivityQuietly(this.context, this.intent, dialogInterface, which);
    }
}
