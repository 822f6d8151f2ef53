/*
 * Holds one Bundle for the tablet UI and passes app-wide events about it on to every attached
 * BundleView. The constructor registers listeners on the shared EventCentre. On login, purchase,
 * expiry or install events some of them reload the bundle from the database, and each then calls
 * the matching notify method on every view in a weakly held set. Views join through setBundleView
 * and leave through clearBundleViewReference or by being garbage-collected. isDownloading combines
 * a local completion flag, set and cleared by the download and install listeners, with the
 * download manager's queue state.
 */
package com.dorrovel.bestpractice.tablet.view;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.util.BPConstants;
import com.dorrovel.bestpractice.util.BPDownloadManager;
import com.dorrovel.bestpractice.util.IssueDownloadKeys;
import com.dorrovel.bestpractice.util.SubscriptionEventListener;
import com.bririlin.appstudio.event.Event;

import java.util.Set;
import java.util.WeakHashMap;

/**
 * A container for bundle information.
 */
public class BundleViewModelManager {
    @SuppressWarnings("unused")
    private static final String TAG = BundleViewModelManager.class.getSimpleName();

    /**
     * The bundle all listeners report on; reloadBundle refreshes it from the readable database
     * through the bundle's own reloadBundle instead of replacing the reference.
     */
    protected Bundle mBundle;

    /**
     * Instance field initializers run before this body, so every listener field and bundleViews
     * are already non-null when registered here; BUNDLE_INSTALL_COMPLETE and BUNDLE_INSTALL_ENDED
     * share one listener.
     */
    public BundleViewModelManager(Bundle bundle) {
        mBundle = bundle;

        EventCentre eventCentre = BestPractice.getEventCentre();
        eventCentre.registerEventListener(IssueDownloadKeys.DOWNLOAD_COMPLETE, downloadCompleteListener);
        eventCentre.registerEventListener("BUNDLE_INSTALL_STARTED", installStartedListener);
        eventCentre.registerEventListener("BUNDLE_INSTALL_COMPLETE", installCompleteListener);
        eventCentre.registerEventListener("BUNDLE_INSTALL_ENDED", installCompleteListener);
        eventCentre.registerEventListener("SUBSCRIPTION_PURCHASE_EVENT", billingEventListener);
        eventCentre.registerEventListener("ICS_LOGIN_STATE_CHANGED", loginStateListener);
        eventCentre.registerEventListener("SUBSCRIPTION_DETAILS_EVENT", skuDetailsListener);
        eventCentre.registerEventListener("SUBSCRIPTION_EXPIRY_EVENT", expiryListener);
        eventCentre.registerEventListener("BUNDLE_UNINSTALL_STARTED", uninstallStartedListener);
        eventCentre.registerEventListener("BUNDLE_UNINSTALL_COMPLETE", uninstallCompleteListener);
    }

    /**
     * Views already attached are told about the newcomer before it is added, so the new view never
     * gets notifyObserverAdded for itself; the null value is there because the map serves only as
     * a weak set.
     */
    public void setBundleView(BundleView bundleView) {
        Set<BundleView> observers = bundleViews.keySet();
        for (BundleView bv : observers) {
            bv.notifyObserverAdded(bundleView);
        }

        bundleViews.put(bundleView, null);
    }

    /**
     * Removing a view that was never added does nothing.
     */
    public void clearBundleViewReference(BundleView bundleView) {
        bundleViews.remove(bundleView);
    }

