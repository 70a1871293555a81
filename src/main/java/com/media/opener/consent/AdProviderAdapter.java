/*
 * Feeds a list view from the provider list passed in, keeping that reference rather than a copy:
 * the count and items are read from it on each call, and getView reuses or inflates a row and sets
 * only its name text.
 */
package com.media.opener.consent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mobile.football.plus.guide.R;

/**
 * Lists the ad providers of the consent dialog, one row (adproviderrow) with each provider's name.
 */
public class AdProviderAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<AdProviderItem> providers;

    public AdProviderAdapter(Activity activity, List<AdProviderItem> providers) {
        this.activity = activity;
        this.providers = providers;
    }

    @Override
    public int getCount() {
        return this.providers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.providers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a provider only while the list
        // keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its view and only its name is reset; a new row is inflated without
        // attaching it, because the list view adds the returned row itself.
        View row = convertView;
        if (row == null) {
            row = this.activity.getLayoutInflater().inflate(R.layout.adproviderrow, parent, false);
        }
        TextView providerName = row.findViewById(R.id.providerName);
        providerName.setText(this.providers.get(position).getName());
        return row;
    }
}
