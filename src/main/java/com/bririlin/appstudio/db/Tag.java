package com.bririlin.appstudio.db;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DbColumn;

/**
 * A tag given to contents by the publisher (ContentTags links them).
 */
public class Tag extends ActiveRecord {

	@DbColumn
	public String name;
}
