/*
 * Lists notes in the middle column of the tablet note manager. onCreate rebuilds the tag from the
 * id argument and reloads it from the database. onActivityCreated then fills the list through
 * updateView, which the host activity also calls after a note changes. Without the argument,
 * currentTag stays null and every note is listed. A tap hands the tapped UserNote to the host's
 * showNote.
 */
package com.bririlin.appstudio.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.Log;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Middle column of the tablet note manager: the notes of one tag (argument
 * "TabletNotesFragment.currentTagId"), or all notes when no tag is given. Tapping a note opens it
 * in the host TabletNoteActivity.
 */
public class TabletNotesFragment extends Fragment {

	/**
	 * Key of the long tag id argument that TabletNoteActivity.createNotesFragment sets only for a
	 * non-null tag; when it is absent, all notes are shown.
	 */
	public static final String ARGUMENT_CURRENT_TAG_ID = "TabletNotesFragment.currentTagId";

	protected SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
	protected UserTag currentTag;
	private ListView mNoteListView;
	private TextView mEmptyText;
	/**
	 * Formats each row's updated date as a two-digit day, the abbreviated month name in the
	 * default locale and a four-digit year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// A tag object is created only when the id is present; until refresh reloads it from the
		// database, it holds nothing but that id.
		if (arguments != null && arguments.containsKey(ARGUMENT_CURRENT_TAG_ID)) {
			currentTag = new UserTag();
			currentTag._id = arguments.getLong(ARGUMENT_CURRENT_TAG_ID);
			try {
				currentTag.refresh(db);
			} catch (DatabaseException e) {
				// A load failure is only logged, and the tag object stays in use with just its id
				// set.
				Log.e("TabletNotesFragment", "fail to load tag " + e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.tablet_item_base_page, container, false);
		mNoteListView = (ListView) mainView.findViewById(R.id.note_list_view);
		mEmptyText = (TextView) mainView.findViewById(R.id.empty_text);
		// Each item is the UserNote itself, because NoteAdapter is an ArrayAdapter of notes; the
		// cast requires the host to be a TabletNoteActivity.
		mNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TabletNoteActivity) getActivity()).showNote((UserNote) parent.getItemAtPosition(position));
			}
		});
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Draws the list for the tag read from the arguments, now that the views from onCreateView
		// exist.
		updateView(currentTag);
	}

	/**
	 * Shows the notes of the tag, or all notes for a null tag.
	 */
	public void updateView(UserTag tag) {
		// A null tag lists every note; the same list decides both the empty text and the adapter's
		// content.
		List<UserNote> userNoteList = tag == null ? UserNote.getAllNote() : tag.getCurrentNotes(db);
		showEmptyView(userNoteList.isEmpty(), tag);
		updateView(userNoteList, tag);
	}

	public void updateView(List<UserNote> userNoteList, UserTag tag) {
		// Records which tag the list now shows.
		currentTag = tag;
		mNoteListView.setAdapter(new NoteAdapter(getActivity(), userNoteList));
	}

	public void showEmptyView(boolean showEmptyView, UserTag tag) {
		// Exactly one of the empty text and the list is visible.
		mEmptyText.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
		mNoteListView.setVisibility(showEmptyView ? View.GONE : View.VISIBLE);
	}

	private class NoteAdapter extends ArrayAdapter<UserNote> {

		NoteAdapter(Context context, List<UserNote> notes) {
			super(context, R.layout.tablet_note_row_in_table, notes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is passed in, and all three
			// fields are overwritten either way, so no text is left over from an earlier note.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tablet_note_row_in_table, parent, false);
			}
			UserNote note = getItem(position);
			((TextView) convertView.findViewById(R.id.tag_date)).setText(mDateFormat.format(note.updatedDate));
			((TextView) convertView.findViewById(R.id.tag_title)).setText(note.name);
			((TextView) convertView.findViewById(R.id.tag_message)).setText(note.noteText);
			return convertView;
		}
	}
}
