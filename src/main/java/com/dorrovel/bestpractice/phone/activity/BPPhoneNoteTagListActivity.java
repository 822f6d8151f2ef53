package com.dorrovel.bestpractice.phone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.AppStudioActivity;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.NoteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Phone list of notes by tag: first the rows "all notes", "not tagged" and one per note tag, each
 * with its count (a long tap on a tag offers to delete it); choosing a row lists its notes, and
 * tapping a note goes to its page. Started from the main screen, or from the reader with the issue
 * extra (request code 4), in which case the page is handed back to the reader.
 */
public class BPPhoneNoteTagListActivity extends AppStudioActivity {

	protected SQLiteDatabase db;
	/**
	 * True while the items of one row are shown; it decides what Back and onResume do.
	 */
	private boolean mShowingItems = false;
	/**
	 * Month names follow the device's default locale, e.g. "05 Mar 2020".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = AppStudioCore.getInstance().getWritableDatabase();
		setTitle(getTitleResId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from another screen rebuilds the tag list with fresh counts, but an open item
		// list is kept as it was, without a reload.
		if (!mShowingItems) {
			showTagList();
		}
	}

	@Override
	public void onBackPressed() {
		if (mShowingItems) {
			showTagList();
		} else {
			super.onBackPressed();
		}
	}

	protected int getTitleResId() {
		return R.string.note_manager;
	}

	protected int getAllRowTextId() {
		return R.string.all_notes;
	}

	/**
	 * This method and the count methods below are the hooks the bookmark subclass overrides to
	 * list bookmarks.
	 */
	protected List<UserTag> getTagList() {
		return UserTag.getAllNoteTags();
	}

	protected int getAllNumber() {
		return UserNote.getAllNoteNumber(db);
	}

	protected int getNoCategoryNumber() {
		return UserNote.getNoCategoryNotes(db).size();
	}

	protected int getTagItemNumber(UserTag tag) {
		return tag.getCurrentNotes(db).size();
	}

	/**
	 * Shows the tag list: the fixed rows "all" and "not tagged" (null entries) and the tags.
	 */
	public void showTagList() {
		mShowingItems = false;
		setContentView(R.layout.phone_tag_list_page);
		((TextView) findViewById(R.id.header_title)).setText(getTitleResId());

		final List<UserTag> rows = new ArrayList<UserTag>();
		// Two null placeholders take rows 0 and 1, so list positions match indexes in rows and
		// tags start at position 2.
		rows.add(null);
		rows.add(null);
		rows.addAll(getTagList());

		ListView tagListView = (ListView) findViewById(R.id.list);
		tagListView.setAdapter(new TagRowAdapter(this, rows));
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before showItems, so Back returns to the tag list.
				mShowingItems = true;
				// position 0: all items, 1: items without a tag
				showItems(rows.get(position), position == 1);
			}
		});
		tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two rows are not tags and offer no delete.
				if (position < 2) {
					return false;
				}
				showDeleteTagDialog(rows.get(position));
				return true;
			}
		});
	}

	/**
	 * Lists the notes of a tag; a null tag lists all notes, or those without a tag.
	 */
	protected void showItems(UserTag tag, boolean notTagged) {
		// Replacing the content view discards the tag list; showTagList rebuilds it from scratch.
		setContentView(R.layout.phone_note_list_page);
		((TextView) findViewById(R.id.header_title)).setText(tag != null ? tag.name : getString(notTagged ? R.string.no_category_text : getAllRowTextId()));

		List<UserNote> notes;
		if (tag != null) {
			notes = tag.getCurrentNotes(db);
		} else if (notTagged) {
			notes = UserNote.getNoCategoryNotes(db);
		} else {
			notes = UserNote.getAllNote();
		}

		ListView noteListView = (ListView) findViewById(R.id.note_list_view);
		findViewById(R.id.empty_text).setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
		noteListView.setAdapter(new ArrayAdapter<UserNote>(this, R.layout.phone_note_manager_list_row, notes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.phone_note_manager_list_row, parent, false);
				}
				UserNote note = getItem(position);
				((TextView) convertView.findViewById(R.id.tag_date)).setText(mDateFormat.format(note.updatedDate));
				((TextView) convertView.findViewById(R.id.tag_title)).setText(note.name);
				((TextView) convertView.findViewById(R.id.tag_message)).setText(note.noteText);
				return convertView;
			}
		});
		noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserNote note = (UserNote) parent.getItemAtPosition(position);
				NoteHelper.openUserItemPage(BPPhoneNoteTagListActivity.this, note.issue, note.pageIdentifier);
			}
		});
	}

	private void showDeleteTagDialog(final UserTag tag) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.delete_tag)
			.setMessage(R.string.delete_tag_confirm)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tag.deleteUserTag(db);
					// The list is rebuilt, so the deleted tag's row goes and the counts are
					// queried again.
					showTagList();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	/**
	 * Rows of the tag list, each with its count; the first two (null) are "all" and "not tagged".
	 */
	private class TagRowAdapter extends ArrayAdapter<UserTag> {

		TagRowAdapter(Context context, List<UserTag> rows) {
			super(context, R.layout.tablet_bookmark_tag_row, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tablet_bookmark_tag_row, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.tag_title);
			TextView number = (TextView) convertView.findViewById(R.id.tag_number);
			UserTag tag = getItem(position);
			// Counts are queried each time a row is drawn, not once per list.
			if (position == 0) {
				title.setText(getAllRowTextId());
				number.setText(String.valueOf(getAllNumber()));
			} else if (position == 1) {
				title.setText(R.string.no_category_text);
				number.setText(String.valueOf(getNoCategoryNumber()));
			} else {
				title.setText(tag.name);
				number.setText(String.valueOf(getTagItemNumber(tag)));
			}
			return convertView;
		}
	}
}
