/*
 * Runnable pairing a MainPlayer with one ProgressDialog; each run hands that same dialog to
 * handleProgressDialog, so the dialog is chosen when the task is built.
 */
package mobile.football.plus.guide.helpers;

import android.app.ProgressDialog;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class PlayerDialogRunnable implements Runnable {
    private final MainPlayer mainPlayer;
    private final ProgressDialog progressDialog;

    public PlayerDialogRunnable(MainPlayer mainPlayer, ProgressDialog progressDialog) {
        this.mainPlayer = mainPlayer;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        this.mainPlayer.handleProgressDialog(this.progressDialog);
    }
}
