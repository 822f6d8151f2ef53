/*
 * Shows the phone screen that offers BMJ account login, account creation or skipping, on top of
 * PhoneTwoButtonActivity, which is given the layout through getLayoutResourceId. onCreate builds
 * the instruction text: the product title is set in italics, and an institutional-access link
 * opens the configured URL in a browser and records a page view. Skip and back both call
 * isFirstTimeLogin on the app object. Login and create-account finish this screen before starting
 * the next one. Create-account also clears the shared IcsManager.ATTEMPT_SUBSCRIPTION_ID first.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.view.NonUnderlinedClickableSpan;

public class PhoneBMJAccountActivity extends PhoneTwoButtonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it looks up bmj_account_instruction in the screen's
        // layout.
        setupLearnMoreText();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BestPractice.getBestPractice().isFirstTimeLogin();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.phone_bmj_account_page;
    }

    /**
     * The View parameter matches the signature Android requires for a layout onClick handler.
     */
    public void skip(View view) {
        BestPractice.getBestPractice().isFirstTimeLogin();
        finish();
    }

    public void login(View view) {
        // Finishing before the start removes this screen from the back stack, so back from the
        // login screen does not return here.
        this.finish();
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        startActivity(intent);
    }

    public void createAccount(View view) {
        // PhoneBundleTopicActivity stores a subscription identifier in this same static field
        // before opening account creation, so clearing it here stops a value left from there being
        // used.
        this.finish();
        // No pending subscription to attempt for this account creation
        IcsManager.ATTEMPT_SUBSCRIPTION_ID = null;
        Intent intent = new Intent(this, PhoneCreateAccountActivity.class);
        startActivity(intent);
    }

    /**
     * The text is prefix, space, link text, space, suffix. The link span starts at
     * prefixString.length(), which already counts the trailing space. For example, a 10-character
     * prefix gives 11, and a 30-character link text then ends the span at 41.
     */
    public void setupLearnMoreText() {
        TextView learnMoreText = (TextView) findViewById(R.id.bmj_account_instruction);
        final Resources resources = getResources();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // A separate StyleSpan is created for the second occurrence because a span object covers
        // only one range; setting the same object again would move it.
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        String prefixString = resources.getString(R.string.bmj_account_text) + " ";
        String suffixString = " " + resources.getString(R.string.bmj_account_text_suffix);
        String bmj_best_practice_text = "BMJ Best Practice";
        String learn_more_about_institutional_access_text = resources.getString(R.string.learn_more_about_institutional_access);
        stringBuilder.append(prefixString);
        stringBuilder.append(learn_more_about_institutional_access_text);
        stringBuilder.append(suffixString);
        int firstLocationOfTitle = stringBuilder.toString().indexOf(bmj_best_practice_text);
        // The second search starts just past the end of the first match, so it only finds a later,
        // non-overlapping occurrence.
        int secondLocationOfTitle = stringBuilder.toString().indexOf(bmj_best_practice_text, firstLocationOfTitle + bmj_best_practice_text.length());
        // indexOf gives -1 when there is no second occurrence, so only a real match gets the extra
        // italic span.
        if (secondLocationOfTitle > 0) {
            stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), secondLocationOfTitle, secondLocationOfTitle + bmj_best_practice_text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // This span uses firstLocationOfTitle without a check, so the composed text must contain
        // the title at least once.
        stringBuilder.setSpan(italicSpan, firstLocationOfTitle, firstLocationOfTitle + bmj_best_practice_text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Institutional Access link
        ClickableSpan institutionalAccessClickableSpan = new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {
                PhoneBMJAccountActivity.this.openInstitutionAccess();
            }
        };
        stringBuilder.setSpan(institutionalAccessClickableSpan, prefixString.length(), prefixString.length() + learn_more_about_institutional_access_text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        learnMoreText.setText(stringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // link would do nothing.
        learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void openInstitutionAccess() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.institutional_access_url)));
        startActivity(browserIntent);
        // The page view is recorded after the browser intent is started, using the same label as
        // the bundle screen's institutional-access action.
        BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage("Information menu - Institutional Access");
    }
}
