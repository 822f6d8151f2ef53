/*
 * Lists the notes for the chosen tag. newInstance stores the tag id in the arguments only when a
 * tag is given. updateView picks the source: a named tag supplies its own notes, while a null or
 * nameless tag defers to the hosting activity, which chooses all notes or untagged notes. An empty
 * result turns on the empty view before the list is drawn.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.os.Bundle;

import com.dorrovel.bestpractice.tablet.activity.BPTabletNoteActivity;
import com.bririlin.appstudio.activities.TabletNotesFragment;
import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;

import java.util.List;

public class BPTabletNotesFragment extends TabletNotesFragment {

	public static TabletNotesFragment newInstance(UserTag currentTag) {
		
		TabletNotesFragment fragment = new BPTabletNotesFragment();
		
		if(currentTag != null) {
			Bundle arguments = new Bundle();
			arguments.putLong("TabletNotesFragment.currentTagId", currentTag.getId());
			fragment.setArguments(arguments);
		}
		
		return fragment;
		
	}
	
	@Override
	public void updateView(UserTag tag) {
		List<UserNote> userNoteList;
		if(tag == null || tag.name == null) {
			
			// The host must be a BPTabletNoteActivity, or this cast throws ClassCastException.
			final BPTabletNoteActivity activity = (BPTabletNoteActivity) getActivity();
			if(activity.isAllNotesRowSelected()) {
				userNoteList = UserNote.getAllNote();
			} else {
				userNoteList = UserNote.getNoCategoryNotes(db);
			}
			
		} else {
			userNoteList = tag.getCurrentNotes(db);
		}
		
		showEmptyView(userNoteList.size() > 0? false: true, tag);
		updateView(userNoteList, tag);
	}
	
}
