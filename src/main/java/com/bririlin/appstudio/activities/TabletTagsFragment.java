package com.bririlin.appstudio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.view.TabletCreateTagView;

import java.util.List;

/**
 * Left-hand tag list of the tablet note and bookmark managers: a create-tag view, two fixed rows
 * ("not tagged", index -2, and "all", index -1) and one row per tag with its item count. Choosing
 * a row tells the host activity, which shows the items of that row. A long tap on a tag offers to
 * delete it. The host must implement OnTagSelectedListener.
 */
public abstract class TabletTagsFragment extends Fragment {

	/**
	 * The host activity, told which row was chosen: a tag, or null for a fixed row.
	 */
	public interface OnTagSelectedListener {
		public void notifyRefreshView(UserTag tag);
	}

	/**
	 * Taken when the fragment is built, before any view exists; deleting a tag writes through it.
	 */
	protected SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
	protected TabletCreateTagView tagCreatedView;
	protected TagListAdapter tagListAdapter;
	/**
	 * -2 for "not tagged", -1 for "all", otherwise the position of the chosen tag.
	 */
	protected int selectedRowIndex = -1;
	protected View noCategoryTagContainer;
	protected TextView noCategoryNumber;
	protected View favoritesTagContainer;
	protected TextView favoritesNumber;
	protected ListView tagListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.tablet_tag_list_page, container, false);

		tagCreatedView = (TabletCreateTagView) mainView.findViewById(R.id.tag_created_view);
		// Tags made by the create view get the kind this subclass lists, so the refreshed list
		// shows them.
		tagCreatedView.setTagProperty(getTagProperty());
		tagCreatedView.setTagCreatedListener(new TabletCreateTagView.TagCreatedListener() {
			@Override
			public void notifyTagCreated(UserTag newTag) {
				// Reloads the tag rows and both fixed counts, so the new tag and its count appear
				// at once.
				refreshView();
			}
		});

		noCategoryTagContainer = mainView.findViewById(R.id.no_category_row);
		noCategoryNumber = (TextView) mainView.findViewById(R.id.no_category_tag_number);
		favoritesTagContainer = mainView.findViewById(R.id.favourites_tag);
		favoritesNumber = (TextView) mainView.findViewById(R.id.favorites_tag_number);

		noCategoryTagContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag with index -2 stands for the "not tagged" row.
				handleOnTagItemClick(null, -2);
			}
		});
		favoritesTagContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOnFavoriteClick();
			}
		});

		tagListView = (ListView) mainView.findViewById(R.id.tag_list_view);
		// getTagList runs here, before onActivityCreated, so a subclass must be able to answer it
		// before the first row is chosen.
		tagListAdapter = new TagListAdapter(getActivity(), getTagList());
		tagListView.setAdapter(tagListAdapter);
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is also the selection index; positions start at 0, so they
				// never clash with the fixed rows' -2 and -1.
				handleOnTagItemClick(tagListAdapter.getItem(position), position);
			}
		});
		tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long tap, so the normal click handler does not also
				// choose the row.
				showDeleteTagDialog(tagListAdapter.getItem(position));
				return true;
			}
		});

		// Only the two fixed rows are counted here; each tag's count is filled in by getView.
		updateNumbers();
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager opens on the "all" row.
		handleOnFavoriteClick();
	}

	/**
	 * "note" or "bookmark": the kind of tag listed and created here.
	 */
	protected abstract String getTagProperty();

	/**
	 * The tags shown, in row order; their positions become selection indices. Called on create and
	 * on every refresh.
	 */
	protected abstract List<UserTag> getTagList();

	/**
	 * Count shown on the "all" row.
	 */
	protected abstract int getFavoritesNumber();

	/**
	 * Count shown on the "not tagged" row.
	 */
	protected abstract int getNoCategoryNumber();

	/**
	 * Count shown on a tag's row.
	 */
	protected abstract int getTagItemNumber(UserTag tag);

	public void handleOnFavoriteClick() {
		handleOnTagItemClick(null, -1);
	}

	/**
	 * Throws ClassCastException if the host activity does not implement OnTagSelectedListener.
	 */
	public void handleOnTagItemClick(UserTag tag, int position) {
		// The row is marked before the host is told, so the highlight is already right when the
		// host shows the items.
		notifySelectedRowIndexChanged(position);
		((OnTagSelectedListener) getActivity()).notifyRefreshView(tag);
	}

	/**
	 * Colours a tag row as chosen or not.
	 */
	public void updateSelectedRow(TagListAdapter.ViewHolder holder, int tagPosition) {
		boolean selected = tagPosition == selectedRowIndex;
		holder.tagContainer.setBackgroundColor(selected ? getResources().getColor(R.color.item_highlight) : Color.TRANSPARENT);
		holder.tagTitle.setTextColor(selected ? Color.WHITE : Color.BLACK);
	}

	/**
	 * Marks the chosen row, tag rows through the adapter and the fixed rows here.
	 */
	public void notifySelectedRowIndexChanged(int selectedIndex) {
		selectedRowIndex = selectedIndex;
		if (tagListAdapter != null) {
			// Redraws the tag rows, and getView recolours each one against the new index.
			tagListAdapter.notifyDataSetChanged();
		}
		int highlight = getResources().getColor(R.color.item_highlight);
		noCategoryTagContainer.setBackgroundColor(selectedIndex == -2 ? highlight : Color.TRANSPARENT);
		favoritesTagContainer.setBackgroundColor(selectedIndex == -1 ? highlight : Color.TRANSPARENT);
	}

	public int getSelectedRow() {
		return selectedRowIndex;
	}

	/**
	 * Reloads the tags and the counts, after items or tags have changed.
	 */
	public void refreshView() {
		// clear and addAll each refresh the adapter, so every tag row is redrawn with a fresh
		// count from getTagItemNumber.
		tagListAdapter.clear();
		tagListAdapter.addAll(getTagList());
		updateNumbers();
	}

	protected void updateNumbers() {
		noCategoryNumber.setText(String.valueOf(getNoCategoryNumber()));
		favoritesNumber.setText(String.valueOf(getFavoritesNumber()));
	}

	private void showDeleteTagDialog(final UserTag tag) {
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.delete_tag)
			.setMessage(R.string.delete_tag_confirm)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tag is deleted before the list reloads, so the reloaded list no longer
					// has its row.
					tag.deleteUserTag(db);
					refreshView();
					// The deleted tag's index no longer names it, so the selection goes back to
					// the "all" row.
					handleOnFavoriteClick();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	/**
	 * One row per tag: its name and item count.
	 */
	public class TagListAdapter extends ArrayAdapter<UserTag> {

		/**
		 * Kept as the row view's tag, so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder {
			public View tagContainer;
			public TextView tagTitle;
			public TextView number;
		}

		public TagListAdapter(Context context, List<UserTag> tags) {
			super(context, R.layout.tablet_bookmark_tag_row, tags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tablet_bookmark_tag_row, parent, false);
				holder = new ViewHolder();
				holder.tagContainer = convertView.findViewById(R.id.tag_container);
				holder.tagTitle = (TextView) convertView.findViewById(R.id.tag_title);
				holder.number = (TextView) convertView.findViewById(R.id.tag_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserTag tag = getItem(position);
			holder.tagTitle.setText(tag.name);
			holder.number.setText(String.valueOf(getTagItemNumber(tag)));
			// Recycled rows keep the colours of the row they last showed, so the selection colour
			// is set on every bind.
			updateSelectedRow(holder, position);
			return convertView;
		}
	}
}
