/*
 * Colors the bookmark tag list so the selected row stands out. The list has two header rows, "not
 * tagged" and "all bookmarks", plus the inherited tag rows. The selection lives in the inherited
 * selectedRowIndex: -2 and -1 mean the headers, and any other value is a tag position.
 * notifySelectedRowIndexChanged stores the index, refreshes the tag adapter and recolors both
 * headers, while updateSelectedRow colors one tag holder against the same index.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.activities.TabletBookmarkTagsFragment;
import com.bririlin.appstudio.activities.TabletTagsFragment;
import com.bririlin.appstudio.db.UserBookmark;

public class BPTabletBookmarkTagsFragment extends TabletBookmarkTagsFragment {

	private TextView mNotTaggedText;
	private TextView mAllBookmarksText;
	
	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Looked up after super.onCreateView, because the header text views exist only once the
		// inherited layout is inflated; notifySelectedRowIndexChanged uses both without a null
		// check, so this must run first.
		mNotTaggedText = (TextView) mainView.findViewById(R.id.not_tagged);
		mAllBookmarksText = (TextView) mainView.findViewById(R.id.all_bookmarks);
		
		tagCreatedView.setTitleText(this.getResources().getString(R.string.tag_bookmark_uppercase));
		
		return mainView;
	}
	
	@Override
	protected int getFavoritesNumber() {
		// The favorites slot counts every bookmark, read through the inherited db handle.
		return UserBookmark.getAllBookmarkNumber(db);
	}
	
	/**
	 * A favorites click goes through the ordinary tag-click handler with no tag and the header's
	 * index.
	 */
	@Override
	public void handleOnFavoriteClick() {
		// -1 is the "all bookmarks" row
		handleOnTagItemClick(null, -1);
	}

	@Override
	public void updateSelectedRow(TabletTagsFragment.TagListAdapter.ViewHolder holder, int tagPosition) {
		// Both branches set the same four properties, so a reused holder keeps no colors from the
		// row it showed before; e.g. with selectedRowIndex 3, only the holder at position 3 gets
		// the highlight background and a white badge with highlight-colored digits.
		if(tagPosition == selectedRowIndex) {
			holder.tagContainer.setBackgroundColor(getResources().getColor(R.color.item_highlight));
			
			holder.tagTitle.setTextColor(getResources().getColor(R.color.white));
			holder.number.setTextColor(getResources().getColor(R.color.item_highlight));
			holder.number.setBackgroundColor(getResources().getColor(R.color.white));
			
		} else {
			holder.tagContainer.setBackgroundColor(Color.TRANSPARENT);
			
			holder.tagTitle.setTextColor(getResources().getColor(R.color.tag_text_default));
			holder.number.setTextColor(getResources().getColor(R.color.black));
			holder.number.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
		}
	}
	
	@Override
	public void notifySelectedRowIndexChanged(int selectedIndex) {

		// Stored before the adapter refresh so that repainted rows compare against the new index;
		// the adapter may not exist yet, hence the null check.
		selectedRowIndex = selectedIndex;
		
		if(tagListAdapter != null) {
			tagListAdapter.notifyDataSetChanged();
		}
		
		// -2 is the "not tagged" row, -1 the "all bookmarks" row
		if(selectedIndex == -2) {
			
			noCategoryTagContainer.setBackgroundColor(Color.parseColor(getString(R.color.item_highlight)));
			noCategoryNumber.setBackgroundColor(getResources().getColor(R.color.white));
			noCategoryNumber.setTextColor(getResources().getColor(R.color.item_highlight));
			mNotTaggedText.setTextColor(getResources().getColor(R.color.white));
			
			// Selecting one header resets the other to default colors.
			favoritesTagContainer.setBackgroundColor(Color.TRANSPARENT);
			favoritesNumber.setTextColor(getResources().getColor(R.color.black));
			favoritesNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			mAllBookmarksText.setTextColor(getResources().getColor(R.color.tag_text_default));
		
		} else if (selectedIndex == -1) {
			
			favoritesTagContainer.setBackgroundColor(Color.parseColor(getString(R.color.item_highlight)));
			favoritesNumber.setTextColor(getResources().getColor(R.color.item_highlight));
			favoritesNumber.setBackgroundColor(getResources().getColor(R.color.white));
			mAllBookmarksText.setTextColor(getResources().getColor(R.color.white));
			
			noCategoryTagContainer.setBackgroundColor(Color.TRANSPARENT);
			noCategoryNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			noCategoryNumber.setTextColor(getResources().getColor(R.color.black));
			mNotTaggedText.setTextColor(getResources().getColor(R.color.tag_text_default));
			

		} else {
			
			// A tag selection, e.g. index 4, resets both headers.
			favoritesTagContainer.setBackgroundColor(Color.TRANSPARENT);
			favoritesNumber.setTextColor(getResources().getColor(R.color.black));
			favoritesNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			mAllBookmarksText.setTextColor(getResources().getColor(R.color.tag_text_default));
			
			noCategoryTagContainer.setBackgroundColor(Color.TRANSPARENT);
			noCategoryNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			noCategoryNumber.setTextColor(getResources().getColor(R.color.black));
			mNotTaggedText.setTextColor(getResources().getColor(R.color.tag_text_default));

		}
		
	}
	
	/**
	 * Returns -2, -1 or a tag position, as last set by notifySelectedRowIndexChanged.
	 */
	public int getSelectedRow() {
		return selectedRowIndex;
	}


}
