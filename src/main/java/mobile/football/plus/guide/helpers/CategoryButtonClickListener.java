package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

/**
 * Forwards clicks on the category button to the main screen.
 */
public final class CategoryButtonClickListener implements View.OnClickListener {
    private final Main main;

    public CategoryButtonClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(View view) {
        this.main.onCategoryButtonClick(view);
    }
}
