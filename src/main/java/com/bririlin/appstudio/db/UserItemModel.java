package com.bririlin.appstudio.db;

/**
 * A group of user items (bookmarks or notes) shown together: their issue and the page of the
 * first item.
 */
public class UserItemModel {

	public Issue issue;

	public String pageIdentifier;
}
