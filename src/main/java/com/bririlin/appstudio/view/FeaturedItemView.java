/*
 * Binds one FeaturedItem to a row through a FeaturedViewHolder and keeps the row current while the
 * item reports changes. setFeaturedItem swaps the observed item, fills the texts, starts a cover
 * load and calls updateViewState. updateViewState maps the issue's state number to the action
 * button's text and click handler and to the progress views. After that the item calls back: state
 * events rerun updateViewState, and download progress events fill the bar and the size text. The
 * holder may lack the cover, description, publication, progress bar or progress text view; each is
 * skipped when null.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.util.GetOnlineImagesTask;
import com.bririlin.appstudio.util.OfflineHelper;
import com.bririlin.appstudio.util.issues.IssueImageHelper;

/**
 * A row of the featured lists: one issue's cover, title and description, and an action that
 * follows the issue's state (view, download, buy, cancel while installing, update when the
 * installed content changed on the server), with the download's progress. It observes its item
 * while it shows it.
 */
public class FeaturedItemView extends LinearLayout implements FeaturedItemObserver {

	protected FeaturedItem mItem;
	protected FeaturedViewHolder mHolder;
	/**
	 * The cover URL last requested. It is used to skip a repeated load and to drop a download that
	 * finishes after the row has moved on.
	 */
	private String mCoverUrl;

	public FeaturedItemView(Context context) {
		super(context);
	}

	public FeaturedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeaturedItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the item; a recycled row stops observing the item it showed before.
	 */
	public void setFeaturedItem(FeaturedItem item, FeaturedViewHolder holder, boolean showPublication) {
		mHolder = holder;
		// The observer is swapped only when the item changes, so rebinding the same item keeps a
		// single registration.
		if (mItem != item) {
			if (mItem != null) {
				mItem.removeFeaturedItemObserver(this);
			}
			mItem = item;
			mItem.addFeaturedItemObserver(this);
		}
		if (holder.mPublication != null) {
			holder.mPublication.setVisibility(showPublication ? View.VISIBLE : View.GONE);
			if (showPublication && item.mIssue.config != null) {
				holder.mPublication.setText(item.mIssue.config.displayName);
			}
		}
		holder.mTitle.setText(item.getTitle());
		String description = item.getDescription();
		if (holder.mDescription != null) {
			// A null description hides the view.
			holder.mDescription.setVisibility(description == null ? View.GONE : View.VISIBLE);
			holder.mDescription.setText(description);
		}
		loadCover();
		updateViewState();
	}

