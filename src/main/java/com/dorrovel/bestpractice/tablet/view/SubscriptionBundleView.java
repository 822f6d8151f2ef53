/*
 * A list row that shows one subscription bundle and switches its widgets between downloading,
 * removing, disabled, subscribed and buy looks. initializeBundle stores the view holder, registers
 * this view with the model manager and calls handleBundleState, which reads the manager's state
 * and picks one set*State method; the manager's download and removal callbacks lead back into
 * those same methods. Every state method reads the holder's widgets, so initializeBundle must have
 * run before any callback arrives. Tapping the title calls openTopics, and the subscribe button
 * buys, downloads or removes depending on the purchase state.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.util.BPConstants;
import com.dorrovel.bestpractice.util.BundleHelper;

public class SubscriptionBundleView extends RelativeLayout implements BundleView
{
	protected SubscriptionBundleViewHolder mViewHolder;
	/**
	 * Set by initializeBundle and cleared by notifyObserverAdded when another row takes over the
	 * same manager; handleBundleState and the click listener read it without a null check.
	 */
	protected BundleViewModelManager mModelManager;

	public SubscriptionBundleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SubscriptionBundleView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	public void subscriptionStateChanged()
	{
		handleBundleState();
	}

	@Override
	public void notifyDownloadProgress(long progress, long max)
	{
		// Switch to the downloading look before filling the bar, so a row that was showing another
		// state gets its progress area shown first.
		setDownloadingState();
		BundleViewHelper.notifyDownloadProgress(mViewHolder.progressBar, mViewHolder.progressText, progress, max);
	}

	@Override
	public void notifyDownloadProgressIndeterminate()
	{
		setDownloadingState();
		setProgressIndeterminate(R.string.downloading);
	}

	@Override
	public void notifyRemoveProgressIndeterminate()
	{
		setRemovingState();
		setProgressIndeterminate(R.string.removing);
	}

	@Override
	public void allDownloadsComplete()
	{
		setDownloadingState();
		// Once all downloads finish, the row keeps the downloading look with an indeterminate bar
		// labelled as unpacking, until installationComplete re-reads the state.
		setProgressIndeterminate(R.string.unpacking);
	}

	@Override
	public void installationComplete()
	{
		handleBundleState();
	}

	@Override
	public void removeComplete()
	{
		handleBundleState();
	}

	@Override
	public void notifyObserverAdded(BundleView view)
	{
		if( view instanceof SubscriptionBundleView && view != this )
		{
			// we do this to prevent the view currently holding a bundle from 
			// doing an update since we have a different view facet taking
			// over
			BundleViewModelManager ourItem = mModelManager;
			// Once this is null, the row needs a new initializeBundle before it can show state
			// again.
			mModelManager = null;
			ourItem.clearBundleViewReference(this);
		}
	}

	public void setProgressIndeterminate(int messageId)
	{
		if( mViewHolder.progressBar != null )
			mViewHolder.progressBar.setIndeterminate(true);
		// The removing message gets a fixed 14 dip size; any other message gets the holder's
		// progressTextSize, which the adapter stores in dip so the same unit applies.
		mViewHolder.progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ( messageId == R.string.removing ) ? 14.f : mViewHolder.progressTextSize);
		mViewHolder.progressText.setText(messageId);
	}

	public void initializeBundle(BundleViewModelManager modelManager, SubscriptionBundleViewHolder viewHolder )
	{
		mViewHolder = viewHolder;
		// Rebind only when the manager differs: the old manager drops this view first, then the
		// new one is told to report to it; rebinding the same manager just refreshes the display.
		if( mModelManager != modelManager )
		{
			if( mModelManager != null )
				mModelManager.clearBundleViewReference(this);
			mModelManager = modelManager;
			mModelManager.setBundleView(this);
		}

		handleBundleState();
		
		Bundle bundle = modelManager.getBundle();
		
		viewHolder.subscribeTitleText.setText(bundle.subscription.title);
		// Shows the bundle's issue count as text, e.g. a bundle with 12 issues shows "12".
		viewHolder.topicsNumberText.setText(bundle.issues.size() + "");
		
		// Listeners are set again on each bind; the subscribe listener reads mModelManager at
		// click time, so it acts on whichever manager the row holds then.
		setTopicsClickListener();
		setSubscribeClickListener();
	}
	
	private void handleBundleState(){
		Bundle bundle = mModelManager.getBundle();

		// Checks run in priority order: this bundle downloading, then removing, then a paid bundle
		// greyed out while the all-topics bundle is downloading, queued or queued for removal,
		// then purchased, and otherwise the buy look with the price label.
		if( mModelManager.isDownloading() )
			notifyDownloadProgressIndeterminate();
		else if( mModelManager.isRemoving() )
			notifyRemoveProgressIndeterminate();
		else if( isAllTopicsBundleInProcess() && !bundle.isFreeBundle() )
			setDisabledState();
		else if( mModelManager.isPurchased() )
			setSubscribedState();
		else {
			setNormalState();
			setBuyButtonLabel(mModelManager.getBundlePrice());
		}
	}
	
	/**
	 * Greys the texts and hides every action widget including the progress area; the downloading
	 * and removing looks start from here and reopen only what they need.
	 */
	public void setDisabledState(){
		handleBundleTextDeactivatedSate();
		// The topic button, subscribe button, expire text, institution text and progress bar may
		// be missing from the inflated layout, so each is checked; the progress parent and both
		// title texts are used without a check.
		if(mViewHolder.topicButton !=null){
			mViewHolder.topicButton.setVisibility(View.GONE);
		}

		if (mViewHolder.expireText != null)
			mViewHolder.expireText.setVisibility(View.GONE);

		if (mViewHolder.institutionNameText != null)
			mViewHolder.institutionNameText.setVisibility(View.GONE);

		if(mViewHolder.subscribeButton !=null){
			mViewHolder.subscribeButton.setVisibility(View.GONE);
		}
		mViewHolder.actionProgressParent.setVisibility(View.GONE);
		if( mViewHolder.progressBar != null )
			mViewHolder.progressBar.setVisibility(View.GONE);
	}
	
	public void setDownloadingState(){
		setDisabledState();
		mViewHolder.actionProgressParent.setVisibility(View.VISIBLE);
		if( mViewHolder.progressBar != null )
			mViewHolder.progressBar.setVisibility(View.VISIBLE);
	}
	
	public void setRemovingState(){
		setDisabledState();
		// show action progress view
		mViewHolder.actionProgressParent.setVisibility(View.VISIBLE);
		// Removing shows the progress area with only its text, without the bar.
		if( mViewHolder.progressBar != null )
			mViewHolder.progressBar.setVisibility(View.GONE);
	}
	
	public void setNormalState(){
		handleBundleTextState(mModelManager.getBundle());

		if (mViewHolder.expireText != null)
			mViewHolder.expireText.setVisibility(View.GONE);

		if (mViewHolder.institutionNameText != null)
			mViewHolder.institutionNameText.setVisibility(View.GONE);

		mViewHolder.actionProgressParent.setVisibility(View.GONE);

		if(mViewHolder.topicButton !=null){
			mViewHolder.topicButton.setVisibility(View.GONE);
		}
		if(mViewHolder.subscribeButton !=null){
			// Outside the ROW build a logged-in user gets no buy button; otherwise it shows, and
			// setBuyButtonLabel labels it with the price in the ROW build or with a login prompt.
			if( !BestPractice.getBestPractice().isROWApp() && BestPractice.getBestPractice().getIcsManager().isLoggedIn() ) {
				mViewHolder.subscribeButton.setVisibility(View.GONE);
			} else {
				mViewHolder.subscribeButton.setVisibility(View.VISIBLE);
			}
			// The buy styling, which the subscribed state's remove button replaces.
			mViewHolder.subscribeButton.setBackgroundResource(R.drawable.subscribe_button_selector);
			mViewHolder.subscribeButton.setTextColor(Color.WHITE);
		}
	}
	
	public void setSubscribedState(){
		Bundle bundle = mModelManager.getBundle();
		
		handleBundleTextState(bundle);
		
		if(mViewHolder.topicButton !=null){
			mViewHolder.topicButton.setVisibility(View.GONE);
		}
		mViewHolder.actionProgressParent.setVisibility(View.GONE);
		if( mViewHolder.progressBar != null )
			mViewHolder.progressBar.setVisibility(View.GONE);

		if(mViewHolder.subscribeButton !=null){
			// The button shows for any bundle other than the included-topics one that is either
			// not purchased only in its own right or is the all-topics subscription; it reads
			// Download while issues remain to fetch and Remove otherwise, matching what the click
			// listener does.
			if( !bundle.subscription.identifier.equals("com.dorrovel.bestpractice.includedtopics")
					&& ( !bundle.isPurchasedInOwnRightOnly()
							|| bundle.subscription.identifier.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID) ) ) {
			
				mViewHolder.subscribeButton.setVisibility(View.VISIBLE);
				if(bundle.hasIssuesToDownload()){
					mViewHolder.subscribeButton.setText(R.string.download);
					mViewHolder.subscribeButton.setBackgroundResource(R.drawable.subscribe_button_selector);
					mViewHolder.subscribeButton.setTextColor(Color.WHITE);
				}
				else{
					mViewHolder.subscribeButton.setText(R.string.remove);
					mViewHolder.subscribeButton.setBackgroundResource(R.drawable.subscribe_remove_button_selector);
					mViewHolder.subscribeButton.setTextColor(getResources().getColor(R.color.subscribtion_blue_text));
				}
			}
			else{
				mViewHolder.subscribeButton.setVisibility(View.GONE);
			}
		}
		
		String freeContentRootTitle = getContext().getString(R.string.free_sample_content);
		String allTopicsRootTitle = getContext().getString(R.string.all_topics);
		String bundleTitle = bundle.subscription.title;

		// The institution name shows only on the bundle whose title equals the all-topics string.
		String institutionName = BundleHelper.getInstitutionName(bundle);
		if (mViewHolder.institutionNameText != null)
			if (allTopicsRootTitle.equals(bundleTitle))
			{
				mViewHolder.institutionNameText.setText(institutionName);
				mViewHolder.institutionNameText.setVisibility(View.VISIBLE);
			}
			else
				mViewHolder.institutionNameText.setVisibility(View.GONE);
		if (mViewHolder.expireText != null)
		{
			String expireDate = BundleHelper.getSubscribeExpireDateText(getContext(), bundle);
			mViewHolder.expireText.setText(expireDate);
			// The expiry text shows for the free sample bundle, for bundles purchased in their own
			// right and for the all-topics bundle, and is hidden for any other.
			if (freeContentRootTitle.equals(bundleTitle))
				mViewHolder.expireText.setVisibility(View.VISIBLE);
			else if (bundle.isPurchasedInOwnRight())
				mViewHolder.expireText.setVisibility(View.VISIBLE);
			else if (allTopicsRootTitle.equals(bundleTitle))
				mViewHolder.expireText.setVisibility(View.VISIBLE);
			else mViewHolder.expireText.setVisibility(View.GONE);
		}
	}
	
	public void handleBundleTextState(Bundle bundle){
		// Same condition handleBundleState uses to pick the disabled look, so a subscribed or
		// buyable bundle is also greyed while the all-topics bundle is busy.
		if(isAllTopicsBundleInProcess() && !bundle.isFreeBundle())
			handleBundleTextDeactivatedSate();
		else
			handleBundleTextActivatedState();
	}
	
	public void handleBundleTextActivatedState(){
		mViewHolder.subscribeTitleText.setTextColor(Color.BLACK);
		mViewHolder.topicsNumberText.setTextColor(Color.BLACK);
		mViewHolder.topicsNumberText.setBackgroundColor(getResources().getColor(R.color.number_text_bg));
	}
	
	public void handleBundleTextDeactivatedSate(){
		mViewHolder.subscribeTitleText.setTextColor(getResources().getColor(R.color.light_grey));
		mViewHolder.topicsNumberText.setTextColor(getResources().getColor(R.color.light_grey));
		mViewHolder.topicsNumberText.setBackgroundColor(getResources().getColor(R.color.number_text_bg_light));
	}
	
	public void setTopicsClickListener(){
		mViewHolder.subscribeTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTopics();			
				// The title is disabled for 1000 ms after a tap, so a quick second tap can't open
				// the topics again.
				mViewHolder.subscribeTitleText.setEnabled(false);
				Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
				     public void run() {
				    	 mViewHolder.subscribeTitleText.setEnabled(true);
				     }
			    }, 1000);

			}
		});
	}

	public void setSubscribeClickListener()
	{
		if(mViewHolder.subscribeButton!=null){
			mViewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Purchased bundles download while issues remain and are removed otherwise;
					// unpurchased ones start a purchase through the manager.
					if( mModelManager.isPurchased() ) 
					{
						Bundle bundle = mModelManager.getBundle();
						if(bundle.hasIssuesToDownload())
							bundle.download();
						else{
							bundle.remove();
						}
					}
					else {
						mModelManager.invokePurchase();
					}
				}
			});
		}
	}

	/**
	 * Does nothing here; TabletSubscriptionBundleView overrides it to show the topic list.
	 */
	public void openTopics(){
	}

	public void setBuyButtonLabel(String price){
		if( mViewHolder.subscribeButton != null )
		{
			if( BestPractice.getBestPractice().isROWApp() ) 
				mViewHolder.subscribeButton.setText(price);
			else 
				mViewHolder.subscribeButton.setText(R.string.login);
		}
	}
	
	public boolean isAllTopicsDownloading(){
		return BestPractice.getBestPractice().getBPDownloadManager().isAllTopicsDownloadingOrQueued();
	}
	
	public boolean isAllTopicsRemoving(){
		return BestPractice.getBestPractice().getBPDownloadManager().isAllTopicsQueuedForRemoval();
	}
	
	/**
	 * True while the all-topics bundle is downloading, queued for download or queued for removal
	 * in the app's download manager.
	 */
	public boolean isAllTopicsBundleInProcess(){
		return isAllTopicsDownloading() || isAllTopicsRemoving();
	}

}
