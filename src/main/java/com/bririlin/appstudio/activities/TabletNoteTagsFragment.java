/*
 * Supplies the note side of the shared tag list: the note tags, the total note count, the untagged
 * count and each tag's count, all read through the inherited db handle.
 */
package com.bririlin.appstudio.activities;

import com.bririlin.appstudio.db.UserNote;
import com.bririlin.appstudio.db.UserTag;

import java.util.List;

/**
 * Tag list of the note manager.
 */
public class TabletNoteTagsFragment extends TabletTagsFragment {

	@Override
	protected String getTagProperty() {
		return "note";
	}

	@Override
	protected List<UserTag> getTagList() {
		return UserTag.getAllNoteTags();
	}

	@Override
	protected int getFavoritesNumber() {
		return UserNote.getAllNoteNumber(db);
	}

	@Override
	protected int getNoCategoryNumber() {
		// The count comes from loading the untagged notes and taking the list size, so each call
		// runs a full query.
		return UserNote.getNoCategoryNotes(db).size();
	}

	@Override
	protected int getTagItemNumber(UserTag tag) {
		return tag.getCurrentNotes(db).size();
	}
}
