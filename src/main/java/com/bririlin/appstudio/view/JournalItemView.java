package com.bririlin.appstudio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Journal;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.util.OfflineHelper;

/**
 * Row view for one Journal that also observes it, so download state changes repaint the row; it
 * must be bound through setJournalItemView before any state method runs, since every field starts
 * null.
 */
public class JournalItemView extends LinearLayout implements FeaturedItemObserver {

	/**
	 * The journal displayed by this view
	 */
	protected Journal mJournal;

	protected TextView mTitle;

	protected TextView mDescription;

	protected ImageView mDownloadImage;

	/**
	 * View to display the downloading state
	 */
	protected ProgressBar mProgressBar;

	/**
	 * The TextView to display the progress information in text
	 */
	protected TextView mProgressText;

	/**
	 * The TextView to take user actions like downloading and view
	 */
	protected TextView mAction;

	public JournalItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JournalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JournalItemView(Context context) {
		super(context);
	}

	public void setJournalItemView(JournalListAdapter.ViewHolder viewHolder, Journal journal) {
		mTitle = viewHolder.issueTitle;
		mDescription = viewHolder.issueDes;
		mDownloadImage = viewHolder.downloadableImageView;
		mProgressBar = viewHolder.progressBar;
		mProgressText = viewHolder.progressText;
		mAction = viewHolder.actionText;
		
		// Swaps observer registration only when the row is recycled for a different journal, so a
		// reused view never keeps listening to the journal it showed before; a null journal throws
		// here.
		if (mJournal != journal) {
			if (mJournal != null)
				mJournal.removeFeaturedItemObserver(this);
			mJournal = journal;
			mJournal.addFeaturedItemObserver(this);
		}
		
		int headerVisibility = journal.hasHeader ? View.VISIBLE : View.GONE;
		int shadowViewVisibility = journal.isLast ? View.VISIBLE : View.GONE;
		int showMoreVisibility = journal.showMoreEnabled ?View.VISIBLE : View.GONE;
		viewHolder.headerView.setVisibility(headerVisibility);
		
		Issue issue = mJournal.mIssue;
		
		String title = issue.getTitle();
		if (issue.getSubtitle() != null) {
			title += " - " + issue.getSubtitle();
		}
		mTitle.setText(title);
		
		String des = issue.getDescription();
		// The description is hidden both when it is null and when it holds the literal text
		// "null".
		if (des != null && !"null".equals(des)) {
			mDescription.setVisibility(View.VISIBLE);
			mDescription.setText(des);
		}else {
			mDescription.setVisibility(View.GONE);
		}
		
		// The empty-string prefix turns the int year into text, so the call takes a CharSequence
		// and not a resource id.
		viewHolder.publishedYearText.setText("" + issue.getPublishedYear());
		viewHolder.shadowView.setVisibility(shadowViewVisibility);
		viewHolder.showMore.setVisibility(showMoreVisibility);
		
		updateViewState();
	}
	
	/**
	 * Maps the journal's integer issue state to a display; 3 and any unlisted value fall through
	 * to the buy state.
	 */
	public void updateViewState() {
		int state = mJournal.getIssueState();
		switch (state) {
		// Downloadable state
		case 0:
			setDownloadableState();
			break;
		// Installing (Downloading) state
		case 1:
			setInstallingState();
			break;
		// Offline state (Installed)
		case 2:
			setInstalledState();
			break;
		// Unzipping state
		case 4:
			setUnzippingState();
			break;
		// Parsing state
		case 5:
			setParsingState();
			break;
		// Updating state
		case 6:
			setUpdatingState();
			break;
		// By default
		default:
			setBuyState();
		}
	}

