/*
 * Backs an Android list of MediaItem rows, binding each item's fields into a recycled row layout
 * and loading its logo through Universal Image Loader. Three Filter kinds (text search, category
 * number and selected media numbers) each scan the full list given to the constructor. Each
 * publishes a fresh list that replaces what the adapter shows, then notifies the view. All three
 * share one cached filter field, so whichever getter is called first fixes the filter kind until
 * reset() clears it and restores the full list.
 */
package com.media.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.opener.adapter.MediaItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobile.football.plus.guide.R;


public class MediaListAdapter extends BaseAdapter {

	/**
	 * Full, unfiltered list; every filter searches this, so one result never narrows the next.
	 */
	private List<MediaItem> allItems;
	/**
	 * Read by getCount, getItem and getView; it starts as the same list as allItems and is
	 * replaced by each publishResults.
	 */
	private List<MediaItem> displayedItems;
	/**
	 * Media numbers the selected filter keeps; this stays empty until setSelectedNos is called.
	 */
	private List<String> selectedNos = new ArrayList<String>();
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;

	// shared by all filter kinds; cleared by reset()
	private Filter filter;

	public MediaListAdapter(Activity activity, List<MediaItem> displayedItems) {

		// Options used for every logo load: the launcher icon shows while loading, on failure and
		// as the stub, and images are cached in memory only, not on disc.
		DisplayImageOptions.Builder dispBuilder = new DisplayImageOptions.Builder();
		dispBuilder.showImageOnFail(R.drawable.ic_launcher);
		dispBuilder.showStubImage(R.drawable.ic_launcher);
		dispBuilder.showImageOnLoading(R.drawable.ic_launcher);
		dispBuilder.cacheInMemory(true);
		dispBuilder.cacheOnDisc(false);
		dispBuilder.considerExifParams(false);
		displayOptions = dispBuilder.build();

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.displayedItems = displayedItems;
		this.allItems = displayedItems;

	}

	/**
	 * Returns the cached filter if any kind already exists, so after getTextFilter this still
	 * returns a TextFilter; call reset() first to switch kinds.
	 */
	public Filter getCategoryFilter() {

		if (filter == null) {
			filter = new CategoryFilter();
		}

		return filter;

	}

	/**
	 * Keeps the caller's list by reference, so later changes to it affect the next selected-number
	 * filtering.
	 */
	public void setSelectedNos(List<String> selectedNos) {
		this.selectedNos = selectedNos;
	}

	public Filter getSelectedFilter() {

		if (filter == null) {
			filter = new SelectedNoFilter();

		}
		return filter;

	}

	public Filter getTextFilter() {

		if (filter == null) {
			filter = new TextFilter();

		}
		return filter;

	}

	/**
	 * Drops the cached filter and points back at the full list without calling
	 * notifyDataSetChanged, so the view refreshes only when something later notifies it.
	 */
	public void reset() {
		filter = null;
		displayedItems = allItems;
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}

