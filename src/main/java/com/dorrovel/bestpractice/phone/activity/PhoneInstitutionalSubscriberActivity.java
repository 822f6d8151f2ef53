/*
 * Shows the subscription description passed in the SUBSCRIPTION_DESCRIPTION string extra on the
 * institutional-subscriber layout; the skip handler closes the screen.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.activities.AppStudioActivity;

public class PhoneInstitutionalSubscriberActivity extends AppStudioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_institutional_subscriber_view);
        // If the extra is missing this is null, and TextView.setText shows it as empty text.
        String description = getIntent().getStringExtra("SUBSCRIPTION_DESCRIPTION");
        TextView subsDescription = (TextView) findViewById(R.id.subscription_description);
        subsDescription.setText(description);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes a View to match a layout onClick handler; it only finishes the screen.
     */
    public void skip(View view) {
        finish();
    }
}
