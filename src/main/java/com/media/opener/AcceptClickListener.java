/*
 * Turns a view click into a static call: the dialog, consent information and callback given to the
 * constructor are kept in final fields and passed, with the clicked view, to AdReq.onAcceptConsent
 * on every click.
 */
package com.media.opener;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;

/**
 * The consent dialog's accept button: stores personalised consent through AdReq.onAcceptConsent.
 */
public final class AcceptClickListener implements View.OnClickListener {
    private final AlertDialog alertDialog;
    private final ConsentInformation consentInformation;
    private final Handler.Callback callback;

    public AcceptClickListener(AlertDialog alertDialog, ConsentInformation consentInformation, Handler.Callback callback) {
        this.alertDialog = alertDialog;
        this.consentInformation = consentInformation;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The listener adds no logic of its own, so any change to what accepting does belongs in
        // AdReq.onAcceptConsent.
        AdReq.onAcceptConsent(this.alertDialog, this.consentInformation, this.callback, view);
    }
}
