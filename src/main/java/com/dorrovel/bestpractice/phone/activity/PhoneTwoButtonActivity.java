package com.dorrovel.bestpractice.phone.activity;

import android.os.Bundle;
import android.widget.Button;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.activities.AppStudioActivity;

/**
 * Base Activity class used for Activities using a two button layout.
 * Subclasses supply the layout resource ID through getLayoutResourceId().
 */
public abstract class PhoneTwoButtonActivity extends AppStudioActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        
        setButtonsWidth();
    }
    
    protected abstract int getLayoutResourceId();
    
    /**
     * Set the width of the buttons to be the same value
     */
    public void setButtonsWidth() {
        Button negativeButton = (Button) findViewById(R.id.negative_button);
        Button positiveButton = (Button) findViewById(R.id.positive_button);

        // Both buttons get the same width from the app helper so they line up evenly.
        int width = BestPractice.getBestPractice().getButtonWidth(this);
        negativeButton.setWidth(width);
        positiveButton.setWidth(width);
    }
    
}
