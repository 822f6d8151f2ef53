/*
 * Profile screen for the logged-in user. initializeView fills the email, password, institution
 * number and an institutional subscription expiry line from IcsManager's profile and market
 * history. onFinishInflate binds the display fields and setupView wires the positive and logout
 * buttons; initializeView needs the fields bound and a profile present. The positive button
 * redeems a changed institution code behind a progress overlay, or otherwise reports success
 * through notifyCallback(true) straight away.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.ics.IcsProfile;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.util.OnPositiveButtonClickListener;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.event.Event;

public class ProfileView extends BaseLoginView {

    /**
     * These hide the like-named inherited fields inside this class, while mInstitutionalNumberText
     * still refers to the base class's field.
     */
    private TextView mEmailText;
    private TextView mPasswordText;
    private TextView mInstitutionalSubsExpire;
    private Button mLogoutButton;

    public ProfileView(Context context) {
        super(context);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        mEmailText = (TextView) findViewById(R.id.email_text);
        mPasswordText = (TextView) findViewById(R.id.password_text);
        mInstitutionalSubsExpire = (TextView) findViewById(R.id.expire_text);
        mLogoutButton = (Button) findViewById(R.id.logout_button);

        // The lookups come first, so these fields are already assigned while the base class's
        // onFinishInflate runs.
        super.onFinishInflate();
    }

    @Override
    protected void handleIcsLoginEvent(Event event) {
        // While an institution code authorization is still expected, the login event is ignored
        // here and no callback fires.
        if (!expectingInstitutionCodeAuthorization()) {
            notifyCallback(true);
        }
    }

    @Override
    public void setupView() {
        setOnPositiveButtonClickListener(new OnPositiveButtonClickListener() {
            @Override
            public void onClick(View v) {
                updateNetworkPreference();

                String code = mInstitutionalNumberText.getText().toString();
                if (code != null && code.length() == 0) {
                    code = null;
                }

                IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
                IcsProfile profile = icsManager.getProfile();
                // Only a non-empty code that differs from the stored one triggers a redeem: with
                // "123" stored, typing "456" redeems, while typing "123" or leaving the field
                // empty reports success without a request.
                if ((code != null) && !code.equals(profile.mInstitutionNumber)) {
                    // has a new code
                    showProgressOverlay();
                    // The stored profile credentials are used, not anything typed on this screen.
                    icsManager.executeRedeemAccessCode(profile.mEmail, profile.mPassword,
                            code, false);
                } else {
                    notifyCallback(true);
                }
            }
        });

        mLogoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showLogoutDialog(getContext());
            }
        });
    }

    public void initializeView() {
        IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
        IcsProfile profile = icsManager.getProfile();
        MarketHistory marketHistory = icsManager.getInstitutionalMarketHistory();

        mEmailText.setText(profile.mEmail);
        mPasswordText.setText(profile.mPassword);
        mInstitutionalNumberText.setText(profile.mInstitutionNumber);

        if ((marketHistory != null) && (marketHistory.subscriptionEndDate != null)) {
            mInstitutionalSubsExpire.setVisibility(VISIBLE);
            String dateStr = IcsHelper.formatExpireDate(marketHistory.subscriptionEndDate);
            String orgName = marketHistory.developerPayload;
            // developerPayload serves as the organisation name and has its ICS prefix stripped
            // before display.
            if (IcsHelper.isIcsOrgName(orgName)) {
                orgName = IcsHelper.unPrefixIcsOrgName(orgName);
            }
            // With a null or empty organisation name the line is made visible but keeps whatever
            // text it already had.
            if ((orgName != null) && !"".equals(orgName)) {
                String remoteTxtToShow = getResources().getString(
                        R.string.institutional_subscription_expire, orgName, dateStr);
                mInstitutionalSubsExpire.setText(remoteTxtToShow);
            }
        } else {
            mInstitutionalSubsExpire.setVisibility(GONE);
        }
    }
}
