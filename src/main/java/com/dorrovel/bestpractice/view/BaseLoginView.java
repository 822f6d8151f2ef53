/*
 * Shared base for the login-style forms. After inflation it binds the common fields, builds the
 * forgot-password, learn-more and terms/privacy links, and turns events from the app's event
 * centre into one finished callback. Subclasses hook in by overriding setupView, getStartText,
 * expectingInstitutionCodeAuthorization and getInvalidInstitutionCodeMessageId. A tap on a button
 * or link leads either to a request made elsewhere or to a background task. The result comes back
 * through handleEvent or onPostExecute, which hide progress, show a toast or dialog, or call
 * notifyCallback.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.activity.BPTCnPPActivity;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.AuthenticateResults;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.util.AppTutorialHelper;
import com.dorrovel.bestpractice.util.OnNegativeButtonClickListener;
import com.dorrovel.bestpractice.util.OnPositiveButtonClickListener;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Only the progress overlay is null-checked, so the layout must supply every other id looked up in
 * onFinishInflate.
 */
public abstract class BaseLoginView extends RelativeLayout {

    protected TextView mForgotPasswordText;
    protected TextView mLearnMoreText;
    protected TextView mTermsPrivacyText;

    protected EditText mEmailText;
    protected EditText mPasswordText;
    protected EditText mInstitutionalNumberText;
    protected Button mCancelButton;
    protected Button mLoginButton;

    protected ProgressBar mProgress;
    protected ViewGroup mProgressOverlay;
    protected CheckBox mWifiOnly;

    /**
     * Null until setOnLoginViewFinishedCallback is called; while it is null, notifyCallback only
     * hides the keyboard.
     */
    protected OnLoginViewFinishedCallback mCallback;

    /**
     * One listener instance serves all three event types and dispatches on the type string, and
     * onDetachedFromWindow passes this same instance to unregisterEventListener.
     */
    private EventListener eventListener = new EventListener () {

        @Override
        public void handleEvent(Event event) {
            if (event.isType("ICS_LOGIN_STATE_CHANGED")) {
                handleIcsLoginEvent(event);

            } else if (event.isType("ICS_INSTITUTION_CODE_AUTH_SUCCESS")) {
                // Reports a logged-in finish without hiding the progress overlay.
                notifyCallback(true);

            } else if (event.isType("ICS_INSTITUTION_CODE_AUTH_FAIL")) {
                // The overlay is dropped so the user can edit the code again, and the message
                // comes from the subclass override.
                hideProgressOverlay();
                showToast(getInvalidInstitutionCodeMessageId());

            }
        }
    };

    public BaseLoginView(Context context) {
        super(context);
    }

    public BaseLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mForgotPasswordText = (TextView)findViewById(R.id.forgot_password);
        mLearnMoreText = (TextView)findViewById(R.id.learn_more);
        mTermsPrivacyText = (TextView)findViewById(R.id.terms_privacy);

        mEmailText = (EditText)findViewById(R.id.email);
        mPasswordText = (EditText)findViewById(R.id.password);
        mInstitutionalNumberText = (EditText)findViewById(R.id.institutional_number);
        mProgress = (ProgressBar)findViewById(R.id.progress);
        mCancelButton = (Button)findViewById(R.id.negative_button);
        mLoginButton = (Button)findViewById(R.id.positive_button);
        mProgressOverlay = (ViewGroup)findViewById(R.id.progress_overlay);
        mWifiOnly =(CheckBox) findViewById(R.id.wifi_only);

        // Runs after every field above is bound, so overrides can use them, but before the wifi
        // box is set and the cancel listener is attached.
        setupView();

        // The checkbox only reads the stored preference here; it is written back through
        // updateNetworkPreference.
        mWifiOnly.setChecked(BestPractice.getBestPractice().isWifiOnly());


        setOnNegativeButtonClickListener(new OnNegativeButtonClickListener() {
            @Override
            public void onClick(View v) {
                notifyCallback(false);
            }
        });

