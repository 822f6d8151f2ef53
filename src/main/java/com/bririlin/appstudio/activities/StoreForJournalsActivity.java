/*
 * Shows a store page listing every journal, each row built from the journal_item layout. A new
 * adapter holding Journal.allJournals() is set on each list setup, and the page reports itself
 * under the store index and title.
 */
package com.bririlin.appstudio.activities;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Journal;
import com.bririlin.appstudio.util.ActivityConstants;
import com.bririlin.appstudio.view.JournalListAdapter;

public class StoreForJournalsActivity extends BaseFeaturedManagerActivity {

    public void setNumFeaturedCols() {
    }

    @Override
    protected void doSetupListView() {
        // A new adapter is made on every setup, so the list always reflects the journals at that
        // moment.
        JournalListAdapter adapter = new JournalListAdapter(this, R.layout.journal_item, Journal.allJournals());
        mListView.setAdapter(adapter);
    }
    
    @Override
    protected void setEmptyTextMessage() {
        mEmptyTextView.setText(R.string.store_empty);
    }

    protected int getContentView() {
        return R.layout.store_for_journals_page;
    }
    
    protected int getPageIndexCode() {
        return ActivityConstants.STORE_INDEX;
    }
    

    protected String getPageTitle() {
        return getString(R.string.store);
    }
}
