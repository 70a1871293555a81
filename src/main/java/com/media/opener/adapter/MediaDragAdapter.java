package com.media.opener.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobile.football.plus.guide.R;

/**
 * Backs the main screen's DragListView. With no filter on, the item list is Main's drag list and
 * row p shows media entry p, so a drag reorders both alike. A filter shows the matching media
 * entries instead, and clearFilter() goes back to the full list. Row clicks are sent to Main as
 * "<package>.receiver.MediaList" broadcasts carrying the entry's index in the media list.
 */
public class MediaDragAdapter extends DragItemAdapter<Pair<Long, String>, MediaDragAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<Pair<Long, String>> dragList;
    private final List<MediaItem> mediaList;
    private final int layoutId;
    private final int grabHandleId;
    private final boolean dragOnLongPress;
    private final TextView emptyText;
    private final int backgroundColor;
    private final int textColor;
    private final DisplayImageOptions displayOptions;
    private final Filter allFilter = new AllFilter();
    private final Filter categoryFilter = new CategoryFilter();
    private final Filter favoritesFilter = new FavoritesFilter();
    private List<String> favorites = new ArrayList<String>();
    private boolean dragMode = false;
    // The media entries the rows show while a filter is on, in row order; null with no filter.
    private List<MediaItem> filteredItems = null;
    // The filter and constraint that made filteredItems, run again when Main changes the lists.
    private Filter activeFilter = null;
    private CharSequence activeConstraint = null;
    // True while a filter result is being shown, so that change is not taken for one of Main's.
    private boolean publishing = false;

    public MediaDragAdapter(Activity activity, ArrayList<Pair<Long, String>> dragList, List<MediaItem> mediaList, int layoutId, int grabHandleId, boolean dragOnLongPress, TextView emptyText, boolean useDarkTheme) {
        this.activity = activity;
        this.dragList = dragList;
        this.mediaList = mediaList;
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.emptyText = emptyText;
        if (useDarkTheme) {
            this.backgroundColor = ContextCompat.getColor(activity, R.color.colorDark);
            this.textColor = ContextCompat.getColor(activity, R.color.colorLight);
        } else {
            this.backgroundColor = ContextCompat.getColor(activity, R.color.colorLight);
            this.textColor = ContextCompat.getColor(activity, R.color.colorDark);
        }
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnFail(R.drawable.ic_launcher);
        optionsBuilder.showImageOnLoading(R.drawable.ic_launcher);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        this.displayOptions = optionsBuilder.build();
        registerAdapterDataObserver(new ListChangeObserver());
        setItemList(dragList);
    }

    public void setFavorites(List<String> mediaNos) {
        this.favorites = mediaNos;
    }

    /**
     * In drag mode the rows show the drag handle instead of the favourite star. The caller
     * redraws the rows.
     */
    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
    }

    /**
     * Shows the full list again.
     */
    public void clearFilter() {
        this.filteredItems = null;
        this.activeFilter = null;
        setItemList(dragList);
    }

    /**
     * Text search over MediaName and Description, case-insensitive; "" shows all.
     */
    public Filter getAllFilter() {
        return allFilter;
    }

    /**
     * Media of one category: the constraint must equal one of the "|"-separated CategoryNo
     * tokens; "" shows all.
     */
    public Filter getCategoryFilter() {
        return categoryFilter;
    }

    /**
     * Media whose MediaNo is a favourite; any non-empty constraint turns it on, "" shows all.
     */
    public Filter getFavoritesFilter() {
        return favoritesFilter;
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view, grabHandleId, dragOnLongPress);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MediaItem mediaItem = getMediaItem(position);
        holder.mediaNo.setText(mediaItem.getMediaNo());
        holder.mediaName.setText(mediaItem.getMediaName());
        holder.description.setText(mediaItem.getDescription());
        holder.mediaDate.setText(mediaItem.getLastUpdate());
        holder.mediaUrl.setText(mediaItem.getMediaUrl());
        if (!mediaItem.getMediaLogo().equals("")) {
            ImageLoader.getInstance().displayImage(mediaItem.getMediaLogo(), holder.mediaLogo, displayOptions);
        } else {
            // A recycled row may still be loading the logo of its former entry
            ImageLoader.getInstance().cancelDisplayTask(holder.mediaLogo);
            holder.mediaLogo.setImageResource(R.drawable.ic_launcher);
        }
        holder.favoriteButton.setImageResource(favorites.contains(mediaItem.getMediaNo()) ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        if (dragMode) {
            holder.dragLogo.setVisibility(View.VISIBLE);
            holder.favoriteButton.setVisibility(View.GONE);
        } else {
            holder.dragLogo.setVisibility(View.GONE);
            holder.favoriteButton.setVisibility(View.VISIBLE);
        }
    }

    private MediaItem getMediaItem(int position) {
        return filteredItems == null ? mediaList.get(position) : filteredItems.get(position);
    }

    /**
     * Sends a row click to Main with the entry's index in the media list. An entry that left the
     * media list since the filter ran sends nothing.
     */
    private void sendItemBroadcast(String onItem, int position) {
        int index = filteredItems == null ? position : mediaList.indexOf(filteredItems.get(position));
        if (index >= 0) {
            Intent intent = new Intent(activity.getPackageName() + ".receiver.MediaList");
            intent.putExtra("onItem", onItem);
            intent.putExtra("position", index);
            activity.sendBroadcast(intent);
        }
    }

    private void updateEmptyText() {
        if (getItemCount() == 0) {
            emptyText.setText(R.string.main_DragListEmpty);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * One media row. Both row layouts carry the same ids, so list and grid bind alike.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        final TextView mediaNo;
        final TextView mediaName;
        final TextView description;
        final TextView mediaDate;
        final TextView mediaUrl;
        final ImageView mediaLogo;
        final ImageView dragLogo;
        final ImageButton favoriteButton;

        ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView, handleResId, dragOnLongPress);
            this.mediaNo = itemView.findViewById(R.id.MediaNo);
            this.mediaName = itemView.findViewById(R.id.MediaName);
            this.description = itemView.findViewById(R.id.Description);
            this.mediaDate = itemView.findViewById(R.id.MediaDate);
            this.mediaUrl = itemView.findViewById(R.id.MediaUrl);
            this.mediaLogo = itemView.findViewById(R.id.MediaLogo);
            this.dragLogo = itemView.findViewById(R.id.DragLogo);
            this.favoriteButton = itemView.findViewById(R.id.FavoriteButton);
            // Main's ListDragItem reads these tags as the drawables the row shows
            this.dragLogo.setTag(R.drawable.ic_drag);
            this.mediaLogo.setTag(R.drawable.ic_launcher);
            itemView.setBackgroundColor(backgroundColor);
            this.mediaName.setTextColor(textColor);
            this.description.setTextColor(textColor);
            this.mediaDate.setTextColor(textColor);
        }

        @Override
        public void onItemClicked(View view) {
            int position = getBindingAdapterPosition();
            if (!dragMode && position != RecyclerView.NO_POSITION) {
                sendItemBroadcast("Clicked", position);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            int position = getBindingAdapterPosition();
            if (!dragMode && position != RecyclerView.NO_POSITION) {
                sendItemBroadcast("LongClicked", position);
                return true;
            }
            return false;
        }
    }

    /**
     * Every notifyDataSetChanged updates the empty text. When Main rebuilt its lists while a
     * filter is on, the filter runs again over the new media list.
     */
    private class ListChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            updateEmptyText();
            if (!publishing && filteredItems != null) {
                activeFilter.filter(activeConstraint);
            }
        }
    }

    /**
     * Runs the match over the whole media list and shows the matching entries. An empty
     * constraint shows the full list.
     */
    private abstract class MediaFilter extends Filter {
        abstract boolean matches(MediaItem mediaItem, String filterString);

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            if (constraint != null && constraint.length() > 0) {
                String filterString = constraint.toString();
                for (int i = 0; i < mediaList.size(); i++) {
                    if (matches(mediaList.get(i), filterString)) {
                        indexes.add(i);
                    }
                }
            }
            results.values = indexes;
            results.count = indexes.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (constraint == null || constraint.length() == 0) {
                clearFilter();
                return;
            }
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            ArrayList<Pair<Long, String>> pairs = new ArrayList<Pair<Long, String>>();
            if (results.values instanceof List<?>) {
                for (Object object : (List<?>) results.values) {
                    int index = (Integer) object;
                    // The lists may have been rebuilt while the filter ran
                    if (index < mediaList.size() && index < dragList.size()) {
                        items.add(mediaList.get(index));
                        pairs.add(dragList.get(index));
                    }
                }
            }
            filteredItems = items;
            activeFilter = this;
            activeConstraint = constraint;
            publishing = true;
            setItemList(pairs);
            publishing = false;
        }
    }

    private class AllFilter extends MediaFilter {
        @Override
        boolean matches(MediaItem mediaItem, String filterString) {
            String query = filterString.toLowerCase();
            return mediaItem.getMediaName().toLowerCase().contains(query)
                    || mediaItem.getDescription().toLowerCase().contains(query);
        }
    }

    private class CategoryFilter extends MediaFilter {
        @Override
        boolean matches(MediaItem mediaItem, String filterString) {
            // category numbers are stored as a '|'-separated list; only a whole token matches
            return Arrays.asList(mediaItem.getCategoryNo().split("\\|")).contains(filterString);
        }
    }

    private class FavoritesFilter extends MediaFilter {
        @Override
        boolean matches(MediaItem mediaItem, String filterString) {
            return favorites.contains(mediaItem.getMediaNo());
        }
    }
}
