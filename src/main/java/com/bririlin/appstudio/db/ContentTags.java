package com.bririlin.appstudio.db;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DbColumn;

/**
 * Links a content to one of its tags.
 */
public class ContentTags extends ActiveRecord {

	/**
	 * Both links cascade, so the row goes when either its content or its tag is deleted.
	 */
	@DbColumn(cascadeDelete = true)
	public Content content;

	@DbColumn(cascadeDelete = true)
	public Tag tag;
}
