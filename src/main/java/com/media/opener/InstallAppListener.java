/*
 * Keeps a context and a package name from construction; each click on the dialog button it is
 * attached to builds a store details intent for that package.
 */
package com.media.opener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the missing app through PlayerLauncher.startActivityQuietly.
 */
public final class InstallAppListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String packageName;

    public InstallAppListener(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName));
        // The dialog and the button index go along unchanged.
        PlayerLauncher.startActivityQuietly(this.context, intent, dialogInterface, which);
    }
}
