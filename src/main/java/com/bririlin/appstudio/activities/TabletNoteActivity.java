package com.bririlin.appstudio.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.ActivityConstants;

/**
 * Tablet note manager: tags on the left, the chosen tag's notes in the middle, the chosen note on
 * the right. Subclasses choose the three fragments. When started from a page view, the intent
 * carries the issue extra and going to a note's page returns the page to that page view.
 */
public class TabletNoteActivity extends FragmentActivity implements TabletTagsFragment.OnTagSelectedListener {

	/**
	 * The tag shown in the middle column, or null for a fixed row. notifyNoteChanged reloads the
	 * list with it.
	 */
	protected UserTag mCurrentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppStudioCore.mCurrentTopLevelActivityIndex = ActivityConstants.NOTE_INDEX;
		setContentView(R.layout.tablet_note_page);
		setTitle(R.string.note_manager);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Only on first creation. After a restore, the fragment manager brings back the saved tag
		// list, and adding another would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.listContainer, createTagsFragment())
				.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subclasses override this and the two factories below to choose the three columns.
	 */
	protected TabletTagsFragment createTagsFragment() {
		return new TabletNoteTagsFragment();
	}

	protected TabletNotesFragment createNotesFragment(UserTag tag) {
		TabletNotesFragment fragment = new TabletNotesFragment();
		// Without a tag no arguments are set, so the notes column lists all notes.
		if (tag != null) {
			Bundle arguments = new Bundle();
			arguments.putLong(TabletNotesFragment.ARGUMENT_CURRENT_TAG_ID, tag.getId());
			fragment.setArguments(arguments);
		}
		return fragment;
	}

	protected TabletOneNoteFragment createOneNoteFragment() {
		return new TabletOneNoteFragment();
	}

	protected TabletTagsFragment getTagsFragment() {
		return (TabletTagsFragment) getSupportFragmentManager().findFragmentById(R.id.listContainer);
	}

	/**
	 * Shows the notes of the chosen tag (null: a fixed row) and closes the open note.
	 */
	@Override
	public void notifyRefreshView(UserTag tag) {
		mCurrentTag = tag;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The list change and the closing of the open note go in one transaction, so they take
		// effect together.
		transaction.replace(R.id.notes_view, createNotesFragment(tag));
		removeOneNote(transaction);
		transaction.commit();
	}

	/**
	 * Opens the note in the right column.
	 */
	public void showNote(UserNote note) {
		TabletOneNoteFragment fragment = createOneNoteFragment();
		Bundle arguments = new Bundle();
		// Only the id is passed, and the fragment reloads the note itself. The arguments survive
		// the fragment being re-created.
		arguments.putLong(TabletOneNoteFragment.ARGUMENT_CURRENT_NOTE_ID, note._id);
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.note_container, fragment)
			.commit();
	}

	/**
	 * After a note was edited: counts and the note list are refreshed.
	 */
	public void notifyNoteChanged() {
		getTagsFragment().refreshView();
		TabletNotesFragment notesFragment = (TabletNotesFragment) getSupportFragmentManager().findFragmentById(R.id.notes_view);
		if (notesFragment != null) {
			// Reloads with the stored tag, so the list stays on the tag the user chose.
			notesFragment.updateView(mCurrentTag);
		}
	}

	/**
	 * After a note was deleted: it is closed and the lists are refreshed.
	 */
	public void notifyNoteDeleted() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Closing the deleted note is committed before the counts and list are reloaded.
		removeOneNote(transaction);
		transaction.commit();
		notifyNoteChanged();
	}

	private void removeOneNote(FragmentTransaction transaction) {
		Fragment oneNote = getSupportFragmentManager().findFragmentById(R.id.note_container);
		// With no note open, nothing is removed.
		if (oneNote != null) {
			transaction.remove(oneNote);
		}
	}
}
