/*
 * Shows the terms and conditions or the privacy policy in a WebView, under a title bar with two
 * buttons. updateView rebinds the button labels and actions for each page type. The type comes
 * from the ACTIVITY_TYPE intent extra and defaults to terms and conditions. In the plain types the
 * left button switches between the two documents and Close returns RESULT_OK. The accept types
 * form a two-step flow: accepting the terms moves on to the policy, and accepting the policy
 * records acceptance and returns RESULT_OK. Cancel at either step returns RESULT_CANCELED. Every
 * page change logs a page view.
 */
package com.dorrovel.bestpractice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.util.BPTCnPPHelper;
import com.dorrovel.bestpractice.view.BPTextView;

public class BPTCnPPActivity extends Activity {

    protected BPTextView leftButton;
    protected BPTextView rightButton;
    protected BPTextView title;
    protected WebView webView;

    /**
     * Which page is shown and whether acceptance is required
     */
    public enum BPTCnPPActivityType {
        ShowTermsAndConditions,
        ShowPrivacyPolicy,

        /**
         * The two accept variants chain together. Only the second one records acceptance.
         */
        ShowTermsAndConditionsWithAccept,
        ShowPrivacyPolicyWithAccept

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.bp_tc_pp_view);

        this.leftButton = (BPTextView) findViewById(R.id.buttonLeft);
        this.rightButton = (BPTextView) findViewById(R.id.buttonRight);
        this.title = (BPTextView) findViewById(R.id.title);

        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The heading follows the title of whichever document last finished loading, including
        // after switching pages.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                BPTCnPPActivity.this.title.setText(view.getTitle());
            }
        });

        Intent intent = getIntent();
        BPTCnPPActivityType type = (BPTCnPPActivityType)intent.getSerializableExtra("ACTIVITY_TYPE");
        String anchorId = null;
        // The fragment of the intent's data URI is used as an anchor in the terms page. Example:
        // data ending "#section2" gives the anchor "section2".
        if (intent.getData() != null) {
            anchorId = intent.getData().getFragment();
        }
        if (type == null) {
            type = BPTCnPPActivityType.ShowTermsAndConditions;
        }

        updateView(type, anchorId);
    }

    /**
     * Returns the starting intent as the result data, so the caller gets its own extras back
     * together with the result code.
     */
    private void closeActivity(int resultCode) {
        setResult(resultCode, getIntent());
        finish();
    }

    public void trackPageView(String page) {
        BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage(page);
    }

    /**
     * Page switches from button presses go through here, so they never carry the original anchor.
     */
    private void updateView(BPTCnPPActivityType type) {
        updateView(type, null);
    }

    private void updateView(BPTCnPPActivityType type, String anchorId) {
        // Each case sets the listeners on both buttons again; setOnClickListener replaces the
        // earlier listener, so no action from the previous page survives.
        switch (type) {
            case ShowTermsAndConditions: {
                this.rightButton.setText(R.string.close);
                this.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeActivity(RESULT_OK);
                    }
                });

                this.leftButton.setText(R.string.privacy_policy);
                this.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateView(BPTCnPPActivityType.ShowPrivacyPolicy);
                    }
                });

                String fileName = BPTCnPPHelper.getTnCFilePath();
                // A null or empty anchor loads the bare file path. Otherwise, for example, anchor
                // "section2" gives the path plus "#section2".
                if (anchorId != null && anchorId.length() > 0) {
                    fileName += "#" + anchorId;
                }
                this.webView.loadUrl(fileName);

                this.trackPageView("Information menu - Terms and Conditions");

                break;
            }
            case ShowPrivacyPolicy: {
                this.rightButton.setText(R.string.close);
                this.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeActivity(RESULT_OK);
                    }
                });

                this.leftButton.setText(R.string.terms_and_conditions);
                this.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateView(BPTCnPPActivityType.ShowTermsAndConditions);
                    }
                });

                this.webView.loadUrl(BPTCnPPHelper.getPPFilePath());

                this.trackPageView("Information menu - Privacy policy");

                break;
            }
            case ShowTermsAndConditionsWithAccept: {

                // Accepting the terms records nothing yet; it only moves on to the privacy policy.
                this.rightButton.setText(R.string.accept);
                this.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateView(BPTCnPPActivityType.ShowPrivacyPolicyWithAccept);
                    }
                });

                this.leftButton.setText(R.string.cancel);
                this.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling at the terms step leaves acceptance unrecorded.
                        closeActivity(RESULT_CANCELED);
                    }
                });

                this.webView.loadUrl(BPTCnPPHelper.getTnCFilePath());

                this.trackPageView("Information menu - Terms and Conditions");

                break;
            }
            case ShowPrivacyPolicyWithAccept: {
                this.rightButton.setText(R.string.accept);
                this.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Set TC&PP accepted
                        BPTCnPPHelper.setTCnPPAccepted();

                        closeActivity(RESULT_OK);
                    }
                });

                this.leftButton.setText(R.string.cancel);
                this.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling at the policy step also leaves acceptance unrecorded, even
                        // though the terms were accepted a step earlier.
                        closeActivity(RESULT_CANCELED);
                    }
                });

                this.webView.loadUrl(BPTCnPPHelper.getPPFilePath());

                this.trackPageView("Information menu - Privacy policy");

                break;

            }
            // Any type without its own case hides the left button and offers only Close with
            // RESULT_OK. It loads no page and logs nothing.
            default: {
                this.leftButton.setVisibility(View.INVISIBLE);

                this.rightButton.setText(R.string.close);
                this.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeActivity(RESULT_OK);
                    }
                });
                break;
            }
        }
    }
}
