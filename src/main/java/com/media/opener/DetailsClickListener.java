/*
 * Mirror of BackClickListener: stores the consent form and provider layout and, on each click,
 * passes them with the clicked view to AdReq.showProviderList, so both listeners act on the same
 * two layouts.
 */
package com.media.opener;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The consent dialog's details link: shows the provider list through AdReq.showProviderList.
 */
public final class DetailsClickListener implements View.OnClickListener {
    private final LinearLayout consentForm;
    private final RelativeLayout providerLayout;

    public DetailsClickListener(LinearLayout consentForm, RelativeLayout providerLayout) {
        this.consentForm = consentForm;
        this.providerLayout = providerLayout;
    }

    @Override
    public final void onClick(View view) {
        AdReq.showProviderList(this.consentForm, this.providerLayout, view);
    }
}
