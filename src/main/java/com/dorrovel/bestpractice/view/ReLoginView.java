/*
 * Re-login form that asks only for a password: the positive button passes a non-empty password to
 * IcsManager.tryNewPassword, and a contact link opens a web view with a URL taken from string
 * resources. It also reports that no institution code authorization is expected.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.util.OnPositiveButtonClickListener;

public class ReLoginView extends BaseLoginView {

    public ReLoginView(Context context) {
        super(context);
    }

    public ReLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupView() {
        TextView contactLink = (TextView) findViewById(R.id.contact_link);
        contactLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView(getResources().getString(R.string.relogin_contact_bmj_link));
            }
        });

        setOnPositiveButtonClickListener(new OnPositiveButtonClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens on click while isNetworkUnavailable() returns true.
                if (!isNetworkUnavailable()) {
                    updateNetworkPreference();
                    showProgressOverlay();

                    String password = mPasswordText.getText().toString();
                    // The overlay was shown just before this check, so an empty password hides it
                    // again before the error toast appears.
                    if (password.length() == 0) {
                        hideProgressOverlay();
                        showToast(R.string.ics_create_id_password_length_error);
                        return;
                    }

                    IcsManager icsManager = BestPractice.getBestPractice()
                            .getIcsManager();
                    icsManager.tryNewPassword(password);
                }
            }
        });
    }

    @Override
    protected boolean expectingInstitutionCodeAuthorization() {
        return false;
    }
}
