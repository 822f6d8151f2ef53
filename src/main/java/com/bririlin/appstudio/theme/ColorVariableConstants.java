/*
 * Holds the eleven theme colour strings read from the theme asset, plus the integer codes that
 * select each one. ThemeManager.parseThemeJson fills an instance through the setters, and
 * ThemeManager.getColor maps a code to the matching getter. A colour the theme does not set stays
 * null, and callers then leave the default look in place.
 */
package com.bririlin.appstudio.theme;

public class ColorVariableConstants {
	/**
	 * These values must stay in step with the integer stored in the AppStudioTheme layout
	 * attribute.
	 */
	public static final int PRIMARY_TEXT = 1;
	/**
	 * Code used by getPrimaryActionColor and, through it, by the tag list to colour selected rows.
	 */
	public static final int PRIMARY_ACTION = 2;
	public static final int SKIP_BUTTON = 3;
	public static final int ISSUE_BACKGROUND = 4;
	public static final int STORE_BACKGROUND = 5;
	/**
	 * Code used by setThemeOnActionBar for the action bar's background.
	 */
	public static final int ACTION_BAR_BACKGROUND = 6;
	public static final int UPDATE_BUTTON = 7;
	public static final int MENU_BACKGROUND = 8;
	public static final int SECONDARY_MENU_BACKGROUND = 9;
	/**
	 * Code used when tinting visible menu icons.
	 */
	public static final int ACTION_BAR_ICON = 10;
	/**
	 * Highest code; any layout value outside 1 to 11 makes getColor return null.
	 */
	public static final int SECONDARY_ITEM = 11;
	/**
	 * Colours are kept as the theme JSON gives them, for example "#FF0000", without checking;
	 * ThemeManager passes them to Color.parseColor.
	 */
	private String primaryTextColor;
	/**
	 * Read for code PRIMARY_ACTION, despite the text in its name.
	 */
	private String primaryActionTextColor;
	private String skipButtonColor;
	private String issueBackgroundColor;
	private String storeBackgroundColor;
	private String actionBarBackgroundColor;
	private String updateButtonColor;
	private String menuBackgroundColor;
	private String secondaryMenuBackgroundColor;
	private String actionBarIconColor;
	private String secondaryItemColor;

	/**
	 * Every colour starts null until a setter runs.
	 */
	public ColorVariableConstants() {

	}

	public String getPrimaryTextColor() {
		return primaryTextColor;
	}

	public void setPrimaryTextColor(String primaryTextColor) {
		this.primaryTextColor = primaryTextColor;
	}

	public String getPrimaryActionTextColor() {
		return primaryActionTextColor;
	}

	public void setPrimaryActionTextColor(String primaryActionTextColor) {
		this.primaryActionTextColor = primaryActionTextColor;
	}

	public String getSkipButtonColor() {
		return skipButtonColor;
	}

	public void setSkipButtonColor(String skipButtonColor) {
		this.skipButtonColor = skipButtonColor;
	}

	public String getIssueBackgroundColor() {
		return issueBackgroundColor;
	}

	public void setIssueBackgroundColor(String issueBackground) {
		this.issueBackgroundColor = issueBackground;
	}

	public String getStoreBackgroundColor() {
		return storeBackgroundColor;
	}

	public void setStoreBackgroundColor(String storeBackgroundColor) {
		this.storeBackgroundColor = storeBackgroundColor;
	}

	public String getActionBarBackgroundColor() {
		return actionBarBackgroundColor;
	}

	public void setActionBarBackgroundColor(String actionBarBackgroundColor) {
		this.actionBarBackgroundColor = actionBarBackgroundColor;
	}

	public String getUpdateButtonColor() {
		return updateButtonColor;
	}

	public void setUpdateButtonColor(String updateButtonColor) {
		this.updateButtonColor = updateButtonColor;
	}

	public String getMenuBackgroundColor() {
		return menuBackgroundColor;
	}

	public void setMenuBackgroundColor(String menuBackground) {
		this.menuBackgroundColor = menuBackground;
	}

	public String getSecondaryMenuBackgroundColor() {
		return secondaryMenuBackgroundColor;
	}

	public void setSecondaryMenuBackgroundColor(String secondaryMenuBackgroundColor) {
		this.secondaryMenuBackgroundColor = secondaryMenuBackgroundColor;
	}

	public String getActionBarIconColor() {
		return actionBarIconColor;
	}

	public void setActionBarIconColor(String actionBarIconColor) {
		this.actionBarIconColor = actionBarIconColor;
	}

	public String getSecondaryItemColor() {
		return secondaryItemColor;
	}

	public void setSecondaryItemColor(String secondaryItemColor) {
		this.secondaryItemColor = secondaryItemColor;
	}
}
