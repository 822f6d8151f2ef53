package com.bririlin.appstudio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the views that add or edit a note or bookmark of a page: a checkable list of tags, a
 * create-tag view whose new tag is added to the list already checked, and save and cancel buttons.
 * The layout holds tag_list_view, tag_created_view, and optionally save_action and cancel_action.
 */
public abstract class BookmarkNoteBaseView extends LinearLayout {

	protected TabletCreateTagView tagCreatedView;
	protected ListView tagListView;
	/**
	 * The tags listed, in the order of tagListView's rows; subclasses fill it in initializeTagList.
	 */
	protected List<UserTag> allTagList = new ArrayList<UserTag>();
	protected Page currentPage;
	protected ArrayAdapter<UserTag> tagListAdapter;

	public BookmarkNoteBaseView(Context context) {
		super(context);
	}

	public BookmarkNoteBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookmarkNoteBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must hold these ids with these types, or the casts throw. Without them
		// initializeView fails with a null view.
		tagCreatedView = (TabletCreateTagView) findViewById(R.id.tag_created_view);
		tagListView = (ListView) findViewById(R.id.tag_list_view);

		View saveButton = findViewById(R.id.save_action);
		if (saveButton != null) {
			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		}
		View cancelButton = findViewById(R.id.cancel_action);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}
	}

	/**
	 * Fills the tag list and listens for new tags.
	 */
	public void initializeView() {
		// The list must be filled before the adapter wraps it. The adapter uses allTagList itself
		// as its data.
		initializeTagList();

		tagListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The adapter works on allTagList itself, so a tag added through it also lands in
		// allTagList. Row indexes and list indexes therefore stay equal.
		tagListAdapter = new ArrayAdapter<UserTag>(getContext(), android.R.layout.simple_list_item_multiple_choice, allTagList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				// Shows the tag's name rather than its toString().
				textView.setText(getItem(position).name);
				return textView;
			}
		};
		tagListView.setAdapter(tagListAdapter);

		tagCreatedView.setTagCreatedListener(new TabletCreateTagView.TagCreatedListener() {
			@Override
			public void notifyTagCreated(UserTag newTag) {
				tagListAdapter.add(newTag);
				// The new tag is the last row, at index size - 1 after the add.
				tagListView.setItemChecked(allTagList.size() - 1, true);
			}
		});
	}

	/**
	 * Fills allTagList with the tags this view offers.
	 */
	public abstract void initializeTagList();

	public List<UserTag> getSelectedItems() {
		List<UserTag> selectedItems = new ArrayList<UserTag>();
		// Checked row positions are used as indexes into allTagList. This holds only while the two
		// share one order.
		for (int i = 0; i < allTagList.size(); i++) {
			if (tagListView.isItemChecked(i)) {
				selectedItems.add(allTagList.get(i));
			}
		}
		return selectedItems;
	}

	/**
	 * The page the note or bookmark belongs to.
	 */
	public void setCurrentPage(Page page) {
		currentPage = page;
	}

	public abstract void save();

	public abstract void cancel();
}
