/*
 * Shows one bundle's subscription header, topic list and action button, and redraws itself when
 * its view model manager reports a change. initializeView binds the view to a
 * BundleViewModelManager and picks an initial state; the BundleView callbacks then switch between
 * downloading, removing, subscribed and normal states, each toggling which of the description,
 * button, expiry text and progress views are visible. The button buys the bundle, or downloads or
 * removes its topics, depending on purchase and download status. onFinishInflate has to run first,
 * as the other methods rely on the views it looks up.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.util.BPConstants;
import com.dorrovel.bestpractice.util.BPDownloadManager;
import com.dorrovel.bestpractice.util.BundleHelper;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Subscription;

import java.util.List;

public class BundleTopicsView extends LinearLayout implements BundleView {
	private TextView headerText;
	private TextView mSubsDescText;
	private Button mSubsButton;
	private TextView mTopicNumber;
    /**
     * Set by initializeView; the state methods and the button handler assume it is non-null.
     */
    protected BundleViewModelManager mModelManager;

	public ProgressBar mProgressBar;
    public TextView mProgressText;
    /**
     * Progress text size in dp, kept so it can be restored after the removing message sets a fixed
     * size.
     */
    public float mProgressTextSize;
    public ViewGroup mActionProgressParent;
	public TextView mExpireText;
	private ListView mTopicListView;

	public BundleTopicsView(Context context) {
		super(context);
	}

	public BundleTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BundleTopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headerText = (TextView) findViewById(R.id.header);
		mSubsDescText = (TextView) findViewById(R.id.subscription_title);
		mSubsButton = (Button) findViewById(R.id.subscription_button);
		mTopicNumber = (TextView) findViewById(R.id.topic_number);
		mTopicListView = (ListView) findViewById(R.id.topic_list);
		mProgressBar = (ProgressBar) findViewById(R.id.issue_grid_progress);
        mProgressText = (TextView) findViewById(R.id.issue_grid_progress_text);
        // getTextSize returns pixels, so dividing by density gives dp, e.g. 21px at density 1.5
        // gives 14dp, matching the COMPLEX_UNIT_DIP unit used when the size is set again.
        mProgressTextSize = mProgressText.getTextSize() / getResources().getDisplayMetrics().density;
        mActionProgressParent = (ViewGroup) findViewById(R.id.issue_action_progress_parent);
        mExpireText = (TextView) findViewById(R.id.expire_text);
	}
	
	public void initializeView(BundleViewModelManager modelManager) {
		if(getContext() == null) return;
		// When rebound to a different manager, ask the old one to drop its reference to this view.
		if (this.mModelManager != null && modelManager != this.mModelManager) {
			
			this.mModelManager.clearBundleViewReference(this);
		}
		
		this.mModelManager = modelManager;
		// Registers this view with the manager, then sets the initial state from it.
		this.mModelManager.setBundleView(this); 
		handleBundleState();
		
		Bundle bundle = modelManager.getBundle();
		
		Subscription subscription = bundle.subscription;
		
		if (headerText != null) {
			headerText.setText(subscription.title);
		}
		// The month count truncates days divided by 30, so 365 days shows 12.
		if(BestPractice.getBestPractice().isROWApp() && subscription.length != null){
			// subscription length is in days
			mSubsDescText.setText(String.format(getContext().getResources().getString(R.string.number_month_subscription), subscription.length.intValue()/30));
		}
		mTopicNumber.setText(String.format(getContext().getResources().getString(R.string.number_topics), bundle.issues.size()));
		// The adapter is given the bundle's own issue list, so rows follow that list's order.
		TopicsAdapter adapter = new TopicsAdapter(getContext(), R.layout.topic_row, bundle.issues);
		mTopicListView.setAdapter(adapter);
		
	}
	
	/**
	 * Picks the first matching state in this order: a bundle download running, a removal running,
	 * an all-topics download or removal in progress for a non-free bundle, purchased, and
	 * otherwise the unpurchased state with its price label.
	 */
	private void handleBundleState() {
		BPDownloadManager bpDownloadManager = BestPractice
				.getBestPractice().getBPDownloadManager();

		if (mModelManager.isDownloading()) {
			notifyDownloadProgressIndeterminate();
		} else if (mModelManager.isRemoving()) {
			notifyRemoveProgressIndeterminate();
		} else if ((bpDownloadManager.isAllTopicsDownloadingOrQueued() || bpDownloadManager.isAllTopicsQueuedForRemoval())
				&& !mModelManager.mBundle.isFreeBundle()) {
			setAllTopicsBundleInProcessState();
		} else if (mModelManager.isPurchased()) {
			setSubscribedState();
		} else {
			setNormalState();
			setBuyButtonLabel(mModelManager.getBundlePrice()); 
		}
	}
	
	/**
	 * Shared base for the in-process states: hides description and button, and shows the expiry
	 * text only on smartphones.
	 */
	public void setBundleInProcessState() {
		mSubsDescText.setVisibility(View.GONE);
		mSubsButton.setVisibility(View.GONE);
		if(BestPractice.getBestPractice().isSmartPhone()) {
			mExpireText.setText(BundleHelper.getSubscribeExpireDateText(getContext(), mModelManager.getBundle()));
			mExpireText.setVisibility(View.VISIBLE);
		} else {
			mExpireText.setVisibility(View.GONE);
		}
		
	}

	/**
	 * While the all-topics bundle is being processed no progress area is shown here at all.
	 */
	public void setAllTopicsBundleInProcessState() {
		setBundleInProcessState();
        mActionProgressParent.setVisibility(View.GONE);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
	}

	public void setDownloadingState() {
		setBundleInProcessState();
		mActionProgressParent.setVisibility(View.VISIBLE);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removal shows the progress area with its text but hides the bar.
	 */
	public void setRemovingState() {
		setBundleInProcessState();
		mActionProgressParent.setVisibility(View.VISIBLE);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setNormalState() {
		mSubsDescText.setVisibility(View.VISIBLE);
		mExpireText.setVisibility(View.GONE);
		mActionProgressParent.setVisibility(View.GONE);
		// Outside the ROW app a logged-in user gets no button; otherwise it stays, and
		// handleBundleState labels it afterwards through setBuyButtonLabel.
		if(BestPractice.getBestPractice().isROWApp() == false && BestPractice.getBestPractice().getIcsManager().isLoggedIn()) {
			mSubsButton.setVisibility(View.GONE);
		} else {
			mSubsButton.setVisibility(View.VISIBLE);
		}
	}

	public void setSubscribedState() {
		mSubsDescText.setVisibility(View.GONE);
		Bundle bundle = mModelManager.getBundle();
		// The button is hidden for the included-topics subscription and for bundles purchased only
		// in their own right unless they are the all-topics subscription; otherwise it offers
		// download while topics remain to download, else remove.
		if(bundle.subscription.identifier.equals("com.dorrovel.bestpractice.includedtopics")
				|| (bundle.isPurchasedInOwnRightOnly() && !bundle.subscription.identifier.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID))) {
			mSubsButton.setVisibility(View.GONE);
		} else {
			mSubsButton.setVisibility(View.VISIBLE);
			if (bundle.hasIssuesToDownload()) {
				mSubsButton.setText(R.string.download);
			} else {
				mSubsButton.setText(R.string.remove);
			}
			
		}
		mActionProgressParent.setVisibility(View.GONE);
		mExpireText.setText(BundleHelper.getSubscribeExpireDateText(getContext(), mModelManager.getBundle()));
		mExpireText.setVisibility(View.VISIBLE);
	}

	public Button getSubsButton() {
		return mSubsButton;
	}

	/**
	 * Matches the label chosen in setSubscribedState: a purchased bundle downloads if it has
	 * issues left and otherwise removes them, and an unpurchased one starts a purchase.
	 */
	public void handleSubsButtonClick() {
		if (mModelManager.isPurchased()) {
			Bundle  bundle = mModelManager.getBundle();
			if (bundle.hasIssuesToDownload()) {
				bundle.download();
			} else {
				bundle.remove();
			}
		} else {
	    	mModelManager.invokePurchase();
		}
	}

	@Override
	public void subscriptionStateChanged() {
		handleBundleState();
	}


	@Override
	public void notifyDownloadProgress(long totalSoFar, long totalToDownload) {
		// Switch to the downloading layout on each progress update, then let BundleViewHelper fill
		// in the bar and text.
		setDownloadingState();
        BundleViewHelper.notifyDownloadProgress(mProgressBar, mProgressText,
                totalSoFar, totalToDownload);
	}

	@Override
	public void notifyDownloadProgressIndeterminate() {
		setDownloadingState();
		setProgressIndeterminate(R.string.downloading);
	}
	
	@Override
	public void notifyRemoveProgressIndeterminate() {
		setRemovingState();
		setProgressIndeterminate(R.string.removing);
	}

	/**
	 * Once all downloads finish the downloading layout stays but shows an indeterminate unpacking
	 * message until installationComplete recomputes the state.
	 */
	@Override
	public void allDownloadsComplete() {
		setDownloadingState();
		setProgressIndeterminate(R.string.unpacking);
	}

	@Override
	public void installationComplete() {
		// Recomputes the state from the manager instead of assuming the outcome.
		handleBundleState();
	}

	@Override
	public void removeComplete() {
		handleBundleState();
	}

	@Override
	public void notifyObserverAdded(BundleView bundleViewAdded) {
	}
	
	public void setProgressIndeterminate(int messageRes) {
	    if (mProgressBar != null) {
	        mProgressBar.setIndeterminate(true);
	    }
	    // Only the removing message uses a fixed 14dp size; any other message restores the size
	    // saved at inflation.
	    mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageRes == R.string.removing ? 14 : mProgressTextSize);
		mProgressText.setText(messageRes);
	}
	
	/**
	 * Inflates topic_row for each issue and shows its title, reusing rows through a ViewHolder
	 * kept in the row's tag.
	 */
	private class TopicsAdapter extends ArrayAdapter<Issue> {
		private List<Issue> mIssues;

		public TopicsAdapter(Context context, int textViewResourceId, List<Issue> objects) {
			super(context, textViewResourceId, objects);
			this.mIssues = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and its title view cached in the tag; a recycled row reuses
			// the cached view without another lookup.
			if (convertView == null) { 
				viewHolder = new ViewHolder();
	            LayoutInflater inflater = LayoutInflater.from(getContext());
	            convertView = inflater.inflate(R.layout.topic_row, parent, false);
	            viewHolder.topicText = (TextView) convertView.findViewById(R.id.topic_title);
	            convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
			
			Issue issue = mIssues.get(position);

			viewHolder.topicText.setText(issue.title);
	        return convertView;
		}
		
		private class ViewHolder {
			TextView topicText;
		}
	}

    /**
     * ROW builds show the price on the button; other builds show a login label.
     */
    public void setBuyButtonLabel(String price) {
        if (BestPractice.getBestPractice().isROWApp()) {
            mSubsButton.setText(price);
        } else {
            mSubsButton.setText(R.string.login);
        }

    }

}
