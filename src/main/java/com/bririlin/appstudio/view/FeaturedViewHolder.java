package com.bririlin.appstudio.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one featured row, looked up once when the row is inflated.
 */
public class FeaturedViewHolder {
	/** The part of the row that takes taps and long presses. */
	public View mFeaturedContainer;
	/**
	 * findViewById gives null when the row layout has no view with that id.
	 */
	public TextView mPublication;
	public ImageView mCover;
	public TextView mTitle;
	public TextView mDescription;
	public TextView mAction;
	public TextView mProgressText;
	public ProgressBar mProgressBar;
}
