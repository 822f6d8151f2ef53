/*
 * Lists the user-defined tags on a settings screen and lets the user select several of them to
 * delete, or rename one. The selection lives in mSelectedItems, a map from row position to tag id.
 * getView reads it to paint selected rows in the theme's primary action colour and other rows
 * white. deleteSelected and saveTagName write through the writable database, then reload with
 * populate, so positions taken before such a change refer to the old list.
 */
package com.bririlin.appstudio.smartphone.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.theme.ThemeManager;

import java.util.HashMap;
import java.util.List;

public class SettingsTagListAdapter extends ArrayAdapter<UserTag> {

	/**
	 * Same tags in the same order as the adapter's items; every position indexes into it.
	 */
	private List<UserTag> mTagList;
	/**
	 * Keys are row positions and values tag ids; the presence of a key alone marks the row
	 * selected.
	 */
	protected HashMap<Integer, Long> mSelectedItems = new HashMap<Integer, Long>();
	/**
	 * True while at least one row is selected; toggleItem, resetSelected and deleteSelected keep
	 * it updated.
	 */
	private boolean mItemsSelected;
	private int mSelectedColor;

	/**
	 * Caches the name view so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView tagNameText;
	}

	public SettingsTagListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		populate();
		// Read once here and reused for every selected row.
		mSelectedColor = ThemeManager.getPrimaryActionColor();
	}

	/**
	 * Reloads the tags from the database and replaces the adapter's items with them.
	 */
	protected void populate() {
		mTagList = UserTag.getAllUserDefinedTags();
		super.clear();
		super.addAll(mTagList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.phone_tag_row, parent, false);
			viewHolder.tagNameText = (TextView) convertView.findViewById(R.id.tag_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set a colour, because a recycled row may still carry the previous row's
		// background.
		if (mSelectedItems.get(position) != null) {
			viewHolder.tagNameText.setBackgroundColor(mSelectedColor);
		} else {
			viewHolder.tagNameText.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		}
		
		UserTag tag = mTagList.get(position);
		viewHolder.tagNameText.setText(tag.name);
		return convertView;
	}

	/**
	 * Repaints the passed row view at once instead of waiting for getView. The flag then follows
	 * the count: going from one selected row to zero clears it, and going from zero to one sets
	 * it.
	 */
	public void toggleItem(View view, int position) {
		if (mSelectedItems.get(position) == null) {
			mSelectedItems.put(position, mTagList.get(position).getId());
			view.setBackgroundColor(mSelectedColor);
		} else {
			mSelectedItems.remove(position);
			view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		}
		if (mItemsSelected && mSelectedItems.size() == 0) {
			mItemsSelected = false;
		}
		if (!mItemsSelected && mSelectedItems.size() > 0) {
			mItemsSelected = true;
		}
	}

	public int getSelectedCnt() {
		return mSelectedItems.size();
	}

	public void resetSelected() {
		mSelectedItems.clear();
		mItemsSelected = false;
		notifyDataSetChanged();
	}

	public void selectAll() {
		// Selects each row by its index, paired with that tag's id.
		int position = 0;
		for (UserTag tag : mTagList) {
			mSelectedItems.put(position, tag.getId());
			position++;
		}
		notifyDataSetChanged();
	}

	public void deleteSelected() {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		// Deletes by position against the list as it is before populate reloads it.
		for (int pos : mSelectedItems.keySet()) {
			UserTag tag = mTagList.get(pos);
			if (tag != null) {
				tag.deleteUserTag(db);
			}
		}
		mSelectedItems.clear();
		mItemsSelected = false;
		populate();
		notifyDataSetChanged();
	}

	/**
	 * Renames the tag at the given position, saves it and reloads the list; any exception is
	 * caught and ignored.
	 */
	public void saveTagName(int pos, String name) {
		try {
			SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
			UserTag tag = mTagList.get(pos);
			tag.name = name;
			tag.save(db);
			populate();
			notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	public String getTagTitle(int position) {
		return mTagList.get(position).name;
	}

	public boolean getToggleMode() {
		return mItemsSelected;
	}

}
