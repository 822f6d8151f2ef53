/*
 * Shows the topics of one subscription bundle. The bundle is chosen by the
 * EXTRA_KEY_SUBSCRIPTION_ID string extra, and its Subscription and Bundle are loaded from the
 * readable database. A BundleViewModelManager built from the bundle drives the BundleTopicsView,
 * and the view's subscribe button forwards to handleSubsButtonClick. onCreate registers four
 * EventCentre listeners and onDestroy removes them. They handle a login request (a dialog or the
 * BMJ account screen, depending on isROWApp), continuing a purchase, a completed billed purchase
 * (the screen closes after one second) and download permission. The create-account path stores the
 * current identifier in the shared IcsManager.ATTEMPT_SUBSCRIPTION_ID.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.activity.BillingAwareFragmentActivity;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.tablet.view.BundleTopicsView;
import com.dorrovel.bestpractice.tablet.view.BundleViewModelManager;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.util.BPConstants;
import com.dorrovel.bestpractice.util.SubscriptionEventListener;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;

public class PhoneBundleTopicActivity extends BillingAwareFragmentActivity {
    /**
     * Intent extra key under which callers pass the subscription identifier string of the bundle
     * to show.
     */
    public static final String EXTRA_KEY_SUBSCRIPTION_ID = "PhoneBundleTopicActivity.Subscription.Id";
    private BundleTopicsView mBundleTopicsView;
    private Bundle mBundle;
    private String mCurrentSubscriptionIdentifier;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_bundle_topics_view);

        String subsIdentifier = getIntent().getStringExtra(EXTRA_KEY_SUBSCRIPTION_ID);
        mBundleTopicsView = (BundleTopicsView) findViewById(R.id.bundle_topics);

        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        // The Subscription is kept locally because its description names the page view tracked at
        // the end of onCreate.
        Subscription subscription = Bundle.getSubscriptionByIdentifier(db, subsIdentifier);
        mBundle = Bundle.loadBundle(db, subscription);
        // Kept for openCreateAccountActivity, which hands it to account creation through the
        // shared static field.
        mCurrentSubscriptionIdentifier = subsIdentifier;

        BundleViewModelManager viewModelManager = new BundleViewModelManager(mBundle);
        // The manager and the view are linked both ways: the manager gets the view here, and the
        // view gets the manager in initializeView.
        viewModelManager.setBundleView(mBundleTopicsView);
        mBundleTopicsView.initializeView(viewModelManager);
        handleSubsButton(mBundleTopicsView);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        // From Honeycomb (API 11) the platform action bar exists, so the in-layout header is
        // hidden and the bundle title goes into the action bar; older versions show the header
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            headerLayout.setVisibility(View.GONE);
            customActionBar(mBundle.subscription.title);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }

        EventCentre ec = BestPractice.getEventCentre();
        // Registered through getInvokeNotLoggedInHandler, and onDestroy unregisters through the
        // same getter, so an override must return the same instance each time or the removal will
        // not match.
        ec.registerEventListener("ICS_INITIATE_LOGIN", getInvokeNotLoggedInHandler());
        ec.registerEventListener("CONTINUE_PURCHASE_EVENT", mContinuePurchaseListener);

        ec.registerEventListener("BILLED_SUBSCRIPTION_PURCHASE_EVENT", mBillingEventListener);
        ec.registerEventListener("CONFIRM_DOWNLOAD_PERMISSION", mDownloadPermit);

        // Track the page view.
        BestPractice app = BestPractice.getBestPractice();
        app.getBestPracticeGATracker().trackNonArticlePage
                ("Bundle Preview/" + subscription.description);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes each listener registered in onCreate, so events raised after this activity is
        // destroyed no longer reach its handlers.
        EventCentre ec = BestPractice.getEventCentre();
        ec.unregisterEventListener(mBillingEventListener);
        ec.unregisterEventListener(mContinuePurchaseListener);
        ec.unregisterEventListener(getInvokeNotLoggedInHandler());
        ec.unregisterEventListener(mDownloadPermit);
    }

    public void handleSubsButton(final BundleTopicsView bundleTopicsView) {
        bundleTopicsView.getSubsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bundleTopicsView.handleSubsButtonClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed finishes the activity, so the screen leaves with a
        // slide to the right.
        overridePendingTransition(
                R.anim.push_right_in,
                R.anim.push_right_out);
    }

    public void customActionBar(String title) {
        ActionBar actionBar = this.getActionBar();
        // getActionBar returns null when the theme has no action bar; in that case the title is
        // not set.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_background));
            actionBar.setTitle(title);
        }
    }

    /**
     * Reacts to billed subscription purchases for this bundle, which getBundle supplies.
     * isOurEvent also accepts the all-topics subscription identifier, in addition to whatever the
     * base check accepts.
     */
    protected SubscriptionEventListener mBillingEventListener = new SubscriptionEventListener() {

        @Override
        public void doHandleEvent(Event event) {
            // Close the preview shortly after the purchase completes
            if (!isFinishing()) {
                mBundleTopicsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the Runnable because the activity may start
                        // finishing during the 1000 ms delay, for example after a back press.
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, 1000);
            }
        }

        @Override
        protected boolean isOurEvent(Bundle bundle, String subscriptionId) {
            return super.isOurEvent(bundle, subscriptionId)
                    || BPConstants.ALL_TOPICS_SUBSCRIPTION_ID.equals(subscriptionId);
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    private EventListener mInvokeNotLoggedInListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            handleNotLoggedInEvent();
        }
    };

    private EventListener mContinuePurchaseListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            // Retries the subscribe-button action once a purchase can continue, then clears the
            // shared pending identifier so a later screen does not reuse it.
            if (mBundleTopicsView != null) {
                mBundleTopicsView.handleSubsButtonClick();
                IcsManager.ATTEMPT_SUBSCRIPTION_ID = null;
            }
        }
    };

    /**
     * Each of the four dialog buttons dismisses the dialog before acting, and cancel only
     * dismisses.
     */
    public void openNotLoggedInDialog() {
        Dialog dialog = DialogManager.openNotLoggedInDialog(this);
        Button login = (Button) dialog.findViewById(R.id.login_button);
        Button createAccount = (Button) dialog.findViewById(R.id.create_account_button);
        Button institutionalAccess = (Button) dialog.findViewById(R.id.institutional_access);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

        // A final copy is needed so the anonymous click listeners can refer to the dialog.
        final Dialog finalDialog = dialog;
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
                openLoginAccountActivity();
            }
        });

        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
                openCreateAccountActivity();
            }
        });

        institutionalAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
                openInstitutionalAccess();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
            }
        });
    }

    public void openCreateAccountActivity() {
        // Let the create account know which sub to attempt auth against
        IcsManager.ATTEMPT_SUBSCRIPTION_ID = mCurrentSubscriptionIdentifier;
        Intent intent = new Intent(this, PhoneCreateAccountActivity.class);
        startActivity(intent);
    }

    public void openLoginAccountActivity() {
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        startActivity(intent);
    }

    public void openInstitutionalAccess() {
        openWebView(getString(R.string.institutional_access_url));
        BestPractice app = BestPractice.getBestPractice();
        app.getBestPracticeGATracker().trackNonArticlePage("Information menu - Institutional Access");
    }

    public void openWebView(String learnMoreAppURL) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreAppURL));
        startActivity(browserIntent);
    }

    /**
     * Protected hook; it returns the single field instance, which keeps registration and
     * unregistration paired.
     */
    protected EventListener getInvokeNotLoggedInHandler() {
        return mInvokeNotLoggedInListener;
    }

    public void handleNotLoggedInEvent() {
        // ROW builds handle the request in place with the dialog. Other builds replace this screen
        // with the BMJ account screen and finish it.
        if (BestPractice.getBestPractice().isROWApp()) {
            openNotLoggedInDialog();
        } else {
            Intent intent = new Intent(this, PhoneBMJAccountActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
