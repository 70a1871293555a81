/*
 * Forwards list item clicks to Main.onCategorySelected with all four arguments unchanged: the
 * AdapterView, the clicked row view, its position in the adapter and its row id.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;
import android.widget.AdapterView;

import mobile.football.plus.guide.activity.Main;

public final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    private final Main activity;

    public CategoryItemClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.activity.onCategorySelected(adapterView, view, position, id);
    }
}
