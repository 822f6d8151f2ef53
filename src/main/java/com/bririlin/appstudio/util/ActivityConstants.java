/*
 * Fixed integer identifiers for six app sections, numbered one to six, plus a page-view request
 * code of 100.
 */
package com.bririlin.appstudio.util;

public class ActivityConstants {
	
	public static final int STORE_INDEX = 1;
	
	public static final int BOOKMARK_INDEX = 2;
	
	public static final int NOTE_INDEX = 3;
	
	public static final int DOWNLOADED_INDEX = 4;
	
	public static final int SETTINGS_INDEX = 5;
	
	public static final int TAGS_INDEX = 6;
	
	public static final int REQUEST_CODE_PAGE_VIEW = 100;
}
