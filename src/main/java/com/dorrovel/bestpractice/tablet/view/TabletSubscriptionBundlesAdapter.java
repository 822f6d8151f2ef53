/*
 * An array adapter that binds bundle model managers to bundle rows and filters them by search
 * text. mAllBundles is a separate copy of the starting list and is only read after construction;
 * mCurrentBundles is the list object handed to ArrayAdapter, so clear and add change it in place.
 * getView inflates a row once, caches its widgets in a SubscriptionBundleViewHolder stored as the
 * tag, and rebinds the row to the manager at that position. filterSubscriptions rebuilds the shown
 * list from mAllBundles, and updateSubscriptionBundles reloads every bundle from the database.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.bririlin.appstudio.db.Issue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabletSubscriptionBundlesAdapter extends ArrayAdapter<BundleViewModelManager>
{
	private int mLayoutId;
	private List<BundleViewModelManager> mAllBundles = new ArrayList<BundleViewModelManager>();
	private List<BundleViewModelManager> mCurrentBundles;

	public TabletSubscriptionBundlesAdapter(Context context, int textViewResourceId, List<BundleViewModelManager> objects)
	{
		super(context, textViewResourceId, objects);
		// The resource id is inflated as the whole row in getView, so it must produce a
		// SubscriptionBundleView.
		mLayoutId = textViewResourceId;
		mCurrentBundles = objects;
		// Because this is a separate copy, clearing the adapter during filtering leaves the full
		// set intact.
		mAllBundles.addAll(objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SubscriptionBundleView bundleView = (SubscriptionBundleView)convertView;
		SubscriptionBundleViewHolder viewHolder;
		if( bundleView == null )
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			bundleView = (SubscriptionBundleView)inflater.inflate(mLayoutId, parent, false);
			viewHolder = new SubscriptionBundleViewHolder();
			
			viewHolder.subscribeTitleText = (TextView)bundleView.findViewById(R.id.subscription_title);
			viewHolder.topicsNumberText = (TextView)bundleView.findViewById(R.id.topic_number);
			viewHolder.topicButton = (Button)bundleView.findViewById(R.id.topic_button);
			viewHolder.subscribeButton = (Button)bundleView.findViewById(R.id.buy_button);
			viewHolder.progressBar = (ProgressBar)bundleView.findViewById(R.id.issue_grid_progress);
			viewHolder.progressText = (TextView)bundleView.findViewById(R.id.issue_grid_progress_text);
			// getTextSize returns pixels, and dividing by density gives dip, e.g. 36 px at density
			// 2.0 gives 18, which setProgressIndeterminate later applies with a dip unit.
			viewHolder.progressTextSize = viewHolder.progressText.getTextSize() / BestPractice.getAppContext().getResources().getDisplayMetrics().density;
			viewHolder.actionProgressParent = (ViewGroup)bundleView.findViewById(R.id.issue_action_progress_parent);
			viewHolder.expireText = (TextView)bundleView.findViewById(R.id.expire_text);
			viewHolder.institutionNameText = (TextView)bundleView.findViewById(R.id.institution_name);
			
			bundleView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (SubscriptionBundleViewHolder)bundleView.getTag();
		}
		
		// Indexes mCurrentBundles, the adapter's own list, so positions follow the current filter.
		BundleViewModelManager bundle = mCurrentBundles.get(position);
		bundleView.initializeBundle(bundle, viewHolder);
		
		return bundleView;
	}
	
	public void filterSubscriptions( String filterText ){
		List<BundleViewModelManager> searchBundles;
		// Non-empty text is lowercased and matched against issue titles, then issue synonyms; null
		// or empty text restores every bundle.
		if (filterText != null && (filterText.length() != 0))
		{
			searchBundles = new ArrayList<BundleViewModelManager>();
			filterText = filterText.toLowerCase();
			BundleViewModelManager currentBundle;
			Bundle bundle;
			
			for (int i = 0; i < mAllBundles.size(); i++) 
			{
				currentBundle = mAllBundles.get(i);
				bundle = currentBundle.getBundle();
				
				boolean foundMatch = false;
				// Each bundle is added at most once: the first title match stops the search, and
				// synonyms are tried only when no title matched, e.g. "Asth" becomes "asth" and
				// matches the title "Asthma".
				for (Issue issue : bundle.issues)
				{
					if (titleMatch(filterText, issue.title))
					{
						searchBundles.add(currentBundle);
						foundMatch = true;
						break;
					}
				}
				if (!foundMatch){
					for (Iterator<String> iterator = bundle.issueSynonyms.iterator(); iterator.hasNext();) {
						String issueSynonyms = iterator.next();
						if (titleMatch(filterText, issueSynonyms)) {
							searchBundles.add(currentBundle);
							foundMatch = true;
							break;
						}
					}
				}
			}
			
		}
		else
		{
			// show all children
			searchBundles = mAllBundles;
		}
		
		clear();
		// ArrayAdapter.addAll exists only from API 11, so older versions add the bundles one at a
		// time.
		if (BestPractice.getBestPractice().isHoneycombAndAbove())
			addAll(searchBundles);
		else
			for (BundleViewModelManager issue : searchBundles)
				add(issue);
		notifyDataSetChanged();
	}
	
	/**
	 * Reloads each bundle's data in place from the readable database; the list and the display are
	 * not refreshed here.
	 */
	public void updateSubscriptionBundles(){
		SQLiteDatabase sqLiteDatabase = BestPractice.getInstance().getReadableDatabase();
		Bundle bundle;
		for( BundleViewModelManager currentBundle : mAllBundles )
		{
			bundle = currentBundle.getBundle();
			bundle.reloadBundle(sqLiteDatabase);
		}
	}
	
	/**
	 * A substring test on the lowercased title, so filterText must already be lowercase; a null
	 * title never matches.
	 */
	public boolean titleMatch(String filterText, String title)
	{
		boolean match = false;
		if (title != null)
		{
			title = title.toLowerCase();
			if( title.contains(filterText) )
			{
				match = true;
			}
		}
		return match;
	}
}
