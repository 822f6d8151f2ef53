/*
 * Supplies the bookmark side of the shared tag list: the bookmark tags, the total bookmark count,
 * the untagged count and each tag's count, all read through the inherited db handle.
 */
package com.bririlin.appstudio.activities;

import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserTag;

import java.util.List;

/**
 * Tag list of the bookmark manager.
 */
public class TabletBookmarkTagsFragment extends TabletTagsFragment {

	@Override
	protected String getTagProperty() {
		return "bookmark";
	}

	@Override
	protected List<UserTag> getTagList() {
		return UserTag.getAllBookmarkTags();
	}

	@Override
	protected int getFavoritesNumber() {
		return UserBookmark.getAllBookmarkNumber(db);
	}

	@Override
	protected int getNoCategoryNumber() {
		// The count comes from loading every untagged bookmark and taking the list size, so each
		// call runs a full query.
		return UserBookmark.getNoCategoryBookmarks(db).size();
	}

	@Override
	protected int getTagItemNumber(UserTag tag) {
		return tag.getCurrentBookmarks(db).size();
	}
}
