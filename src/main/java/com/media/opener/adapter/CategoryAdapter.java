/*
 * Maps list positions onto the caller's category list, shifting them by one when the adapter adds
 * its own "All categories" row, and binds rows through a cached ViewHolder. The hidden-category
 * list is replaced as a whole and read on every bind, while theme colours are resolved once in the
 * constructor.
 */
package com.media.opener.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import mobile.football.plus.guide.R;

/**
 * Backs the main screen's category list. The first row is "All categories" (CategoryNo "0"),
 * added here unless the list already holds one. Every other row has a button that hides or
 * shows the category's media; hidden categories are drawn dimmed with the "off" icon.
 */
public class CategoryAdapter extends BaseAdapter {
    private static final String ALL_CATEGORIES_NO = "0";
    private static final float HIDDEN_ALPHA = 0.5f;

    /**
     * Held by reference, and getCount and getItem scan it again on each call.
     */
    private final List<CategoryItem> items;
    private final CategoryItem allCategoriesItem;
    private final LayoutInflater inflater;
    private final int backgroundColor;
    private final int textColor;
    /**
     * Starts empty, so every category shows until setInvisibleCategories is called; entries are
     * matched exactly against CategoryNo strings.
     */
    private List<String> invisibleCategories = new ArrayList<String>();

    public CategoryAdapter(Activity activity, List<CategoryItem> items, boolean useDarkTheme) {
        this.items = items;
        this.allCategoriesItem = new CategoryItem(ALL_CATEGORIES_NO, activity.getString(R.string.menu_AllCategories), "", "");
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (useDarkTheme) {
            this.backgroundColor = ContextCompat.getColor(activity, R.color.colorDark);
            this.textColor = ContextCompat.getColor(activity, R.color.colorLight);
        } else {
            this.backgroundColor = ContextCompat.getColor(activity, R.color.colorLight);
            this.textColor = ContextCompat.getColor(activity, R.color.colorDark);
        }
    }

    /**
     * Sets the numbers of the hidden categories and redraws the rows.
     */
    public void setInvisibleCategories(List<String> invisibleCategories) {
        // The list must not be null, because getView calls contains on it for every row other than
        // "0".
        this.invisibleCategories = invisibleCategories;
        notifyDataSetChanged();
    }

    /**
     * True when the adapter itself shows the "All categories" row, i.e. the list has no
     * category numbered "0" of its own.
     */
    private boolean addsAllCategoriesRow() {
        // Each call makes a full pass over the list, and both getCount and getItem call this.
        for (CategoryItem item : items) {
            if (ALL_CATEGORIES_NO.equals(item.getCategoryNo())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        // Example: with three categories and none numbered "0", the count is 4; if one of them is
        // "0", it stays 3.
        return addsAllCategoriesRow() ? items.size() + 1 : items.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        if (addsAllCategoriesRow()) {
            // Position 1 maps to items.get(0).
            return position == 0 ? allCategoriesItem : items.get(position - 1);
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.categorylistviewrow, parent, false);
            holder = new ViewHolder();
            holder.categoryNo = view.findViewById(R.id.CategoryNo);
            holder.categoryName = view.findViewById(R.id.CategoryName);
            holder.visibilityButton = view.findViewById(R.id.VisibilityButton);
            // Colours are set only when a view is inflated; a recycled view keeps them.
            view.setBackgroundColor(backgroundColor);
            holder.categoryName.setTextColor(textColor);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CategoryItem item = getItem(position);
        String categoryNo = item.getCategoryNo();
        holder.categoryNo.setText(categoryNo);
        holder.categoryName.setText(item.getCategoryName());
        // This branch covers both the built-in row and a category from the list numbered "0".
        if (ALL_CATEGORIES_NO.equals(categoryNo)) {
            // "All categories" cannot be hidden
            holder.visibilityButton.setVisibility(View.GONE);
            holder.categoryName.setAlpha(1f);
        } else {
            boolean hidden = invisibleCategories.contains(categoryNo);
            holder.visibilityButton.setVisibility(View.VISIBLE);
            holder.visibilityButton.setImageResource(hidden ? R.drawable.ic_visibility_off : R.drawable.ic_visibility_on);
            // Both branches set the button and the alpha, since a recycled view may still show the
            // state of the row it last showed.
            holder.categoryName.setAlpha(hidden ? HIDDEN_ALPHA : 1f);
        }
        return view;
    }

    private static class ViewHolder {
        TextView categoryNo;
        TextView categoryName;
        ImageButton visibilityButton;
    }
}
