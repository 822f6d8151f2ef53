package com.bririlin.appstudio.view;

/**
 * One page of the page view as the pager sees it, whatever view draws it.
 */
public interface AppStudioWebViewPage {

	/**
	 * Loads the page's HTML from the given URL (a file URL for an installed issue).
	 */
	public void loadPage(String url);

	/**
	 * Marks every occurrence of the term on the page.
	 */
	public void highlightText(String term);
}
