/*
 * Shows a filterable list of topics, loaded in the background for the category the host activity
 * supplies and the issue type picked on the filter buttons. Listeners are registered with the
 * app's event centre at matching lifecycle points: the my-topics events in onCreateView and
 * onDestroyView, and the install and uninstall events in onResume and onPause. While resumed, a
 * five-second timer passes install completions to the adapter on the UI thread. A row click opens
 * the page view activity only after the terms and privacy policy are accepted; otherwise a dialog
 * leads to an acceptance screen, and onActivityResult replays the stored click. A footer under the
 * list shows a purchase message and a bottom bar depending on purchase state and the my-topics
 * flag.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.activity.BPTCnPPActivity;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.db.Category;
import com.dorrovel.bestpractice.db.IssueSynonyms;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.tablet.activity.TabletContentActivity;
import com.dorrovel.bestpractice.tablet.activity.TopicFilterCategoryProvider;
import com.dorrovel.bestpractice.tablet.view.TopicSynonymsListAdapter;
import com.dorrovel.bestpractice.util.BPTCnPPHelper;
import com.dorrovel.bestpractice.util.GetSecondPageIdentifierTask;
import com.dorrovel.bestpractice.util.LoadIssueSynonymsAsyncTask;
import com.dorrovel.bestpractice.view.BPTextView;
import com.dorrovel.bestpractice.view.MyTopicsOnlyCheckBox;
import com.dorrovel.bestpractice.view.TopicFilterButtonsView;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.event.Event;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TopicsFragment extends ListFragment{
	
	private static final String TAG = TopicsFragment.class.getSimpleName();
	
	/**
	 * Keys for the saved instance state, written in onSaveInstanceState and read back in
	 * onActivityCreated.
	 */
	public static final String KEY_ISSUE_TYPE = "TopicsFragment.issue.type";
	public static final String KEY_MY_TOPIC_ONLY = "TopicsFragment.my.topic.only";
	public static final String KEY_SEARCH_TERM = "TopicsFragment.search.term";
	
	/**
	 * The host activity, cast in onAttach; each refresh asks it for the selected category.
	 */
	protected TopicFilterCategoryProvider optionSelectedListener;
	private MyTopicsOnlyCheckBox myTopicsOnlyCheckBox;
	protected TopicFilterButtonsView filterButtonsView;

	protected TextView mEmptyText;
	protected ProgressBar mProgressIndicator;
	protected TopicSynonymsListAdapter mTopicListAdapter;
	/**
	 * Set from the my-topics events and from restored state; passed to the loader and read by
	 * updateFooter.
	 */
	protected boolean mMyTopicsOnly = false;
	protected LinearLayout mBottomBarSubLayout;
	
	protected ProgressDialog mProgressDialog;

	/**
	 * All bundles, read once in onCreate; checkAllTopicsPurchased scans this list.
	 */
	protected List<Bundle> mBundles;
	
	/**
	 * Request code for the acceptance screen, matched in onActivityResult.
	 */
	private static int TC_PP_ACCEPT_ACTIVITY_CODE = 10;
	/**
	 * Arguments of the last clicked topic, kept while the user goes through acceptance so
	 * onActivityResult can open the same topic afterwards.
	 */
	private Issue topicToView;
	private String topicToViewPageId;
	private String topicToViewTitle;
	private String topicToViewSearchTerm;

	/**
	 * Becomes true only when checkAllTopicsPurchased finds every bundle purchased; it hides the
	 * footer's bottom bar and purchase message.
	 */
	protected boolean allTopicsPurchased = false;
	
	/**
	 * Set by the install-complete listener and cleared by executeTimerTask once it has posted an
	 * adapter update. Several installs within one five-second tick therefore give a single update.
	 */
	private boolean isIssueCompleteNotify = false;
	
	/**
	 * While false, refreshTopics does nothing. It is cleared just before the acceptance screen
	 * opens and set again in onResume.
	 */
	private boolean refreshTopics = true;

	private Timer mTimer;
	/**
	 * Shared body for each timer's task; it acts only when an install has completed since the last
	 * tick.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		
		@Override
		public void run() {
			if (isIssueCompleteNotify) {
				executeTimerTask();
			}
		}
	};
	
	/**
	 * Registered for both my-topics events. The selection event turns the filter on and any other
	 * event type turns it off; then the list reloads and the footer visibility follows.
	 */
	protected EventListener myTopicsEventListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			String eventType = event.getType();
			mMyTopicsOnly = "MY_TOPICS_ONLY_SELECTION_EVENT".equals(eventType);
			refreshTopics();
			updateFooter();
		}
	};
	
	/**
	 * Only records the completion; the timer task turns it into an adapter update on the UI
	 * thread.
	 */
	protected EventListener issueInstallCompleteListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			isIssueCompleteNotify = true;
		}
	};
	
	protected EventListener issueUninstallEventListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			mTopicListAdapter.notifyTopicStateChange();
		}
	};
	
	/**
	 * Called on the timer thread, so the adapter update is posted to the UI thread. The flag is
	 * cleared only when an activity exists, so a detached fragment keeps the pending notice for a
	 * later tick.
	 */
	public void executeTimerTask() {
		Activity currentActivity = getActivity();
		if (currentActivity != null) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTopicListAdapter.notifyTopicStateChange();
				}
			});
			isIssueCompleteNotify = false;
		}
	}
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Loaded before any view exists, so checkAllTopicsPurchased finds the list ready.
		mBundles = BestPractice.getBestPractice().getAllBundles();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// TopicFilterCategoryProvider.
		optionSelectedListener = (TopicFilterCategoryProvider) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState){
		// Not attached here: the fragment manager attaches the returned view to the container.
		View view = inflater.inflate(getFragmentLayoutId(), container, false);
		filterButtonsView = (TopicFilterButtonsView) view.findViewById(R.id.filter_buttons);
		mProgressIndicator = (ProgressBar) view.findViewById(R.id.progress_indicator);

		myTopicsOnlyCheckBox = (MyTopicsOnlyCheckBox)view.findViewById(R.id.my_topic_check);
		mEmptyText = (BPTextView) view.findViewById(R.id.empty_list_text);
		
		EventCentre eventCentre = BestPractice.getEventCentre();
		// Both events go to one listener, which tells them apart by type; they stay registered
		// until onDestroyView removes the listener.
		eventCentre.registerEventListener("MY_TOPICS_ONLY_SELECTION_EVENT", myTopicsEventListener);
		eventCentre.registerEventListener("MY_TOPICS_ONLY_UNSELECTED_EVENT", myTopicsEventListener);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The install and uninstall listeners are registered here and removed in onPause.
		EventCentre eventCentre = BestPractice.getEventCentre();
		eventCentre.registerEventListener("ISSUE_INSTALL_COMPLETE", issueInstallCompleteListener);
		eventCentre.registerEventListener("ISSUE_UNINSTALL_COMPLETE", issueUninstallEventListener);
		// onPause cancels the timer, so each resume makes a new one. A TimerTask runs on one timer
		// only, so each timer gets its own task that runs mTimerTask.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mTimerTask.run();
				}
			}, 0, 5000);
		}
		// Re-enables refreshes that were turned off when the acceptance screen was opened.
		refreshTopics = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		EventCentre eventCentre = BestPractice.getEventCentre();
		eventCentre.unregisterEventListener("ISSUE_INSTALL_COMPLETE", issueInstallCompleteListener);
		eventCentre.unregisterEventListener("ISSUE_UNINSTALL_COMPLETE", issueUninstallEventListener);
		
		// cancel stops the timer thread and purge drops the cancelled task; setting the field to
		// null lets the next onResume create a fresh timer.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		BestPractice.getEventCentre().unregisterEventListener(myTopicsEventListener);
	}
	
	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Defaults are all issue types, no search term and my-topics off; saved state after a
		// recreation overrides them.
		String issueType = null;
		String searchTerm = null;
		boolean myTopicOnly = false;
		
		if (savedInstanceState != null){
			issueType = savedInstanceState.getString(KEY_ISSUE_TYPE);
			searchTerm = savedInstanceState.getString(KEY_SEARCH_TERM);
			myTopicOnly = savedInstanceState.getBoolean(KEY_MY_TOPIC_ONLY);
		}
		
		// A missing saved type falls back to the R.string.all text, which becomes the default
		// selected filter button.
		if ( issueType == null ){
			issueType = getString(R.string.all);
		}
		configureWidgets(issueType, searchTerm, myTopicOnly);
		configureFilterButtonsListener();
	}
	
	@Override
	public void onSaveInstanceState(android.os.Bundle outState){
		super.onSaveInstanceState(outState);
		
		// getSearchTerm returns an empty string in this class, so the saved search term is empty
		// unless a subclass overrides it.
		outState.putString(KEY_ISSUE_TYPE, getIssueType());
		outState.putString(KEY_SEARCH_TERM, getSearchTerm());
		outState.putBoolean(KEY_MY_TOPIC_ONLY, isMyTopicOnlyEnabled());
	}
	
	/**
	 * Reinitialises the bundles with the flag true, then recomputes allTopicsPurchased from
	 * mBundles, the list read in onCreate.
	 */
	public void updatePurchasedMap(){
		BestPractice.getBestPractice().initializeAllBundles(true);
		checkAllTopicsPurchased();
	}

	/**
	 * Does nothing before the first load has built the adapter.
	 */
	public void updateAdapter(){
		if ( mTopicListAdapter != null ){
			mTopicListAdapter.initializePurchasedMap();
			mTopicListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the progress bar, then loads synonyms for the current category, issue type and
	 * my-topics flag in an AsyncTask. Its onPostExecute runs on the UI thread and fills the list.
	 */
	public void refreshTopics(){
		if (refreshTopics) {
			Category category = optionSelectedListener.getSelectedCategory();
			
			clearListView();
			
			LoadIssueSynonymsAsyncTask task = new LoadIssueSynonymsAsyncTask(category, getIssueType(), isMyTopicOnlyEnabled()) {
				@Override
				protected void onPostExecute(List<IssueSynonyms> issueSynonymsList) {
					super.onPostExecute(issueSynonymsList);
					refreshListView(issueSynonymsList);
				}
			};
			task.execute();
		}
	}
	
	public void updateLoginState(){
		mTopicListAdapter.updateLoginState();
	}
	
	public void enableMyTopicOnly(){
		if ( myTopicsOnlyCheckBox != null ){
			myTopicsOnlyCheckBox.setChecked(true);
		}
	}
	
	public void configureFilterButtonsListener(){
		filterButtonsView.setButtonSelectedListener(new TopicFilterButtonsView.OnFilterButtonSelectedListener() {
			@Override
			public void notifyButtonSelected(String selectedButton) {
				refreshTopics();
			}
		});
	}
	
	/**
	 * searchTerm is not used here.
	 */
	public void configureWidgets(String issueType, String searchTerm, boolean myTopicOnly){
		mMyTopicsOnly = myTopicOnly;
		
		filterButtonsView.setDefaultSelectedButton(issueType);
	}

	/**
	 * The first result builds the adapter, the footer and the click listener; later results reuse
	 * the adapter. If the fragment has lost its activity while the task ran, nothing changes and
	 * the progress bar stays shown.
	 */
	public void refreshListView(List<IssueSynonyms> newIssues) {
		Activity currentActivity = getActivity();
		if (currentActivity != null) {
			if (mTopicListAdapter == null) {
				initializeListView(newIssues);
			} else {
				showEmptyText(newIssues.size() == 0);
				mTopicListAdapter.refreshList(newIssues);
			}
			mProgressIndicator.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
	}

	public void clearListView() {
		mProgressIndicator.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
	}

	public void initializeListView(List<IssueSynonyms> issues){
		Activity currentActivity = getActivity();
		if (currentActivity != null) {
			showEmptyText(issues.size() == 0);
			mTopicListAdapter = new TopicSynonymsListAdapter(currentActivity, getTopicRowLayoutId(), issues);
			mTopicListAdapter.initializePurchasedMap();
			// The footer is added before setAdapter because on older Android versions a ListView
			// accepts footers only before an adapter is set.
			addFooter();
			getListView().setAdapter(mTopicListAdapter);
			getListView().setFastScrollEnabled(true);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					handleTopicClick(position);
				}
			});
		}
	}

	public void showEmptyText(boolean show){
		int visibility = show ? View.VISIBLE : View.GONE;
		
		mEmptyText.setVisibility(visibility);
	}

	/**
	 * Maps a ListView position, which counts header and footer rows, to an adapter index. Example
	 * with no headers, one footer and 10 items: positions 0 to 9 map to themselves, and position
	 * 10 gives 11 == 10 + 0 + 1, so it is the footer and is ignored.
	 */
	public void handleTopicClick(int position) {
		int headerCount = getListView().getHeaderViewsCount();
		int footerCount = getListView().getFooterViewsCount();
		int itemCount = mTopicListAdapter.getCount();

		// The last row is the footer; clicks on it are ignored
		boolean clickFooterCheck = position + 1 == itemCount + headerCount + footerCount;
		if (!clickFooterCheck) {
			int itemPosition = 0;
			if (position < headerCount) {
				itemPosition = position;
			} else if (position >= headerCount && position <=  itemCount) {
				itemPosition = position - headerCount;
			} else if (position > itemCount){
				itemPosition = position - headerCount - footerCount;
			} else {
				return;
			}
			
			IssueSynonyms item = mTopicListAdapter.getItem(itemPosition);
			// Passes no page id and no search term, so handleTopic looks up the issue's second
			// page.
			handleTopicClick(item.issue, null, item.synonymsTitle, null);
		}
	}
	
	/**
	 * With a page id, the page view activity starts at once. Without one, a progress dialog stays
	 * up while GetSecondPageIdentifierTask looks up the issue's second page, and the activity
	 * opens at that page if one is found. Results go to the host activity under
	 * TOPIC_ACTIVITY_REQUEST_CODE.
	 */
	public void handleTopic(final Issue issue, String pageId, String topicTitle, final String searchTerm){
		final Intent topicIntent = new Intent(getActivity(), BestPractice.getBestPractice().getPageViewActivityClass());
		topicIntent.putExtra("page_view_activity_extra_issue", issue.getIdentifier());
		if (searchTerm != null) {
			topicIntent.putExtra("extra_key_search_term", searchTerm);
		}

		if (pageId != null) {
			topicIntent.putExtra("com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID", pageId);
			getActivity().startActivityForResult(topicIntent, TabletContentActivity.TOPIC_ACTIVITY_REQUEST_CODE);
			trackSearchResultClickEvent(searchTerm, issue, pageId);
		} else {
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading " + topicTitle, false);
			GetSecondPageIdentifierTask task = new GetSecondPageIdentifierTask(){
				@Override
				protected void onPostExecute(String secondPageIdentifier) {
					super.onPostExecute(secondPageIdentifier);
					if (secondPageIdentifier != null) {
						topicIntent.putExtra("com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID", secondPageIdentifier);
					}

					// A fragment detached during the lookup lost its activity, and the dialog's
					// window went with that activity.
					if (getActivity() != null) {
						getActivity().startActivityForResult(topicIntent, TabletContentActivity.TOPIC_ACTIVITY_REQUEST_CODE);
						mProgressDialog.dismiss();
					}
					// Tracking runs even after the fragment is detached, and it records something
					// only when a search term was given.
					trackSearchResultClickEvent(searchTerm, issue, secondPageIdentifier);
				}
			};
			task.execute(issue);
		}
	}
	
	/**
	 * Stores the arguments first so that, if acceptance is still needed, onActivityResult can open
	 * the same topic later. Choosing cancel only closes the dialog, and the topic is not opened.
	 */
	public void handleTopicClick(Issue item, String pageId, String topicTitle, String searchTerm){
		topicToView = item;
		topicToViewPageId = pageId;
		topicToViewTitle = topicTitle;
		topicToViewSearchTerm = searchTerm;
		
		if (!BPTCnPPHelper.isTCnPPAccepted()){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.tc_pp_acceptance)).setPositiveButton(R.string.read_now, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							refreshTopics = false;
							Intent intent = new Intent(getActivity(),BPTCnPPActivity.class);
							intent.putExtra("ACTIVITY_TYPE", 
									BPTCnPPActivity.BPTCnPPActivityType.ShowTermsAndConditionsWithAccept);
							// Started from the fragment, so the result comes back to this
							// fragment's onActivityResult.
							startActivityForResult(intent, TC_PP_ACCEPT_ACTIVITY_CODE);
						}
					}).setNegativeButton(R.string.cancel, null);
			AlertDialog tcPPAlert = builder.create();
			tcPPAlert.show();
		}
		else{
			handleTopic(item, pageId, topicTitle, searchTerm);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Acceptance is checked again, not just the result code, before the stored topic opens;
		// any other result goes to the default handling.
		if ( requestCode == TC_PP_ACCEPT_ACTIVITY_CODE && resultCode == Activity.RESULT_OK && BPTCnPPHelper.isTCnPPAccepted() ){
			handleTopic(topicToView, topicToViewPageId, topicToViewTitle, topicToViewSearchTerm);
		}
		else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Only searches are tracked; plain list clicks pass a null search term.
	 */
	public void trackSearchResultClickEvent(String searchTerm, Issue issue, String pageIdentifier) {
		if (searchTerm != null) {
			BestPractice.getBestPractice().getBestPracticeGATracker().trackClickSearchResultEvent(searchTerm, issue, pageIdentifier);
		}
	}
	
	/**
	 * setPurchaseMessageFooter and updateFooter both read allTopicsPurchased as it is now. Later,
	 * only updateFooter is re-run (from the my-topics listener), so the purchase message keeps its
	 * first state.
	 */
	public void addFooter() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.tablet_content_bottom_bar, null, false);
		mBottomBarSubLayout = (LinearLayout) footerView.findViewById(R.id.bottom_bar_sub_layout);
		setPurchaseMessageFooter(footerView);
		
		updateFooter();
		
		getListView().addFooterView(footerView);
	}

	/**
	 * Shows or hides the footer for the list.
	 */
	public void updateFooter() {
		// The result is VISIBLE only when my-topics is on and not every bundle is purchased.
		int visibility = View.GONE;
		if (allTopicsPurchased) {
			visibility = View.GONE;
		} else if (isMyTopicOnlyEnabled()) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		
		// Null until addFooter has run, for example when a my-topics event arrives before the
		// first load.
		if (mBottomBarSubLayout != null){
			mBottomBarSubLayout.setVisibility(visibility);
		}
	}
	
	/**
	 * The purchase message appears only when isROWApp is true, and then only while some bundle is
	 * unpurchased.
	 */
	public void setPurchaseMessageFooter(View footerView){
		LinearLayout bottomBarPurchaseMessageLayout = (LinearLayout)footerView.findViewById(R.id.bottom_bar_purchase_layout);
		if ( BestPractice.getBestPractice().isROWApp() ){
			if (!allTopicsPurchased) {
				bottomBarPurchaseMessageLayout.setVisibility(View.VISIBLE);
			} else {
				bottomBarPurchaseMessageLayout.setVisibility(View.GONE);
			}
		}
		else{
			bottomBarPurchaseMessageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null or empty bundle list leaves allTopicsPurchased unchanged. Example with three bundles
	 * where the second is unpurchased: the flag is set true, turns false at the second bundle, and
	 * the loop stops.
	 */
	public void checkAllTopicsPurchased(){
		if ( mBundles == null || mBundles.size() == 0 ){
			return;
		}
		allTopicsPurchased = true;
		for ( Bundle b : mBundles ){
			if (!b.isPurchased()){
				allTopicsPurchased = false;
				break;
			}
		}
	}
	
	/**
	 * Reads the live selection from the filter buttons, so onCreateView must have run first.
	 */
	public String getIssueType(){
		return filterButtonsView.getSelectedButton();
	}
	
	/**
	 * Always empty in this class, which has no search field.
	 */
	public String getSearchTerm(){
		return "";
	}
	
	public boolean isMyTopicOnlyEnabled(){
		return mMyTopicsOnly;
	}
	
	/**
	 * Page layout; it must contain filter_buttons, progress_indicator, my_topic_check,
	 * empty_list_text and the list that ListFragment looks for.
	 */
	protected abstract int getFragmentLayoutId();
	/**
	 * Row layout the adapter inflates for each topic.
	 */
	protected abstract int getTopicRowLayoutId();
}
