/*
 * Shows one note in the right column and lets the user edit, delete or e-mail it. onCreate loads
 * the note by its id argument and turns on the options menu, and onCreateView draws its fields.
 * The same layout holds an edit view that swaps places with the text view. Changes go back to the
 * host TabletNoteActivity: a delete calls notifyNoteDeleted, and a saved edit calls
 * notifyNoteChanged through notifySwitchView, so the tag counts and the note list stay current.
 */
package com.bririlin.appstudio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.smartphone.view.PhoneAddNoteView;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.OnNoteSwitchViewListener;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Right column of the tablet note manager: one note (argument "TabletOneNoteFragment.currentNoteId")
 * with its date, title, text and tags. Its menu edits the note (in an add/edit note view), deletes
 * it after a confirmation, or e-mails it.
 */
public class TabletOneNoteFragment extends Fragment implements OnNoteSwitchViewListener {

	/**
	 * Key of the long note id argument set by TabletNoteActivity.showNote; onCreate reads the
	 * arguments without checking whether they exist.
	 */
	public static final String ARGUMENT_CURRENT_NOTE_ID = "TabletOneNoteFragment.currentNoteId";

	protected SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
	protected UserNote currentNote;
	private View mNoteView;
	/**
	 * Takes the place of mNoteView while editing and reports back through notifySwitchView.
	 */
	private PhoneAddNoteView mEditNoteView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		currentNote = new UserNote();
		// Bundle.getLong gives 0 when the key is missing, so the note would then be loaded with id
		// 0.
		currentNote._id = getArguments().getLong(ARGUMENT_CURRENT_NOTE_ID);
		try {
			currentNote.refresh(db);
		} catch (DatabaseException e) {
			// A failed load is only logged, and the fragment carries on with the note object as it
			// stands.
			Log.e("TabletOneNoteFragment", "fail to load note " + e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.tablet_note_edit_page, container, false);
		mNoteView = mainView.findViewById(R.id.text_container);
		mEditNoteView = (PhoneAddNoteView) mainView.findViewById(R.id.edit_note_view);
		mEditNoteView.setOnSwitchViewListener(this);
		showNote();
		return mainView;
	}

	private void showNote() {
		((TextView) mNoteView.findViewById(R.id.tag_date)).setText(mDateFormat.format(currentNote.updatedDate));
		((TextView) mNoteView.findViewById(R.id.tag_title)).setText(currentNote.name);
		((TextView) mNoteView.findViewById(R.id.tag_message)).setText(currentNote.noteText);

		// Names are joined with a comma and space, and the separator goes only before the second
		// and later names: tags work and home give "work, home", and no tags give an empty line.
		StringBuilder tags = new StringBuilder();
		for (UserTag tag : currentNote.getUserTags(db)) {
			tags.append(tags.length() > 0 ? ", " : "").append(tag.name);
		}
		((TextView) mNoteView.findViewById(R.id.tag_with)).setText(tags.toString());

		// The method always ends in view mode, which is why notifySwitchView can call it to leave
		// the edit view.
		mEditNoteView.setVisibility(View.GONE);
		mNoteView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tablet_note_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_note_edit) {
			// The current note is loaded into the edit view before the two views swap, so the form
			// opens already filled in.
			mEditNoteView.reInitializeView(currentNote);
			mNoteView.setVisibility(View.GONE);
			mEditNoteView.setVisibility(View.VISIBLE);
			return true;
		} else if (id == R.id.menu_note_delete) {
			// Nothing is deleted until the confirm button is pressed; cancel has no listener and
			// only closes the dialog.
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.delete_note)
				.setMessage(R.string.delete_note_confirm_text)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs before the host is told, so the host's refreshed lists
						// no longer hold this note, and the host then removes this fragment.
						currentNote.deleteUserNote(db);
						((TabletNoteActivity) getActivity()).notifyNoteDeleted();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
			return true;
		} else if (id == R.id.menu_note_email) {
			emailNote();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void emailNote() {
		// The body is HTML: two empty lines come first, then the date, title and text each on its
		// own line. Html.fromHtml turns this into styled text for the mail app.
		String body = "<br/><br/>" + mDateFormat.format(currentNote.updatedDate) + "<br/>"
				+ currentNote.name + "<br/>" + currentNote.noteText + "<br/>";
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle e-mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_tags));
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * From the edit view: after a save the note and the lists are refreshed; a cancel shows the
	 * note again.
	 */
	@Override
	public void notifySwitchView(boolean saved, UserNote userNote, boolean isEdit) {
		// The note is redrawn on both save and cancel, which also hides the edit view; only a save
		// asks the host to refresh the lists.
		showNote();
		if (saved) {
			((TabletNoteActivity) getActivity()).notifyNoteChanged();
		}
	}
}
