package com.bririlin.appstudio.db;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DbColumn;

import java.util.Date;

/**
 * A JSON resource fetched from a url and kept with the HTTP cache data of its last fetch: the
 * JSON itself, its etag, when it last changed and when the url was last polled.
 */
public abstract class ConfigJsonResourceRecord extends ActiveRecord {

	@DbColumn
	public String url;

	@DbColumn
	public String configJson;

	@DbColumn
	public String etag;

	@DbColumn
	public Date lastModified;

	@DbColumn
	public Date lastPolled;

	/**
	 * Plain accessors. GlobalConfig adds no columns, so every subclass is stored with exactly
	 * these fields.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getConfigJson() {
		return configJson;
	}

	public void setConfigJson(String configJson) {
		this.configJson = configJson;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Date getLastPolled() {
		return lastPolled;
	}

	public void setLastPolled(Date lastPolled) {
		this.lastPolled = lastPolled;
	}
}
