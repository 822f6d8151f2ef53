package com.dorrovel.bestpractice.phone.activity;

import android.app.AlertDialog;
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
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.smartphone.view.PhoneAddNoteView;
import com.bririlin.appstudio.util.NoteHelper;
import com.bririlin.appstudio.util.OnNoteSwitchViewListener;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The notes of one page (extra PAGE_ID), opened from the phone reader. Lists the page's notes; "add"
 * or a tap on a note opens the add/edit view, a long tap offers to delete the note. A page without
 * notes opens straight on the add view, and cancelling it there closes the screen.
 */
public class BPPhonePageNotesActivity extends AppStudioActivity implements OnNoteSwitchViewListener {

	private SQLiteDatabase db;
	private Page mPage;
	private View mNoteListContainer;
	private ListView mNoteListView;
	private PhoneAddNoteView mAddNoteView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_page_notes_page);
		db = AppStudioCore.getInstance().getWritableDatabase();
		mPage = Page.pageForIdentifier(db, getIntent().getStringExtra(NoteHelper.EXTRA_PAGE_ID), true);

		mNoteListContainer = findViewById(R.id.notes_view);
		mNoteListView = (ListView) findViewById(R.id.note_list_view);
		mAddNoteView = (PhoneAddNoteView) findViewById(R.id.add_note_view);
		mAddNoteView.setCurrentPage(mPage);
		mAddNoteView.setOnSwitchViewListener(this);

		mNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAddNoteView((UserNote) parent.getItemAtPosition(position));
			}
		});
		mNoteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteNoteDialog((UserNote) parent.getItemAtPosition(position));
				return true;
			}
		});

		// A page without notes opens straight on the add view.
		if (!showNoteList()) {
			showAddNoteView(null);
		}
	}

	/**
	 * Shows the page's notes; returns false when it has none.
	 */
	private boolean showNoteList() {
		// The notes are reloaded on every call, so the list reflects saves and deletes.
		List<UserNote> notes = UserNote.getCurrentPageNote(mPage);
		mNoteListView.setAdapter(new ArrayAdapter<UserNote>(this, R.layout.phone_page_note_list_row, notes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.phone_page_note_list_row, parent, false);
				}
				UserNote note = getItem(position);
				((TextView) convertView.findViewById(R.id.tag_date)).setText(mDateFormat.format(note.updatedDate));
				((TextView) convertView.findViewById(R.id.tag_message)).setText(note.noteText);
				return convertView;
			}
		});
		findViewById(R.id.empty_text).setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
		mAddNoteView.setVisibility(View.GONE);
		mNoteListContainer.setVisibility(View.VISIBLE);
		// The list is shown even when empty; callers decide whether to close the screen or open
		// the add view.
		return !notes.isEmpty();
	}

	/**
	 * Opens the add view (null) or the edit view of a note.
	 */
	private void showAddNoteView(UserNote note) {
		// A null note gives an empty add view, and a note gives its edit view.
		mAddNoteView.reInitializeView(note);
		mNoteListContainer.setVisibility(View.GONE);
		mAddNoteView.setVisibility(View.VISIBLE);
	}

	/**
	 * Button "add note" (onClick in the layout).
	 */
	public void addNote(View v) {
		showAddNoteView(null);
	}

	private void showDeleteNoteDialog(final UserNote note) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.delete_note)
			.setMessage(R.string.delete_note_confirm_text)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					note.deleteUserNote(db);
					// The return value is ignored here, so deleting the last note leaves the empty
					// list shown instead of closing the screen.
					showNoteList();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	/**
	 * After a save or cancel in the add/edit view, the list shows again; when the page still has no
	 * note the screen closes.
	 */
	@Override
	public void notifySwitchView(boolean saved, UserNote userNote, boolean isEdit) {
		// The arguments are not used: the list is reloaded after any save or cancel.
		if (!showNoteList()) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mAddNoteView.getVisibility() == View.VISIBLE) {
			// Back in the add view cancels the edit instead of leaving the screen.
			mAddNoteView.cancel();
		} else {
			super.onBackPressed();
		}
	}
}
