/*
 * A tablet bundle row whose title tap opens the bundle's topic list in a dialog. openTopics
 * inflates a BundleTopicsView, binds it to a copy of this row's model manager made for that view,
 * sizes the window by orientation and records a page view named after the bundle description.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;

public class TabletSubscriptionBundleView extends SubscriptionBundleView
{

	public TabletSubscriptionBundleView(Context context)
	{
		super(context);
	}
	
	public TabletSubscriptionBundleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void openTopics(){

		final Dialog dialog = new Dialog(getContext());
		final BundleTopicsView contentView = (BundleTopicsView)LayoutInflater.from(getContext())
				.inflate(R.layout.tablet_bundle_topics_view, null);
		
		// The dialog's view is bound to a copy created for it rather than to this row's own
		// manager.
		BundleViewModelManager modelManager = mModelManager.createCopyForView(contentView);
		contentView.initializeView(modelManager);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		dialog.show();
		
		// The size is set after show, at 800 by 626 dip in landscape and 600 by 800 dip in
		// portrait, converted to pixels.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			dialog.getWindow().setLayout(BestPractice.getInstance().convertDipToPixels(800), BestPractice.getInstance().convertDipToPixels(626));
		}
		else{
			dialog.getWindow().setLayout(BestPractice.getInstance().convertDipToPixels(600), BestPractice.getInstance().convertDipToPixels(800));
		}
		
		contentView.getSubsButton().setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The dialog closes before the topics view handles the subscribe press.
				dialog.dismiss();
				contentView.handleSubsButtonClick();
			}
		});
		String bundleName = modelManager.getBundle().subscription.description;
		BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage("Bundle Preview/" + bundleName);
	}
}
