package com.bririlin.appstudio.view;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Page;

import java.util.List;

/**
 * A page navigator of the page view (the phone's scrubber bar, the side navigator): it lists the
 * pages of the issue being read, follows the page shown and reports the position the user picks.
 */
public interface PageViewScrubber {

	/**
	 * Fills the navigator with the pages, in reading order; thumbnailUris has one entry per
	 * page, null where a page has no thumbnail.
	 */
	public void initializeWithPages(List<Page> pages, Uri[] thumbnailUris, PageOrientation defaultOrientation);

	/**
	 * Marks the page now shown.
	 */
	public void notifyPageChange(Page page);

	public void setSelection(int position);

	/**
	 * The Page at a position as reported to {@link OnItemClickListener}.
	 */
	public Object getItemAtPosition(int position);

	public void setOnItemClickListener(OnItemClickListener onItemClickListener);

	public void setOnItemSelectedListener(OnItemSelectedListener itemListener);

	public ScrubberDelegate createCustomScrubberDelegate();

	/**
	 * Told when the user picks an item; position is the navigator's own position, which
	 * {@link PageViewScrubber#getItemAtPosition(int)} turns into the Page.
	 */
	public static interface OnItemClickListener {
		public void onItemClick(PageViewScrubber scrubber, View view, int position, long id);
	}

	/**
	 * Told while the user moves over the items, before picking one.
	 */
	public static interface OnItemSelectedListener extends AdapterView.OnItemSelectedListener {
	}
}
