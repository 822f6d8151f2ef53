package com.bririlin.appstudio.db;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DbColumn;

/**
 * Viewing properties kept per page: whether the page view was opened accelerated.
 */
public class PageProperties extends ActiveRecord {

	/**
	 * Told whether the page view being started runs accelerated.
	 */
	public interface AccelerationCallback {
		void notifyAcceleration(boolean accelerated);
	}

	@DbColumn
	public String pageIdentifier;

	@DbColumn
	public Boolean accelerated;
}
