package com.bririlin.appstudio.util.download;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DbColumn;

/**
 * An issue bundle download handed to the system download manager, by the id it was given there.
 */
public class DownloadJob extends ActiveRecord {

	/**
	 * Identifier of the issue whose bundle this download fetches.
	 */
	@DbColumn
	public String issueIdentifier;

	@DbColumn
	public Long downloadManagerId;
}