        // The listener is registered on every inflation, again whenever the view is attached, and
        // unregistered when it is detached.
        BestPractice.getEventCentre().registerEventListener("ICS_LOGIN_STATE_CHANGED", eventListener);
        BestPractice.getEventCentre().registerEventListener("ICS_INSTITUTION_CODE_AUTH_SUCCESS", eventListener);
        BestPractice.getEventCentre().registerEventListener("ICS_INSTITUTION_CODE_AUTH_FAIL", eventListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BestPractice.getEventCentre().registerEventListener("ICS_LOGIN_STATE_CHANGED", eventListener);
        BestPractice.getEventCentre().registerEventListener("ICS_INSTITUTION_CODE_AUTH_SUCCESS", eventListener);
        BestPractice.getEventCentre().registerEventListener("ICS_INSTITUTION_CODE_AUTH_FAIL", eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        BestPractice.getEventCentre().unregisterEventListener(eventListener);
        super.onDetachedFromWindow();
    }

    protected int getInvalidInstitutionCodeMessageId () {
        return R.string.ics_institution_code_invalid;
    }
    
    /**
     * With a session id and an empty institution field the login is complete: the callback gets
     * true and both tutorials are configured. With a session id and a code entered, nothing
     * happens here, and the outcome comes from the institution-code events instead. Without a
     * session id, attached AuthenticateResults end the attempt: status 202 (SC_ACCEPTED) shows the
     * already-exists message, and any other status, e.g. 401, shows the failed message. With no
     * results the event is ignored.
     */
    protected void handleIcsLoginEvent(Event event) {
        IcsManager icsManager;
        boolean eventHandled = false;

        icsManager = BestPractice.getBestPractice().getIcsManager();

        if (icsManager.getIcsSessionId() != null) {
            if (expectingInstitutionCodeAuthorization() == false) {
                eventHandled = true;
            }
        } else {
            AuthenticateResults results = (AuthenticateResults)event.getSerializableProperty("ICS_LOGIN_AUTH_RESULTS");
            if (results != null) {
                hideProgressOverlay();
                if (results.getStatusCode() != HttpStatus.SC_ACCEPTED) {
                    showToast(R.string.ics_create_id_failed);
                } else {
                    showToast(R.string.ics_create_id_already_exists);
                }
            }
        }

        if (eventHandled) {
            notifyCallback(true);
            AppTutorialHelper.configArticleTutorial(true);
            AppTutorialHelper.configTopicsTutorial(true);
        }
    }

    /**
     * True as soon as the field holds any character, whitespace included, so a single space counts
     * as an expected code.
     */
    protected boolean expectingInstitutionCodeAuthorization() {
        String institutionCode;
        boolean rc;
        rc = false;

        institutionCode = mInstitutionalNumberText.getText().toString();
        if (institutionCode != null && institutionCode.length() > 0) {
            rc = true;
        }

        return rc;
    }

    /**
     * The keyboard is hidden first; the callback is then told the outcome only if one has been
     * set.
     */
    protected void notifyCallback(boolean isLoggedIn) {
        hideKeyBoard();
        if (mCallback != null) {
            mCallback.viewFinished(this, isLoggedIn);
        }
    }

    public void showProgressOverlay() {
        hideKeyBoard();
        // Display the blocking progress view if it exists
        if (mProgressOverlay != null) {
            mProgressOverlay.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressOverlay() {
        // Hide the blocking progress view if it exists
        if (mProgressOverlay != null) {
            mProgressOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Base order is forgot-password link, learn-more link, then terms and privacy. An override
     * replaces all three; CreateAccountView's override calls only setupTermsAndPrivacyText.
     */
    public void setupView() {
        setForgotPasswordAction();
        setupLearnMoreText();
        setupTermsAndPrivacyText();
    }

    public void updateNetworkPreference() {
        BestPractice.getBestPractice().updateNetworkPreference(mWifiOnly.isChecked());
    }

    /**
     * Builds the start text followed by the learn-more text as one spannable. The italic span
     * covers the first occurrence of the fixed brand string inside the start text, found with
     * indexOf. The clickable span covers exactly the learn-more part: with a start of 30
     * characters (added space included) and a learn-more of 10, characters 30 to 40 form the link.
     */
    public void setupLearnMoreText() {

        Resources resources = getResources();

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        StyleSpan italic = new StyleSpan(Typeface.ITALIC);

        String start = resources.getString(R.string.login_in_institution_text) + " ";
        String bestPractice = "BMJ Best Practice";

        int startIndex = start.indexOf(bestPractice);
        String learnMore = resources.getString(R.string.learn_more);

        stringBuilder.append(start);
        stringBuilder.append(learnMore);
        stringBuilder.setSpan(italic, startIndex, startIndex + bestPractice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        stringBuilder.setSpan(new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebView(getLearnMoreUrl());
            }
        }, start.length(), start.length() + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mLearnMoreText.setText(stringBuilder);
        // Without LinkMovementMethod the clickable spans would not respond to taps.
        mLearnMoreText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Joins start, terms, the spaced "and" and privacy, and makes terms and privacy separate
     * links. The indices are running sums of the appended lengths. For example, with start 4,
     * terms 20, and 5 and privacy 14, terms spans 4 to 24 and privacy spans 29 to 43, the end
     * index being exclusive.
     */
    public void setupTermsAndPrivacyText() {

        Resources resources = getResources();

        String start = getStartText();
        String terms = resources.getString(R.string.terms_and_conditions_lowercase);
        String and = " " + resources.getString(R.string.and) + " ";
        String privacy = resources.getString(R.string.privacy_policy_lowercase);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(start);
        stringBuilder.append(terms);
        stringBuilder.append(and);
        stringBuilder.append(privacy);

        int termsStartIndex = start.length();
        int termsEndIndex = start.length() + terms.length();

        int privacyStartIndex = start.length() + terms.length() + and.length();
        int privacyEndIndex = start.length() + terms.length() + and.length() + privacy.length();

        stringBuilder.setSpan(new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both links open the same activity; the ACTIVITY_TYPE extra picks which document
                // it shows.
                Intent tcIntent = new Intent(getContext(), BPTCnPPActivity.class);
                tcIntent.putExtra("ACTIVITY_TYPE", BPTCnPPActivity.BPTCnPPActivityType.ShowTermsAndConditions);
                getContext().startActivity(tcIntent);
            }
        }, termsStartIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        stringBuilder.setSpan(new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent tcIntent = new Intent(getContext(), BPTCnPPActivity.class);
                tcIntent.putExtra("ACTIVITY_TYPE", BPTCnPPActivity.BPTCnPPActivityType.ShowPrivacyPolicy);
                getContext().startActivity(tcIntent);
            }
        }, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTermsPrivacyText.setText(stringBuilder);
        mTermsPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * The trailing space keeps the first link from running into the prefix; subclasses override
     * this text.
     */
    public String getStartText() {
        return getResources().getString(R.string.bmj) + " ";
    }


    /**
     * ACTION_VIEW lets the system pick a handler for the URL, such as a browser.
     */
    public void openWebView(String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }

    public String getLearnMoreUrl() {
        return getResources().getString(R.string.institutional_access_url);
    }

    /**
     * The label is underlined by wrapping it in u tags and rendering it through Html.fromHtml.
     */
    public void setForgotPasswordAction() {
        Resources resources = getResources();

        String forgotPasswordText = "<u>" + resources.getString(R.string.forgot_password) + "</u>";
        mForgotPasswordText.setText(Html.fromHtml(forgotPasswordText));

        mForgotPasswordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                executeForgotPasswordAction();
            }
        });
    }

    /**
     * Shows the small progress indicator, then shows the offline dialog when there is no
     * connection, or starts the background request otherwise. requestPassword runs in
     * doInBackground off the main thread. onPostExecute runs on the main thread, picks the success
     * or error text from the Boolean and hides the indicator.
     */
    public void executeForgotPasswordAction() {

        mProgress.setVisibility(VISIBLE);
        if(!BestPractice.getInstance().isConnected()){
            DialogManager.showOfflineDialog(getContext());
        } else {
            RequestForgotPasswordTask task = new RequestForgotPasswordTask() {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    String message;

                    if (aBoolean) {
                        message = getResources().getString(R.string.forgot_password_message);
                    } else {
                        message = getResources().getString(R.string.forgot_password_error_message);
                    }

                    DialogManager.showRequestPasswordResultDialog(getContext(), message);
                    mProgress.setVisibility(GONE);
                }
            };

            task.execute();
        }

    }

    /**
     * An inner, non-static class, so doInBackground can call the enclosing view's requestPassword.
     */
    public class RequestForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return requestPassword();
        }
    }

    public String getEmail() {
        return mEmailText.getText().toString();
    }


    public String getPassword() {
        return mPasswordText.getText().toString();
    }


    public String getInstitutionalNumber() {
        return mInstitutionalNumberText.getText().toString();
    }



    public void setOnNegativeButtonClickListener(OnNegativeButtonClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
        mLoginButton.setOnClickListener(listener);
    }

    /**
     * Returns true only when the GET to the configured URL answers HTTP 200. A blank or all-space
     * email returns false without any request. An IOException is logged and also yields false, as
     * does any other status, e.g. 404. The call blocks on the network, which is why it runs from
     * RequestForgotPasswordTask.
     */
    public boolean requestPassword() {
        boolean rc;

        rc = false;

        try {
            String email = mEmailText.getText().toString();
            if(email.trim().length()==0){
                return rc;
            }
            final String ForgotPasswordURL = getResources().getString(R.string.forgot_password_url);
            // The trimmed email is appended to the URL as a query value, URL-encoded.
            String url = ForgotPasswordURL + URLEncoder.encode(email.trim(), "UTF-8");

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet getData = new HttpGet(url);
            HttpResponse resp = httpClient.execute(getData);
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                rc = true;
            } else {
                rc = false;
            }

        } catch (IOException e) {
            Log.w("LoginView",
                    "fail to request password" + e);
        }

        return rc;
    }


    public void setOnLoginViewFinishedCallback(OnLoginViewFinishedCallback callback) {
        mCallback = callback;
    }

    /**
     * Implemented by the host to learn the outcome: isLoggedIn is false for cancel and true after
     * a completed login.
     */
    public interface OnLoginViewFinishedCallback {
        void viewFinished(BaseLoginView view, boolean isLoggedIn);
    }

    protected void showToast(int resourceId) {
        Toast toast = Toast.makeText(getContext(), resourceId, Toast.LENGTH_LONG);
        toast.show();
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Has a side effect: when offline it shows a toast as well as returning true, so callers only
     * need to return.
     */
    public boolean isNetworkUnavailable() {
        boolean rc = false;

        if (!BestPractice.getInstance().isConnected()) {
            rc = true;
            showToast(R.string.network_unavailable);
        }

        return rc;
    }

    public boolean isValidEmail(String emailAddress) {
        boolean isValidEmail;
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

        isValidEmail = EMAIL_ADDRESS_PATTERN.matcher(emailAddress).matches();

        return isValidEmail;
    }
}