    /**
     * Acts only when the change leaves the user logged out, reloading purchase state from the
     * database; a change to logged in is ignored here.
     */
    protected EventListener loginStateListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
            if (!icsManager.isLoggedIn()) {
                reloadBundle();
                for (BundleView bundleView : bundleViews.keySet()) {
                    bundleView.subscriptionStateChanged();
                }
            }
        }
    };

    /**
     * Refreshes only the product detail (which getBundlePrice reads), without reloading the bundle
     * from the database.
     */
    protected EventListener skuDetailsListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            mBundle.updateProductDetail();
            for (BundleView bundleView : bundleViews.keySet()) {
                bundleView.subscriptionStateChanged();
            }
        }
    };

    protected SubscriptionEventListener billingEventListener = new SubscriptionEventListener() {
        @Override
        protected boolean isOurEvent(Bundle eventBundle, String eventSubId) {
            // Accepts whatever the base class accepts, plus any event whose subscription id is
            // ALL_TOPICS_SUBSCRIPTION_ID, so an all-topics purchase refreshes every bundle's
            // views.
            return super.isOurEvent(eventBundle, eventSubId) || BPConstants.ALL_TOPICS_SUBSCRIPTION_ID.equals(eventSubId);
        }

        @Override
        public void doHandleEvent(Event event) {
            reloadBundle();
            for (BundleView bundleView : bundleViews.keySet()) {
                bundleView.subscriptionStateChanged();
            }
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    protected SubscriptionEventListener downloadCompleteListener = new SubscriptionEventListener() {
        @Override
        public void doHandleEvent(Event event) {
            long total = 0;
            long bundleProgress = 0;
            BPDownloadManager bdownloadManager = BestPractice.getBestPractice().getBPDownloadManager();

            // With no download model for this bundle, total and bundleProgress stay 0 and every
            // view is shown indeterminate progress.
            BundleDownloadModel bundleProgressModel = bdownloadManager.getBundleDownloadModel(mBundle);
            if (bundleProgressModel != null) {
                total = bundleProgressModel.bundleDownloadTotalSize;
                bundleProgress = bundleProgressModel.bundleDownloadBytes;
            }

            for (BundleView bundleView : bundleViews.keySet()) {
                // Both values must be positive: for example total 1000 with 0 bytes still shows
                // indeterminate progress, while 250 of 1000 reports determinate progress.
                boolean hasDownloadData = total > 0 && bundleProgress > 0;
                if (hasDownloadData) {
                    bundleView.notifyDownloadProgress(bundleProgress, total);
                } else {
                    bundleView.notifyDownloadProgressIndeterminate();
                }
            }

            handleLastIssue(event);
        }

        private void handleLastIssue(Event event) {
            // The property is a Boolean object that may be absent; null counts as false.
            Boolean lastIssue = event.getBooleanProperty("IS_LAST_ISSUE");
            if (lastIssue != null && lastIssue) {
                // Set until the bundle's next download starts.
                mDownloadComplete = true;
                for (BundleView bundleView : bundleViews.keySet()) {
                    if (bundleView != null) {
                        bundleView.allDownloadsComplete();
                    }
                }
            }
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    /**
     * Every view switches to indeterminate progress until download-complete events bring byte
     * counts.
     */
    protected SubscriptionEventListener installStartedListener = new SubscriptionEventListener() {
        @Override
        public void doHandleEvent(Event event) {
            // A new download of the bundle: isDownloading asks the download manager again.
            mDownloadComplete = false;
            for (BundleView bundleView : bundleViews.keySet()) {
                bundleView.notifyDownloadProgressIndeterminate();
            }
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    /**
     * Reloads the bundle so its installed state is current before views are told installation
     * finished.
     */
    protected SubscriptionEventListener installCompleteListener = new SubscriptionEventListener() {
        @Override
        public void doHandleEvent(Event event) {
            reloadBundle();

            for (BundleView bundleView : bundleViews.keySet()) {
                bundleView.installationComplete();
            }
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    /**
     * Uninstall events only update the views; the bundle is not reloaded.
     */
    protected SubscriptionEventListener uninstallStartedListener = new SubscriptionEventListener() {
        @Override
        public void doHandleEvent(Event event) {
            for (BundleView bundleView : bundleViews.keySet()) {
                bundleView.notifyRemoveProgressIndeterminate();
            }
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    protected SubscriptionEventListener uninstallCompleteListener = new SubscriptionEventListener() {
        @Override
        public void doHandleEvent(Event event) {
            for (BundleView bundleView : bundleViews.keySet()) {
                bundleView.removeComplete();
            }
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    /**
     * Reloads the bundle on expiry so views read the new subscription state.
     */
    protected SubscriptionEventListener expiryListener = new SubscriptionEventListener() {
        @Override
        public void doHandleEvent(Event event) {
            reloadBundle();
            for (BundleView bundleView : bundleViews.keySet()) {
                bundleView.subscriptionStateChanged();
            }
        }

        @Override
        public Bundle getBundle() {
            return mBundle;
        }
    };

    /**
     * View callbacks called from the loops over keySet must not add or remove views on this
     * manager, since changing a WeakHashMap during that iteration throws
     * ConcurrentModificationException.
     */
    protected WeakHashMap<BundleView, Void> bundleViews = new WeakHashMap<>();

    private void reloadBundle() {
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        mBundle.reloadBundle(db);
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * True from a last-issue download event until the next install-started event.
     */
    private boolean mDownloadComplete = false;

    /**
     * Once the last issue has completed this returns false without asking the download manager;
     * otherwise it reports whether the bundle is downloading or queued.
     */
    public boolean isDownloading() {
        boolean isQueued = false;
        if(!mDownloadComplete) {
            BPDownloadManager bdownloadManager = BestPractice.getBestPractice().getBPDownloadManager();
            isQueued = bdownloadManager.isDownloadingOrQueued(mBundle);
        }

        return isQueued;
    }

    public boolean isRemoving() {
        BPDownloadManager bdownloadManager = BestPractice.getBestPractice().getBPDownloadManager();
        return bdownloadManager.isQueuedForRemoval(mBundle);
    }

    public boolean isPurchased() {
        return mBundle.isPurchased();
    }

    /**
     * Starts a purchase of the bundle's subscription by its identifier.
     */
    public void invokePurchase() {
        IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
        icsManager.executeRequestPurchase(mBundle.subscription.identifier);
    }

    /**
     * Loads a fresh Bundle for the same subscription from the database, so the copy and this
     * manager keep separate bundle state; the copy registers its own listeners and attaches the
     * given view.
     */
    public BundleViewModelManager createCopyForView(BundleView bundleView) {
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        Bundle bundle = Bundle.loadBundle(db, mBundle.subscription);
        BundleViewModelManager bundleViewModelManager = new BundleViewModelManager(bundle);
        bundleViewModelManager.setBundleView(bundleView);
        return bundleViewModelManager;
    }

    /**
     * Falls back to the localized "buy" text when there is no product detail or its price is null
     * or empty.
     */
    public String getBundlePrice() {
        String bundlePrice = null;
        if (mBundle.productDetail != null) {
            bundlePrice = mBundle.productDetail.price;
        }

        if (bundlePrice == null || bundlePrice.isEmpty()) {
            bundlePrice = getResources().getString(R.string.issue_grid_buy);
        }

        return bundlePrice;
    }

    protected Resources getResources() {
        return BestPractice.getInstance().getResources();
    }
}
