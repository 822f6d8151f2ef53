/*
 * Shows the downloaded publications as a grid and opens an issue on request. onCreate resolves the
 * config, lets the base class set the layout and drawer, then builds the list from
 * PublicationHelper items wrapped into rows. An ISSUE_VIEW_REQUEST listener is registered in
 * onResume and removed in onPause, alongside the base class's listeners, and it passes the event's
 * ISSUE_ID to viewIssue.
 */
package com.bririlin.appstudio.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.PageProperties;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventCentre;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.ActivityConstants;
import com.bririlin.appstudio.util.PublicationHelper;
import com.bririlin.appstudio.view.DownloadedManagerAdapter;
import com.bririlin.appstudio.view.FeaturedItem;
import com.bririlin.appstudio.view.MultiItemRowListAdapter;

import java.util.List;

/**
 * Displays the downloaded magazine.
 * 
 *
 */
public class DownloadedActivity extends BaseLeftMenuManagerFragmentActivity {

    /** Reference to the ApplicationConfig. **/
    protected ApplicationConfig mConfig;
    /** Reference to adapter that is specifically for downloaded issues. */
    protected DownloadedManagerAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        // findAppConfig only needs the intent, so the config can be resolved before the base setup
        // and is ready when setupListView uses it.
        mConfig = findAppConfig();
        super.onCreate(iSavedInstanceState);
        // This must come after super.onCreate, which sets the downloaded_page layout that
        // setupListView searches.
        setupListView();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        EventCentre tiEventCentre = AppStudioCore.getEventCentre();
        // This pairs with the registration in onResume, so issue requests are handled only while
        // the activity is in the foreground.
        tiEventCentre.unregisterEventListener("ISSUE_VIEW_REQUEST", mViewRequestListener);
    }

    /**
     * Listens for events requesting that an issue should be viewed.
     */
    private EventListener mViewRequestListener = new EventListener() {
        
        @Override
        public void handleEvent(Event iEvent) {
            // Events without an ISSUE_ID string are ignored.
            String issueIdentifier = iEvent.getStringProperty("ISSUE_ID");
            if (issueIdentifier != null) {
                viewIssue(issueIdentifier);
            }            
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        EventCentre tiEventCentre = AppStudioCore.getEventCentre();
        tiEventCentre.registerEventListener(mViewRequestListener, "ISSUE_VIEW_REQUEST");
    }
    
    /**
     * Sets up the list view for displaying the downloaded issues.
     */
    protected void setupListView() {
        List<FeaturedItem> featuredItemsList = PublicationHelper.getPublicationItems(mConfig, true);
        ListView downloadedListView = (ListView) findViewById(R.id.downloaded_list);
        TextView emptyMsgTextView = (TextView) findViewById(R.id.empty_message);
        // The empty message is shown whenever the adapter reports zero items.
        downloadedListView.setEmptyView(emptyMsgTextView);
        // The first call builds the adapters; later calls only swap the item list into the
        // existing adapter, so the ListView keeps its row wrapper.
        if (mAdapter == null) {
            // The adapter that displays the downloaded issues
            mAdapter = new DownloadedManagerAdapter(this, featuredItemsList, false, true);
            // Set up the wrapper that allows rows of items to be presented.
            final MultiItemRowListAdapter wrapperAdapter = new MultiItemRowListAdapter(this, mAdapter, getNumColumns(),
                    getMargin());
            // The ListView gets the wrapper, which groups mAdapter's items into rows of
            // getNumColumns() items spaced by getMargin().
            downloadedListView.setAdapter(wrapperAdapter);
        } else {
            mAdapter.changeFeaturedItemList(featuredItemsList, false);
        }
    }
    
    public int getNumColumns() {
        return getResources().getInteger(R.integer.issue_num_of_column);
    }
    
    public int getMargin() {
        // Determine the margins based on the type of device
        int margin = AppStudioCore.getInstance().isSmartPhone() ? 15 : 25;
        return AppStudioCore.getInstance().convertDipToPixels(margin);            
    }
    
    public void viewIssue(final String identifier) {
        // View issue event.
        AppStudioCore.getInstance().startPageViewActivity(this, identifier,
        // Acceleration callback that tracks the issue view.
                new PageProperties.AccelerationCallback() {

                    @Override
                    public void notifyAcceleration(boolean accelerate) {
                        // The view is tracked each time the callback fires, whatever the value of
                        // accelerate.
                        AppStudioCore.getInstance().getGATracker().trackViewIssueEvent(identifier);
                    }
                });
    }
    
    @Override
    protected int getContentView() {
        return R.layout.downloaded_page;
    }

    @Override
    protected int getPageIndexCode() {
        return ActivityConstants.DOWNLOADED_INDEX;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.downloaded);
    }
}
