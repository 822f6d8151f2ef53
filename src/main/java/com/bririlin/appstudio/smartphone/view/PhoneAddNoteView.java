/*
 * Provides the phone screen for writing a new note or editing an existing one, on top of the base
 * view that supplies the tag list, the tag creator and the current page. After inflation the text
 * fields are bound and the view initialised. reInitializeView then fills the fields, checks the
 * note's tags, and turns on edit mode when a note is given. save picks updateNote or saveNewNote
 * by that mode. Both write through the writable database and then notify the switch-view listener,
 * so setOnSwitchViewListener must be called before save or cancel.
 */
package com.bririlin.appstudio.smartphone.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.OnNoteSwitchViewListener;
import com.bririlin.appstudio.util.UserItemTitleProvider;
import com.bririlin.appstudio.view.BookmarkNoteBaseView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * UI to add/edit note
 */

public class PhoneAddNoteView extends BookmarkNoteBaseView {
	protected EditText mNoteMessageText;
	protected TextView mNoteTitle;
	protected TextView mNoteDate;
	/**
	 * Dates show as day, abbreviated month name and four-digit year in the default locale.
	 */
	protected SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");
	protected OnNoteSwitchViewListener mOnSwitchViewListener;
	/**
	 * True only after reInitializeView received a non-null note; save uses it to choose between
	 * update and insert.
	 */
	protected boolean mEditMode = false;
	/**
	 * Tags the note had when editing began; updateNote compares the checked tags against it so
	 * only changed tags are written.
	 */
	protected List<UserTag> mCurrentUserTagList;
	/**
	 * Note being edited, or null in add mode.
	 */
	protected UserNote mCurrentUserNote = null;

	public PhoneAddNoteView(Context context) {
		super(context);
	}

	public PhoneAddNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneAddNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Binds the note fields by id once the layout's children exist, then runs initializeView.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mNoteMessageText = (EditText) findViewById(R.id.note_message);
		mNoteTitle = (TextView) findViewById(R.id.note_title);
		mNoteDate = (TextView) findViewById(R.id.note_date);
		initializeView();
	}

	/**
	 * Labels the tag creator for notes and marks the tags it creates with the note property.
	 */
	@Override
	public void initializeView() {
		super.initializeView();
		tagCreatedView.setTitleText(getContext().getResources().getString(R.string.tag_note_uppercase));
		tagCreatedView.setTagProperty("note");
	}

	/**
	 * Limits the choices to note tags; reInitializeView checks rows by each tag's position in this
	 * list.
	 */
	@Override
	public void initializeTagList() {
		allTagList = UserTag.getAllNoteTags();

	}

	/**
	 * Reinitialize this view to edit note properties
	 * 
	 * @param userNote
	 *            the note to edit, or null to add a new one
	 */
	public void reInitializeView(UserNote userNote) {
		mCurrentUserNote = userNote;
		// Clears earlier checks so tags from a previously shown note do not carry over.
		tagListView.clearChoices();
		if (userNote != null) {
			mEditMode = true;
			mNoteTitle.setText(userNote.name);
			mNoteDate.setText(mDateFormat.format(userNote.updatedDate));
			mNoteMessageText.setText(userNote.noteText);
			mCurrentUserTagList = userNote.getUserTags(AppStudioCore.getInstance().getReadableDatabase());
			for (UserTag userTag : mCurrentUserTagList) {
				// indexOf compares with UserTag.equals, and the row checked is the tag's index in
				// allTagList, so the list view must show tags in that order.
				int position = allTagList.indexOf(userTag);
				tagListView.setItemChecked(position, true);
			}
		} else {
			mEditMode = false;
			mNoteMessageText.setText("");
			// The same provider and page give the title that saveNewNote stores.
			mNoteTitle.setText(AppStudioCore.getInstance().getUserItemTitleProvider().getUserItemTitle(currentPage));
			mNoteDate.setText(mDateFormat.format(new Date()));
		}
		// Puts the cursor after the existing text, for example at offset 12 for a 12-character
		// note.
		mNoteMessageText.setSelection(mNoteMessageText.getText().toString().length());
	}


	/**
	 * Listener to be notified when view switches by save/cancel any changes
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setOnSwitchViewListener(OnNoteSwitchViewListener listener) {
		mOnSwitchViewListener = listener;
	}

	/**
	 * Perform when add/edit DIALOG's save button is clicked
	 */
	@Override
	public void save() {
		// Text that is empty or only whitespace is rejected with a toast, nothing is written and
		// the keyboard stays open.
		if (mNoteMessageText.getText().toString().trim().length() == 0) {
			Toast.makeText(getContext(), R.string.note_message_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (mEditMode) {
				updateNote();
			} else {
				saveNewNote();
			}
			hideKeyBroad();
		}
	}

	/**
	 * Stores the typed text and a new update time, then saves; a DatabaseException is only printed
	 * and the tag sync still runs. Tags that were checked before but are not checked now are
	 * removed, and newly checked tags are added. For example, before {A,B} and checked {B,C} adds
	 * C and removes A.
	 */
	public void updateNote() {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		if (mCurrentUserNote != null) {
			mCurrentUserNote.noteText = mNoteMessageText.getText().toString();
			mCurrentUserNote.updatedDate = new Date();
			try {
				mCurrentUserNote.save(db);
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
			List<UserTag> selectedList = getSelectedItems();

			for (UserTag userTag : selectedList) {
				if (!mCurrentUserTagList.contains(userTag)) {
					mCurrentUserNote.addTag(db, userTag);
				}
			}
			for (UserTag userTag : mCurrentUserTagList) {
				if (!selectedList.contains(userTag)) {
					mCurrentUserNote.removeTag(db, userTag);
				}
			}

		}
		mOnSwitchViewListener.notifySwitchView(true, mCurrentUserNote, true);
	}

	/**
	 * Inserts a note for the current page with the provider's title and the typed text, and
	 * attaches each checked tag. It then notifies the listener with false where updateNote passes
	 * true, and records an add-note event through the core's tracker.
	 */
	public void saveNewNote() {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		UserItemTitleProvider userItemTitleProvider = AppStudioCore.getInstance().getUserItemTitleProvider();
		UserNote userNote = UserNote.addUserNote(db, currentPage,
				userItemTitleProvider.getUserItemTitle(currentPage), mNoteMessageText.getText().toString());

		List<UserTag> selectedTags = getSelectedItems();
		for (UserTag userTag : selectedTags) {
			userNote.addTag(db, userTag);
		}
		mOnSwitchViewListener.notifySwitchView(true, userNote, false);
		AppStudioCore.getInstance().getGATracker().trackAddNoteEvent(currentPage);
	}

	/**
	 * Perform when add/edit DIALOG's cancel button is clicked
	 */
	@Override
	public void cancel() {
		// Notifies the listener with no save and no note, then hides the keyboard.
		mOnSwitchViewListener.notifySwitchView(false, null, false);
		hideKeyBroad();

	}

	/**
	 * Hides the soft keyboard of the window that holds the message field.
	 */
	public void hideKeyBroad() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNoteMessageText.getWindowToken(), 0);
	}

	public UserNote getCurrentUserNote() {
		return mCurrentUserNote;
	}

}
