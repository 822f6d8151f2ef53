/*
 * Passes spinner selections of user tags to the bookmark screen so that it can refresh its view
 * for the chosen tag.
 */
package com.bririlin.appstudio.activities;

import android.view.View;
import android.widget.AdapterView;

import com.bririlin.appstudio.db.UserTag;

class UserTagSelectionListener implements AdapterView.OnItemSelectedListener {
    final TabletBookmarkActivity activity;
 
    UserTagSelectionListener(final TabletBookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must hold UserTag items, or this cast fails.
        UserTag selectedUserTag = (UserTag) parent.getItemAtPosition(position);

        activity.notifyRefreshView(selectedUserTag);

    }
    
    /**
     * Clearing the selection leaves the activity's view unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Do nothing
    }
}
