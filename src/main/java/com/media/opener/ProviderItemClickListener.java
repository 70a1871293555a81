/*
 * Turns list item clicks into calls to AdReq.openPrivacyPolicy, passing the activity and provider
 * list captured at construction along with the adapter view, row view, position and id.
 */
package com.media.opener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.media.opener.consent.AdProviderItem;

import java.util.List;

/**
 * A tap on an ad provider row opens its privacy policy through AdReq.openPrivacyPolicy.
 */
public final class ProviderItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    /**
     * The click position is passed together with this list, so it has to be in the same order as
     * the rows the adapter shows.
     */
    private final List<AdProviderItem> providers;

    public ProviderItemClickListener(Activity activity, List<AdProviderItem> providers) {
        this.activity = activity;
        this.providers = providers;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AdReq.openPrivacyPolicy(this.activity, this.providers, adapterView, view, position, id);
    }
}
