/*
 * Colors the note tag list: a "not tagged" header, an all-notes header and the inherited tag rows.
 * The inherited selectedRowIndex holds the choice, with -2 and -1 for the headers and other values
 * for tag positions. notifySelectedRowIndexChanged saves that index, refreshes the tag adapter and
 * recolors both headers, and updateSelectedRow colors a single tag holder from the same index.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.activities.TabletNoteTagsFragment;
import com.bririlin.appstudio.activities.TabletTagsFragment;
import com.bririlin.appstudio.db.UserNote;

public class BPTabletNoteTagsFragment extends TabletNoteTagsFragment {
	
	private TextView mNotTaggedText;
	private TextView mAllNotesText;

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Both header views must be found before notifySelectedRowIndexChanged runs, since it
		// recolors them without checking for null.
		mNotTaggedText = (TextView) mainView.findViewById(R.id.not_tagged);
		mAllNotesText = (TextView) mainView.findViewById(R.id.all_bookmarks);
		
		// The all-notes header is the view with id all_bookmarks, so its label is replaced here,
		// after super.onCreateView has inflated it.
		mAllNotesText.setText(R.string.all_notes);
		
		tagCreatedView.setTitleText(this.getResources().getString(R.string.tag_note_uppercase));
		
		return mainView;
	}
	
	@Override
	protected int getFavoritesNumber() {
		// The favorites slot shows the count of all notes, read from the inherited db.
		return UserNote.getAllNoteNumber(db);
	}
	
	/**
	 * Clicking the all-notes header goes through the tag-click handler with a null tag.
	 */
	@Override
	public void handleOnFavoriteClick() {
		// -1 is the "all notes" row
		handleOnTagItemClick(null, -1);
	}

	@Override
	public void updateSelectedRow(TabletTagsFragment.TagListAdapter.ViewHolder holder, int tagPosition) {
		// Every property is set on both paths, so a recycled holder carries nothing over; e.g.
		// selectedRowIndex 2 highlights only the holder at position 2.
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

		// Saved before notifyDataSetChanged so repainted tag rows compare with the new value; the
		// adapter can still be null, and then the refresh is skipped.
		selectedRowIndex = selectedIndex;
		
		if(tagListAdapter != null) {
			tagListAdapter.notifyDataSetChanged();
		}
		
		// -2 is the "not tagged" row, -1 the "all notes" row
		if(selectedIndex == -2) {
			
			noCategoryTagContainer.setBackgroundColor(Color.parseColor(getString(R.color.item_highlight)));
			noCategoryNumber.setBackgroundColor(getResources().getColor(R.color.white));
			noCategoryNumber.setTextColor(getResources().getColor(R.color.item_highlight));
			mNotTaggedText.setTextColor(getResources().getColor(R.color.white));
			
			// Choosing the not-tagged header puts the all-notes header back to default colors, and
			// the branch below does the reverse.
			favoritesTagContainer.setBackgroundColor(Color.TRANSPARENT);
			favoritesNumber.setTextColor(getResources().getColor(R.color.black));
			favoritesNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			mAllNotesText.setTextColor(getResources().getColor(R.color.tag_text_default));

		} else if (selectedIndex == -1) {
			
			favoritesTagContainer.setBackgroundColor(Color.parseColor(getString(R.color.item_highlight)));
			favoritesNumber.setTextColor(getResources().getColor(R.color.item_highlight));
			favoritesNumber.setBackgroundColor(getResources().getColor(R.color.white));
			mAllNotesText.setTextColor(getResources().getColor(R.color.white));
			
			noCategoryTagContainer.setBackgroundColor(Color.TRANSPARENT);
			noCategoryNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			noCategoryNumber.setTextColor(getResources().getColor(R.color.black));
			mNotTaggedText.setTextColor(getResources().getColor(R.color.tag_text_default));
			
		} else {
			
			// A tag selection, e.g. index 0, leaves both headers in their default colors.
			favoritesTagContainer.setBackgroundColor(Color.TRANSPARENT);
			favoritesNumber.setTextColor(getResources().getColor(R.color.black));
			favoritesNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			mAllNotesText.setTextColor(getResources().getColor(R.color.tag_text_default));
			
			noCategoryTagContainer.setBackgroundColor(Color.TRANSPARENT);
			noCategoryNumber.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
			noCategoryNumber.setTextColor(getResources().getColor(R.color.black));
			mNotTaggedText.setTextColor(getResources().getColor(R.color.tag_text_default));

		}
		
	}
	
	/**
	 * Yields -2, -1 or a tag position.
	 */
	public int getSelectedRow() {
		return selectedRowIndex;
	}

}
