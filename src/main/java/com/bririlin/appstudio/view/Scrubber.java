package com.bririlin.appstudio.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * The page view's page navigator panel: a caption naming the page shown (scrubber_caption, made
 * by the {@link ScrubberDelegate}) above the navigator its layout holds, the first child that is a
 * {@link PageViewScrubber} (for example the side navigator of sections and pages). Every navigator
 * call is passed to that child.
 */
public class Scrubber extends LinearLayout implements PageViewScrubber {

	/**
	 * The layout must hold a PageViewScrubber child; every navigator call is passed to this field.
	 */
	private PageViewScrubber mNavigator;
	private TextView mCaption;
	/**
	 * The position found here is used only for the caption; pages are compared with equals.
	 */
	private List<Page> mPages = new ArrayList<Page>();
	/**
	 * Used until setScrubberDelegate replaces it.
	 */
	private ScrubberDelegate mScrubberDelegate = new ScrubberDelegate();

	public Scrubber(Context context) {
		super(context);
	}

	public Scrubber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCaption = (TextView) findViewById(R.id.scrubber_caption);
		// Stops at the first match and searches direct children only.
		for (int i = 0; i < getChildCount() && mNavigator == null; i++) {
			View child = getChildAt(i);
			if (child instanceof PageViewScrubber) {
				mNavigator = (PageViewScrubber) child;
			}
		}
	}

	public void setScrubberDelegate(ScrubberDelegate scrubberDelegate) {
		mScrubberDelegate = scrubberDelegate;
	}

	/**
	 * Marks the page in the navigator and names it in the caption.
	 */
	public void setPage(Page page) {
		mNavigator.notifyPageChange(page);
		int position = mPages.indexOf(page);
		// The caption view is optional. A page not among those given leaves the caption as it was.
		if (mCaption != null && position >= 0) {
			mCaption.setText(mScrubberDelegate.getCaption(page, position, mPages.size()));
		}
	}

	@Override
	public void initializeWithPages(List<Page> pages, Uri[] thumbnailUris, PageOrientation defaultOrientation) {
		// A copy, so the caption positions do not follow later changes to the caller's list.
		mPages = new ArrayList<Page>(pages);
		mNavigator.initializeWithPages(pages, thumbnailUris, defaultOrientation);
	}

	@Override
	public void notifyPageChange(Page page) {
		// Either method may be called; both mark the page and update the caption.
		setPage(page);
	}

	@Override
	public void setSelection(int position) {
		mNavigator.setSelection(position);
	}

	@Override
	public Object getItemAtPosition(int position) {
		return mNavigator.getItemAtPosition(position);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mNavigator.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener itemListener) {
		mNavigator.setOnItemSelectedListener(itemListener);
	}

	@Override
	public ScrubberDelegate createCustomScrubberDelegate() {
		return mNavigator.createCustomScrubberDelegate();
	}
}