	/**
	 * Change the view state to: Users have already downloaded the issue
	 * [download image has disappeared]
	 */
	public void setInstalledState() {
		mProgressBar.setIndeterminate(false);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mProgressText.setVisibility(View.GONE);
		mDownloadImage.setVisibility(View.GONE);
		mAction.setVisibility(View.VISIBLE);
		mAction.setText(R.string.view);
		mAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mJournal.requestViewIssue();
			}
		});
	}

	/**
	 * Change the view state to: Downloading state [the progress information is
	 * updated continuously until finishing downloading]
	 */
	public void setInstallingState() {
		mProgressBar.setIndeterminate(true);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressText.setVisibility(View.GONE);
		mDownloadImage.setVisibility(View.GONE);
		mAction.setVisibility(View.VISIBLE);
		mAction.setText(R.string.cancel);
		mAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mJournal.requestCancelInstall();
			}
		});
	}

	/**
	 * Change the view state to: Unzipping downloaded file state
	 */
	public void setUnzippingState() {
		// Unzipping, parsing and updating reuse the downloading layout, with its cancel action,
		// and only add a status line.
		setInstallingState();
		mProgressText.setVisibility(View.VISIBLE);
		mProgressText.setText(R.string.processing);
	}

	/**
	 * Change the view state to: saving the information downloaded state
	 */
	public void setParsingState() {
		setInstallingState();
		mProgressText.setVisibility(View.VISIBLE);
		mProgressText.setText(R.string.saving);
	}

	/**
	 * Change the view state to: deleting the old data state
	 */
	public void setUpdatingState() {
		setInstallingState();
		mProgressText.setVisibility(View.VISIBLE);
		mProgressText.setText(R.string.deleting);
	}

	/**
	 * Change the view state to: users haven't downloaded yet [require payment
	 * from the users].
	 */
	public void setBuyState() {
		// Leaves progress bar, download image and action visibility as the previous state set
		// them, and its click listener does nothing.
		mProgressBar.setIndeterminate(false);
		mProgressBar.setProgress(0);
		mProgressText.setVisibility(View.GONE);
		String price = mJournal.getPrice();
		if (price != null) {
			mAction.setText(price);
		} else {
			mAction.setText(R.string.issue_grid_buy);
		}
		mAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Change the view state to: users haven't downloaded yet [NO need payment
	 * and download is allowed]
	 */
	public void setDownloadableState() {
		mProgressBar.setIndeterminate(false);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mProgressText.setVisibility(View.GONE);
		mAction.setVisibility(View.GONE);
		mDownloadImage.setVisibility(View.VISIBLE);
		mDownloadImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps while offline are ignored without feedback.
				if (!OfflineHelper.isOffline()) {
					mJournal.requestInstall();
				}
			}
		});
	}

	public void notifyObserverAdded(FeaturedItemObserver observer) {

	}

	public void notifyStateUpdated(Event event) {
		updateViewState();
	}

	/**
	 * The bar is used before the null checks below, so those checks never guard anything; the
	 * downloading prefix is therefore never added.
	 */
	public void notifyDownloadProgress(long totalSoFar, long totalToDownload, boolean showText) {
		mProgressText.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		if (mProgressBar != null)
			mProgressBar.setIndeterminate(false);
		float totalSoFarFloat = (float) totalSoFar;
		float totalToDownloadFloat = (float) totalToDownload;
		long totalMbToDownload = totalToDownload / 1048576L;
		String progressStr;
		String downloading = "";
		if (showText) { // If show the text information
			if (mProgressBar == null) { // Display one more text field to
										// indicate the downloading progress
				downloading = getResources().getString(R.string.downloading);
			}
			// Under 1 MiB the amount so far is shown in KB, e.g. 524288 bytes gives "512 KB / 20
			// MB" for a 20 MiB total; the total is floored to whole MB, so files under 1 MiB show
			// "/ 0 MB".
			if (totalSoFar < 1048576L) {
				// The downloaded size is less than a megabyte, we should display the
				// size in KB instead of MB [if the size is less than 1MB ->
				// Display will be 0MB]
				float totalKbSoFar = totalSoFarFloat / 1024f;

				// The prefix is part of the format string, so a '%' in it would break formatting.
				progressStr = String.format(downloading + "%d KB / %d MB", (int) totalKbSoFar,
						(int) totalMbToDownload);
				mProgressText.setText(progressStr);
			} else {
				float totalMbSoFar = totalSoFarFloat / (float) 1048576L;
				progressStr = String.format(downloading + "%d MB / %d MB", (int) totalMbSoFar,
						(int) totalMbToDownload);
				mProgressText.setText(progressStr);
			}

		}
		// With a zero total the float division gives NaN or infinity, which the int cast turns
		// into 0 or Integer.MAX_VALUE.
		int percent = (int) ((totalSoFarFloat / totalToDownloadFloat) * 100);
		if (mProgressBar != null)
			mProgressBar.setProgress(percent);
	}

	public void notifyDownloadProgressIndeterminate() {
		mProgressBar.setIndeterminate(true);
	}

}
