/*
 * Keeps the consent form and provider layout given at construction and hands both, with the
 * clicked view, to AdReq.showConsentForm on each click; DetailsClickListener holds the same pair
 * but calls AdReq.showProviderList.
 */
package com.media.opener;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The consent dialog's back button: shows the consent form again through AdReq.showConsentForm.
 */
public final class BackClickListener implements View.OnClickListener {
    private final LinearLayout consentForm;
    private final RelativeLayout providerLayout;

    public BackClickListener(LinearLayout consentForm, RelativeLayout providerLayout) {
        this.consentForm = consentForm;
        this.providerLayout = providerLayout;
    }

    @Override
    public final void onClick(View view) {
        AdReq.showConsentForm(this.consentForm, this.providerLayout, view);
    }
}