	/**
	 * The cover comes from the issue's thumbnail URL when it is on the web.
	 */
	private void loadCover() {
		if (mHolder.mCover == null) {
			return;
		}
		final String url = IssueImageHelper.getCurrentReadingImageUrl(mItem.mIssue,
				PageOrientation.getPageOrientation(getResources().getConfiguration().orientation));
		// A null URL, or the URL already requested, leaves the cover as it is.
		if (url == null || url.equals(mCoverUrl)) {
			return;
		}
		mCoverUrl = url;
		mHolder.mCover.setImageResource(R.drawable.featured_cover_placeholder);
		// For a URL that is not on the web the placeholder stays; only http and https covers are
		// downloaded.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			new GetOnlineImagesTask() {
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// A bitmap for a URL other than the current one belongs to an earlier binding
					// of this recycled row and is dropped.
					if (bitmap != null && url.equals(mCoverUrl)) {
						mHolder.mCover.setImageBitmap(bitmap);
					}
				}
			}.execute(url);
		}
	}

	/**
	 * 0 downloadable, 1 installing, 2 installed, 3 to buy, 4 unzipping, 5 parsing, 6 updating.
	 */
	public void updateViewState() {
		// Each branch resets both the button and the progress views, since a recycled row may have
		// shown another state.
		switch (mItem.getIssueState()) {
		case 0:
			setAction(R.string.download, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// While offline, the download button only shows a toast.
					if (OfflineHelper.isOffline()) {
						android.widget.Toast.makeText(getContext(), R.string.network_unavailable,
								android.widget.Toast.LENGTH_SHORT).show();
					} else {
						mItem.requestInstall();
					}
				}
			});
			showProgress(false, 0);
			break;
		case 1:
			// Installing with no known step shows the bar without status text.
			setInstallingState(0);
			break;
		case 2:
			if (mItem.isUpdateAvailable()) {
				setAction(R.string.update, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mItem.requestUpdate();
					}
				});
			} else {
				setAction(R.string.view, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mItem.requestViewIssue();
					}
				});
			}
			showProgress(false, 0);
			break;
		case 4:
			setInstallingState(R.string.processing);
			break;
		case 5:
			setInstallingState(R.string.saving);
			break;
		case 6:
			setInstallingState(R.string.deleting);
			break;
		// State 3 and any other value fall here: the button shows the store's price, or the buy
		// string while the price is null.
		default:
			String price = mItem.getPrice();
			mHolder.mAction.setText(price != null ? price : getContext().getString(R.string.issue_grid_buy));
			mHolder.mAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mItem.requestPurchase();
				}
			});
			showProgress(false, 0);
			break;
		}
	}

	private void setAction(int textId, OnClickListener listener) {
		mHolder.mAction.setText(textId);
		mHolder.mAction.setOnClickListener(listener);
	}

	/**
	 * While installing, the action cancels; the status text (0 for none) says which step runs.
	 */
	private void setInstallingState(int statusTextId) {
		setAction(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mItem.requestCancelInstall();
			}
		});
		showProgress(true, statusTextId);
		// The bar stays indeterminate until the first progress event with a known size.
		if (mHolder.mProgressBar != null) {
			mHolder.mProgressBar.setIndeterminate(true);
		}
	}

	private void showProgress(boolean visible, int statusTextId) {
		if (mHolder.mProgressBar != null) {
			mHolder.mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if (mHolder.mProgressText != null) {
			// The status text shows only when progress is visible and an id is given; case 1
			// passes 0, so the text stays hidden.
			mHolder.mProgressText.setVisibility(visible && statusTextId != 0 ? View.VISIBLE : View.GONE);
			if (statusTextId != 0) {
				mHolder.mProgressText.setText(statusTextId);
			}
		}
	}

	@Override
	public void notifyObserverAdded(FeaturedItemObserver observer) {
	}

	@Override
	public void notifyStateUpdated(Event event) {
		updateViewState();
	}

	/**
	 * Shows "so far / total" in KB under a megabyte, else in MB, and the percentage on the bar.
	 */
	@Override
	public void notifyDownloadProgress(long totalSoFar, long totalToDownload, boolean showText) {
		if (mHolder.mProgressBar != null) {
			mHolder.mProgressBar.setVisibility(View.VISIBLE);
			mHolder.mProgressBar.setIndeterminate(false);
			mHolder.mProgressBar.setMax(100);
			// Math.max keeps a zero total from dividing by zero. For example, 512000 of 5242880
			// bytes gives 51200000 / 5242880, which truncates to 9 percent.
			mHolder.mProgressBar.setProgress((int) (totalSoFar * 100 / Math.max(totalToDownload, 1)));
		}
		if (mHolder.mProgressText != null && showText) {
			mHolder.mProgressText.setVisibility(View.VISIBLE);
			// The same example reads "500 KB / 5 MB"; at 2097152 bytes it reads "2 MB / 5 MB".
			// Both parts truncate, so a total under 1 MB shows as 0 MB.
			if (totalSoFar < 1048576L) {
				mHolder.mProgressText.setText(String.format("%d KB / %d MB", totalSoFar / 1024,
						totalToDownload / 1048576L));
			} else {
				mHolder.mProgressText.setText(String.format("%d MB / %d MB", totalSoFar / 1048576L,
						totalToDownload / 1048576L));
			}
		}
	}

	@Override
	public void notifyDownloadProgressIndeterminate() {
		if (mHolder.mProgressBar != null) {
			mHolder.mProgressBar.setVisibility(View.VISIBLE);
			// Only the bar changes; the size text keeps its last value.
			mHolder.mProgressBar.setIndeterminate(true);
		}
	}
}
