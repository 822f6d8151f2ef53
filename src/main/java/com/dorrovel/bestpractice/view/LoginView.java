/*
 * Login form that, when the positive button is pressed, checks the typed email and password and
 * passes them, with an optional institution code, to IcsManager.executeLoginTask. Each failed
 * check shows a toast and returns before any login task starts.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.util.OnPositiveButtonClickListener;

public class LoginView extends BaseLoginView {

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupView() {
        super.setupView();
        setOnPositiveButtonClickListener(new OnPositiveButtonClickListener() {
            @Override
            public void onClick(View v) {
                // When isNetworkUnavailable() returns true the click does nothing.
                if (!isNetworkUnavailable()) {
                    updateNetworkPreference();

                    String email = mEmailText.getText().toString();
                    if (!isValidEmail(email)) {
                        showToast(R.string.invalid_email);
                        return;
                    }

                    // The overlay goes up before the password check, so the empty-password branch
                    // must hide it again; an invalid email returns before the overlay is ever
                    // shown.
                    showProgressOverlay();
                    String password = mPasswordText.getText().toString();
                    if (password.length() == 0) {
                        hideProgressOverlay();
                        showToast(R.string.ics_create_id_password_length_error);
                        return;
                    }

                    String code = mInstitutionalNumberText.getText().toString();
                    // An empty institution number is sent as null, so the login task gets either a
                    // real code or none.
                    if (code != null && code.length() == 0) {
                        code = null;
                    }

                    IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
                    icsManager.executeLoginTask(email, password, code);
                }
            }
        });
    }
}
