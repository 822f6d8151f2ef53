package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.dorrovel.bestpractice.util.IssueDownloadKeys;
import com.dorrovel.bestpractice.util.IssueTaskManager;
import com.dorrovel.bestpractice.util.LoadContentResultAsyncTask;
import com.dorrovel.bestpractice.util.LoadTopicsAsyncTask;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * This view allows use of the inbuilt search.
 * This view uses {@code SearchToggleBarView} to execute both content and topic search.
 */
public class SearchInTopicView extends LinearLayout {

    private TextView mEmptyText;
    private ProgressBar mProgressBar;
    private LoadTopicsAsyncTask mLoadTopicsTask;
    private LoadContentResultAsyncTask mLoadContentResultTask;
    private Cursor mContentCursor;
    private ListView mSearchList;
    private TextView mHeaderText;
    private EditText mSearchTextBox;
    private TextView mWaitForIndexText;
    private OnResultListSelectedListener mSelectedListener;
    private Handler mHandler;
    private SearchToggleBarView mToggleBarView;
    protected HashMap<String, Boolean> mPurchasedMap = new HashMap<String, Boolean>();

    protected EventListener mIndexListener = new EventListener() {

        @Override
        public void handleEvent(Event event) {
            // The one second delay runs the check on the UI thread after the index event; if the
            // user has switched to topics by then, nothing happens.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isContentSearchMode()) {
                        // Content results are shown only once no indexing jobs remain, otherwise
                        // the pending count message stays up.
                        if(handlePendingJobs() == 0) {
                            showResultOnContent();
                        }
                    }
                }
            }, 1000);
        }
    };
    
    public interface OnResultListSelectedListener {
        void onResultItemSelected(Issue item, String pageId);
    }

    public SearchInTopicView(Context context) {
        super(context);
    }

    public SearchInTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchInTopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSearchTextBox = (EditText) findViewById(R.id.search_topics);
        mToggleBarView = (SearchToggleBarView) findViewById(R.id.search_toggle);
        mSearchList = (ListView) findViewById(R.id.search_list);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mWaitForIndexText = (TextView) findViewById(R.id.wait_for_index_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_indicator);
        mHandler = new Handler();
        
        // The toggle bar is configured before the search box because restoring a stored query runs
        // a search that reads the selected tab.
        configureToggleBar();
        configureSearchBox();
        configureResultListView();
        // The header view is added here, before any adapter is set on the list.
        setHeaderView();
        
        //register for index complete event
        BestPractice.getEventCentre().registerEventListener(mIndexListener, IssueDownloadKeys.INDEX_TASK_COMPLETE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered again whenever the view is attached (a search dialog shows again), and
        // unregistered when it is detached; a wait message still shown is checked again.
        BestPractice.getEventCentre().registerEventListener(mIndexListener, IssueDownloadKeys.INDEX_TASK_COMPLETE);
        if (mWaitForIndexText.getVisibility() == View.VISIBLE) {
            mIndexListener.handleEvent(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        BestPractice.getEventCentre().unregisterEventListener(mIndexListener);
        super.onDetachedFromWindow();
    }
    
    /**
     * A method to set a toggle bar listener that re-runs the search when a button is selected,
     * and to select the topics button by default.
     */
    public void configureToggleBar() {
        
        mToggleBarView.setOnButtonSelectedListener(new SearchToggleBarView.OnToggleButtonSelectedListener() {
            @Override
            public void notifySelectedButton(String toggleButton) {
                executeSearch(true);
            }
        });
        
        mToggleBarView.setDefaultSelectedButton(getResources().getString(R.string.topics));        
    }

    /**
     * A method to configure search box. This method sets listener 
     * to the search box to capture the search query and it will
     * execute search request to content tab or topic tab based on 
     * selected tab.
     */
    public void configureSearchBox() {
        mSearchTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    executeSearch(true);
                    handled = true;
                }
                return handled;
            }
            
        });
        // restore the stored search query.
        String query = BestPractice.getBestPractice().getSearchQuery();
        
        // A restored query is searched without storing it again, since it is already the stored
        // value.
        if(query != null && query.length() > 0) {
            mSearchTextBox.setText(query);
            executeSearch(false);
        }
    }

    /**
     * A method to configure list view. 
     * This method sets listener to search result list view to capture user 
     * selection of any row and notifies the selection listener, with pageId if page was the selected item.
     */
    public void configureResultListView() {
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Issue selectedTopic = null;
                String pageId = null;
                
                Object selectObject = parent.getItemAtPosition(position);
                
                if(selectObject instanceof Issue) {
                    // name search only returns issue
                    selectedTopic = (Issue) selectObject;
                } else {
                    // fulltext search returns pages
                    Page selectedPage = (Page) mSearchList.getAdapter().getItem(position);                    
                    
                    if(selectedPage != null) {                
                        selectedTopic = selectedPage.getIssue();
                        
                        try {
                            // The page's issue may be loaded lazily; if the refresh fails, the
                            // issue is still passed on with whatever fields it already has.
                            selectedTopic.refreshIfLazy(BestPractice
                                    .getInstance().getReadableDatabase());
                        } catch (DatabaseException e) {
                            Log.w("SearchInTopicView",
                                    " fail to refresh issue " + e);
                        }
                        
                        pageId = selectedPage.getIdentifier();
                    }

                }

                if (selectedTopic != null) {
                    startTopicViewActivity(selectedTopic, pageId);
                }
            }
        });
    }    
    
    /**
     * check whether topic available in app.
     * returns true if topic is available.  
     */
    public boolean isTopicAvailable(Issue issue) {
        boolean isTopicAvailable = false;

        // If topic is NOT downloaded or the topic is not included in the 
        // current purchases then the topic is not available
        if (issue.getDownloadedDate() != null &&
            mPurchasedMap.containsKey(issue.getIdentifier()) && 
            mPurchasedMap.get(issue.getIdentifier()) &&
           !BestPractice.getBestPractice().getBPDownloadManager().isIssueQueuedForRemoval(issue)) {
            isTopicAvailable = true;
        }
        return isTopicAvailable;
    }

    /**
     * This method returns boolean value if topic is available for download in app.
     *  
     */
    public boolean isTopicAvailableForDownload(Issue issue) {
        
        return BestPractice.getBestPractice().isIssueAvailableForDownload(issue);
        
    }

    /**
     * This method stores callback to object of type
     * {@link OnResultListSelectedListener} and use it to notify parent view of
     * the selection made by user from search result.
     * 
     */
    public void setOnResultListSelectedListener(
            OnResultListSelectedListener listener) {
        mSelectedListener = listener;
    }

    /**
     * This method notifies the selection listener of the specified topic and optionally pageId.
     * 
     * @param selectedTopic
     */
    public void startTopicViewActivity(Issue selectedTopic, final String pageId) {

        if (selectedTopic != null) {
            // A listener must be set before any selection, because it is called without a null
            // check.
            mSelectedListener.onResultItemSelected(selectedTopic, pageId);
        }
    }

    /**
     * This method shows empty message or list.
     * 
     * @param showEmpty
     *            - Set to true to show empty message
     */
    public void showEmptyMessage(boolean showEmpty) {
        if (showEmpty) {
            // The empty message hides the index wait text as well, so only one of the three states
            // is visible.
            mEmptyText.startAnimation(getFadeInAnimation());
            mEmptyText.setVisibility(View.VISIBLE);
            mWaitForIndexText.setVisibility(View.GONE);
            mSearchList.setVisibility(View.GONE);
        } else {
            mSearchList.startAnimation(getFadeInAnimation());
            mEmptyText.startAnimation(getFadeOutAnimation());
            mEmptyText.setVisibility(View.GONE);
            mWaitForIndexText.setVisibility(View.GONE);
            mSearchList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A fade in animation which is used when empty message is to be shown on search list or search list has to be shown.
     * 
     * @return @link{Animation} - Returns fade in animation
     */
    public Animation getFadeInAnimation() {
        return (AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    }

    /**
     * A fade out animation which is used when empty message is to be hidden from search list or search list has to be hidden
     * 
     * @return @link {Animation} - Returns fade out animation
     */
    public Animation getFadeOutAnimation() {
        return (AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
    }

    /**
     * A method to show progress indicator on search list view.
     * 
     * @param showIndicator
     *            - True if indicator is required, False otherwise.
     */
    public void showProgressIndicator(boolean showIndicator) {
        if (showIndicator) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The list fades in yet is set to GONE straight after, so it stays hidden until
            // results call showEmptyMessage(false).
            mSearchList.startAnimation(getFadeInAnimation());
            mSearchList.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * This method returns value if user has selected content search tab.
     * 
     * @return {@Code Boolean} - Returns true if content radio selected.
     */
    private boolean isContentSearchMode() {
        return mToggleBarView.getSelectedButton().equals(getResources().getString(R.string.content));
    }

    /**
     * This method returns value if user has selected topic search tab.
     * 
     * @return {@Code Boolean} - Returns true if topics radio selected.
     */
    private boolean isTopicsSearchMode() {
        return mToggleBarView.getSelectedButton().equals(getResources().getString(R.string.topics));
    }


    /**
     * This method executes search request for the current query.
     * It runs a topic or content search depending on the selected tab
     * and hides the keyboard. Nothing is searched if the query is empty.
     * 
     * @param storeQuery
     *            - Set to true to store the query, false otherwise.
     */
    public void executeSearch(boolean storeQuery) {

        String query = getQuery();
        // An empty query is still stored when requested, which clears the saved query, but no
        // search is run for it.
        if (storeQuery) {
            BestPractice.getBestPractice().storeSearchQuery(query);
        }

        if (query.length() != 0) {
            // Posting the reset makes it run after any animations started in this pass, so old
            // results disappear before the new task starts.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSearchList.clearAnimation();
                    mEmptyText.clearAnimation();
                    mSearchList.setVisibility(View.GONE);
                    mEmptyText.setVisibility(View.GONE);
                }
            });

            if (isTopicsSearchMode()) {
                showResultOnTopics();
            } else if (isContentSearchMode()) {
                showResultOnContent();
            }

            hideKeyBoard();
        }
    }


    /**
     * This method is used to show result on topic.
     * It loads all the matching topics and shows them in the result list.
     */
    public void showResultOnTopics() {

        showProgressIndicator(true);
        
        // The earlier task is cancelled so an older query's results cannot replace newer ones.
        if (mLoadTopicsTask != null){
            mLoadTopicsTask.cancel(true);
        }
        mLoadTopicsTask = new LoadTopicsAsyncTask(getQuery()) {
          
            @Override
            protected void onPostExecute(final List<Issue> results) {
                super.onPostExecute(results);
                // The adapter is built with the query read when results arrive, which may differ
                // from the query that was searched.
                SearchTopicsAdapter searchAdapter = new SearchTopicsAdapter(getContext(), R.layout.search_by_topics_row, results);
                
                setHeaderText(results.size());
                
                mSearchList.setAdapter(searchAdapter);
                // Empty results show the empty message instead of the list.
                showEmptyMessage(results.size() > 0 ? false : true);
                showProgressIndicator(false);

                BestPractice.getBestPractice().getBestPracticeGATracker().trackSearchEvent(getQuery(), searchAdapter.getCount());
            }
        };
        mLoadTopicsTask.execute();
    }

    /**
     * This method is used to show result on content.
     * It loads the matching content and shows it in the result list,
     * unless topics are still waiting to be indexed.
     */
    public void showResultOnContent() {
        // While topics are still waiting to be indexed, the wait message is shown and no content
        // search starts.
        if(handlePendingJobs() > 0) return;
        
        showProgressIndicator(true);

        if (mLoadContentResultTask != null){
            mLoadContentResultTask.cancel(true);
        }

        mLoadContentResultTask = new LoadContentResultAsyncTask(getQuery()) {
          
            @Override
            protected void onPostExecute(final BPSearchDatabaseHelper.BPSearchQueryResults results) {
                super.onPostExecute(results);
                // The result count decides the empty message, not the cursor; the cursor goes to
                // the adapter, which uses it from then on.
                showEmptyMessage(results.count > 0 ? false : true);
                SearchContentCursorAdapter searchContentAdapter = new SearchContentCursorAdapter(getContext(), results.cursor, getQuery());
                setHeaderText(results.count);
                mSearchList.setAdapter(searchContentAdapter);
                // The previous content search's cursor is closed once its adapter is replaced.
                if (mContentCursor != null) {
                    mContentCursor.close();
                }
                mContentCursor = results.cursor;
                showProgressIndicator(false);
                BestPractice.getBestPractice().getBestPracticeGATracker().trackSearchEvent(getQuery(), results.count);
            }
        };
        
        mLoadContentResultTask.execute();

    }
    
    /**
     * Set a message for user explaining what is happening.
     */
    public void showPendingJobsMessage(long pendingJobs) {
        mEmptyText.setVisibility(View.GONE);
        mSearchList.setVisibility(View.GONE);
        // The count is narrowed to int for the plural lookup, so values above the int range would
        // wrap.
        String str = getContext().getResources().getQuantityString(R.plurals.x_topics_to_index, (int)pendingJobs,(int)pendingJobs);
        mWaitForIndexText.setText(str);
        mWaitForIndexText.setVisibility(View.VISIBLE);
    }
    
    public long handlePendingJobs() {
        long pendingJobs = IssueTaskManager.pendingJobCount();
        
        if(pendingJobs > 0) {
            // Jobs are queued for full text indexing.
            showProgressIndicator(false);
            
            // Any running content search is cancelled so its results cannot cover the wait
            // message.
            if (mLoadContentResultTask != null){
                mLoadContentResultTask.cancel(true);
            }
            
            showPendingJobsMessage(pendingJobs);
        } 
        
        return pendingJobs;
    }

    /**
     * This method shows the result count in the list header, or hides the header when there are no results.
     * 
     */
    public void setHeaderText(int results) {
        if (mHeaderText != null) {
            if (results > 0) {

                StringBuilder textContent = new StringBuilder();
                textContent.append("<html><body>");
                textContent.append("<big>" + getResources().getQuantityString(R.plurals.x_results_found, results, results) + "</big>");
                // In content mode, 100 or more results add a line saying the most relevant 100 are
                // shown; topic search never adds it.
                if (results >= BPSearchDatabaseHelper.SEARCH_RESULTS_LIMIT && isContentSearchMode()) {
                    textContent.append(" <br> ");
                    textContent.append("<medium>" + getResources().getString(R.string.most_relevant_results, BPSearchDatabaseHelper.SEARCH_RESULTS_LIMIT) + "</medium>");
                }
                textContent.append("</body></html>");
                mHeaderText.setText(Html.fromHtml(textContent.toString()));
                mHeaderText.setVisibility(View.VISIBLE);
            } else {
                mHeaderText.setVisibility(View.GONE);
            }
        }
    }

    public void setHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View searchContentHeaderView = inflater.inflate(R.layout.search_content_header, null, false);
        mHeaderText = (TextView) searchContentHeaderView.findViewById(R.id.footer_text);
        mHeaderText.setVisibility(View.GONE);
        // The header is added as not selectable, so tapping it never reaches the item click
        // listener.
        mSearchList.addHeaderView(searchContentHeaderView, null, false);
    }
    
    /**
     * This method provides search query provided by user in search box
     * 
     * @return {@link String} - Returns search query string
     */
    public String getQuery() {
        return mSearchTextBox.getText().toString();
    }

    /**
     * This method hides key board if visible.
     */
    public void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mSearchTextBox.getWindowToken(), 0);
    }

    /**
     * This method returns the current device orientation from the resource configuration.  
     */
    public String getDeviceOrientation() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "PORTRAIT";
        } 
        else {
            return "LANDSCAPE";
        }
    }
    
    public void initializePurchasedMap() {
             
        // This replaces the map reference, so availability checks use whatever the application
        // currently returns.
        mPurchasedMap = BestPractice.getBestPractice().getCurrentPurchasedMap();
    }
}
