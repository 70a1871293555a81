/*
 * Captures the consent dialog, the consent information and a Handler callback when the button is
 * wired up, and on click forwards all three with the clicked view to AdReq.onRejectConsent. The
 * listener keeps no logic of its own, so closing the dialog and reporting back are left to that
 * call.
 */
package com.media.opener;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;

/**
 * The consent dialog's reject button: stores non-personalised consent through
 * AdReq.onRejectConsent.
 */
public final class RejectClickListener implements View.OnClickListener {
    private final AlertDialog alertDialog;
    private final ConsentInformation consentInformation;
    private final Handler.Callback callback;

    public RejectClickListener(AlertDialog alertDialog, ConsentInformation consentInformation, Handler.Callback callback) {
        this.alertDialog = alertDialog;
        this.consentInformation = consentInformation;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        AdReq.onRejectConsent(this.alertDialog, this.consentInformation, this.callback, view);
    }
}
