package com.dorrovel.bestpractice.tablet.activity;

import com.dorrovel.bestpractice.tablet.fragment.BPTabletNoteTagsFragment;
import com.dorrovel.bestpractice.tablet.fragment.BPTabletNotesFragment;
import com.dorrovel.bestpractice.tablet.fragment.BPTabletOneNoteFragment;
import com.bririlin.appstudio.activities.TabletNoteActivity;
import com.bririlin.appstudio.activities.TabletNotesFragment;
import com.bririlin.appstudio.activities.TabletOneNoteFragment;
import com.bririlin.appstudio.activities.TabletTagsFragment;
import com.bririlin.appstudio.db.UserTag;

/**
 * The app's note manager on tablets: the framework manager with the app's tag, notes and one-note
 * fragments. Started from the main screen's menu, and from the reader's with the issue extra
 * (request code 4) so that "Go to article" returns the page to the reader.
 */
public class BPTabletNoteActivity extends TabletNoteActivity {

	@Override
	protected TabletTagsFragment createTagsFragment() {
		return new BPTabletNoteTagsFragment();
	}

	@Override
	protected TabletNotesFragment createNotesFragment(UserTag tag) {
		return BPTabletNotesFragment.newInstance(tag);
	}

	@Override
	protected TabletOneNoteFragment createOneNoteFragment() {
		return new BPTabletOneNoteFragment();
	}

	/**
	 * True when the "all notes" row (-1) is chosen rather than "not tagged" (-2).
	 */
	public boolean isAllNotesRowSelected() {
		return getTagsFragment().getSelectedRow() == -1;
	}
}