	@Override
	public MediaItem getItem(int pos) {
		return displayedItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are just positions, so an item's id changes whenever a filter removes rows before
		// it.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// Inflates and looks up the row's views only when there is no recycled row; the holder
		// kept as the tag spares findViewById calls on reuse.
		if (view == null) {
			view = inflater.inflate(R.layout.menumedialistlistviewrow,
					parent, false);
			holder = new ViewHolder();
			holder.mediaNo = (TextView) view.findViewById(R.id.MediaNo);
			holder.mediaName = (TextView) view.findViewById(R.id.MediaName);
			holder.categoryNo = (TextView) view.findViewById(R.id.CategoryNo);
			holder.categoryName = (TextView) view
					.findViewById(R.id.CategoryName);
			holder.description = (TextView) view.findViewById(R.id.Description);
			holder.mediaLogo = (ImageView) view.findViewById(R.id.MediaLogo);
			holder.mediaUrl = (TextView) view.findViewById(R.id.MediaUrl);
			holder.mediaType = (TextView) view.findViewById(R.id.MediaType);
			holder.playerType = (TextView) view.findViewById(R.id.PlayerType);
			holder.playerControl = (TextView) view
					.findViewById(R.id.PlayerControl);
			holder.openType = (TextView) view.findViewById(R.id.OpenType);
			holder.patternText = (TextView) view.findViewById(R.id.PatternText);
			holder.staticText = (TextView) view.findViewById(R.id.StaticText);
			holder.linkIndex = (TextView) view.findViewById(R.id.LinkIndex);
			holder.headers = (TextView) view.findViewById(R.id.Headers);
			holder.userAgent = (TextView) view.findViewById(R.id.UserAgent);
			holder.lastUpdate = (TextView) view.findViewById(R.id.LastUpdate);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MediaItem itemInfo = displayedItems.get(pos);

		if (itemInfo != null) {
			holder.mediaNo.setText(itemInfo.getMediaNo());
			holder.mediaName.setText(itemInfo.getMediaName());
			holder.categoryNo.setText(itemInfo.getCategoryNo());
			holder.categoryName.setText(itemInfo.getCategoryName());
			holder.description.setText(itemInfo.getDescription());

			// A non-empty logo string is loaded as an image URI; an empty one sets the launcher
			// icon directly, so a recycled row doesn't keep the previous item's logo.
			if (!itemInfo.getMediaLogo().equals("")) {
				ImageLoader.getInstance().displayImage(
						itemInfo.getMediaLogo(), holder.mediaLogo,
						displayOptions);
			} else {

				holder.mediaLogo.setImageResource(R.drawable.ic_launcher);

			}
			holder.mediaUrl.setText(itemInfo.getMediaUrl());
			holder.mediaType.setText(itemInfo.getMediaType());
			holder.playerType.setText(itemInfo.getPlayerType());
			holder.playerControl.setText(itemInfo.getPlayerControl());
			holder.openType.setText(itemInfo.getOpenType());
			holder.patternText.setText(itemInfo.getPatternText());
			holder.staticText.setText(itemInfo.getStaticText());
			holder.linkIndex.setText(itemInfo.getLinkIndex());
			holder.headers.setText(itemInfo.getHeaders());
			holder.userAgent.setText(itemInfo.getUserAgent());
			holder.lastUpdate.setText(itemInfo.getLastUpdate());

		}
		return view;
	}

	/**
	 * Keeps items whose name or description contains the query, ignoring case; for example, the
	 * query "GOAL" keeps an item named "Late goals". A null or empty query brings back all items.
	 */
	private class TextFilter extends Filter {

		/**
		 * Filter runs this off the UI thread and it only reads allItems; displayedItems is swapped
		 * later, in publishResults on the UI thread.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint == null || constraint.length() == 0) {
				results.values = allItems;
				results.count = allItems.size();
			} else {

				ArrayList<MediaItem> filteredRefList = new ArrayList<MediaItem>();
				String filterString = constraint.toString().toLowerCase();

				// Searches allItems, so a shorter query brings back what a longer one left out.
				for (MediaItem mediaListItem : allItems) {

					if (mediaListItem.getMediaName().toLowerCase()
							.contains(filterString)
							|| mediaListItem.getDescription().toLowerCase()
									.contains(filterString))
						filteredRefList.add(mediaListItem);
				}
				results.values = filteredRefList;
				results.count = filteredRefList.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Copies only MediaItem entries into a new list, so after any filtering displayedItems
			// is a separate list from allItems.
			ArrayList<MediaItem> _displayedItems = new ArrayList<MediaItem>();

			if (results.values instanceof List<?>) {
				List<?> result = (List<?>) results.values;
				for (Object object : result) {
					if (object instanceof MediaItem) {
						_displayedItems.add((MediaItem) object);
					}
				}
			}

			displayedItems = _displayedItems;
			notifyDataSetChanged();

		}

	}

	/**
	 * Keeps items whose media number is in selectedNos; the constraint's text is never compared,
	 * only checked for being empty, which brings back all items.
	 */
	private class SelectedNoFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<MediaItem> filteredRefList;
			if (constraint == null || constraint.length() == 0) {
				results.values = allItems;
				filteredRefList = allItems;
			} else {

				filteredRefList = new ArrayList<MediaItem>();
				for (MediaItem mediaListItem : allItems) {

					if (selectedNos.contains(mediaListItem.getMediaNo()))
						filteredRefList.add(mediaListItem);
				}

				results.values = filteredRefList;
			}

			results.count = filteredRefList.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<MediaItem> _displayedItems = new ArrayList<MediaItem>();

			if (results.values instanceof List<?>) {
				List<?> result = (List<?>) results.values;
				for (Object object : result) {
					if (object instanceof MediaItem) {
						_displayedItems.add((MediaItem) object);
					}
				}
			}

			displayedItems = _displayedItems;
			notifyDataSetChanged();

		}

	}

	/**
	 * Keeps items whose '|'-separated category numbers include the constraint as a whole entry:
	 * with categoryNo "3|12", the constraint "12" matches but "1" does not. Matching is exact and
	 * case-sensitive.
	 */
	private class CategoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (constraint == null || constraint.length() == 0) {
				results.values = allItems;
				results.count = allItems.size();
			} else {
				List<MediaItem> filteredRefList = new ArrayList<MediaItem>();

				String filterString = constraint.toString();
				List<String> catIdList;
				for (MediaItem mediaListItem : allItems) {
					// category numbers are stored as a '|'-separated list
					catIdList = Arrays.asList(mediaListItem.getCategoryNo()
							.split("\\|"));
					if (catIdList.contains(filterString))
						filteredRefList.add(mediaListItem);
				}

				results.values = filteredRefList;
				results.count = filteredRefList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Same copy as in the other filters; if the values are not a List, the adapter shows
			// an empty list.
			ArrayList<MediaItem> _displayedItems = new ArrayList<MediaItem>();

			if (results.values instanceof List<?>) {
				List<?> result = (List<?>) results.values;
				for (Object object : result) {
					if (object instanceof MediaItem)
						_displayedItems.add((MediaItem) object);
				}

			}

			displayedItems = _displayedItems;
			notifyDataSetChanged();

		}
	}

	/**
	 * Caches one row's views in the row's tag; each field matches an id looked up in getView.
	 */
	private static class ViewHolder {
		TextView mediaNo;
		TextView mediaName;
		TextView categoryNo;
		TextView categoryName;
		TextView description;
		ImageView mediaLogo;
		TextView mediaUrl;
		TextView mediaType;
		TextView playerType;
		TextView playerControl;
		TextView openType;
		TextView patternText;
		TextView staticText;
		TextView linkIndex;
		TextView headers;
		TextView userAgent;
		TextView lastUpdate;
	}

}
