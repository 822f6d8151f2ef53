/*
 * Models a purchasable content bundle. A bundle holds one subscription row, its product detail,
 * the issues reachable through that subscription's categories, and the purchase records that
 * currently grant access to it. The static loaders build bundles from the content database and the
 * market database. reloadBundle refills the issue list, issue map and synonym list together,
 * records own-right purchases in preferences and hands the bundle to the expiry manager. The
 * instance purchase checks read only the in-memory marketHistory, so they reflect the last reload
 * or grant. Download state is kept in the "bundle_downloaded" preferences, in a read-once duration
 * preference and in a static start-time map shared by every instance.
 */
package com.dorrovel.bestpractice.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.dorrovel.bestpractice.util.BPConstants;
import com.dorrovel.bestpractice.util.BPDownloadManager;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.ProductDetail;
import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bundle {

    public Subscription subscription;

    public ProductDetail productDetail;

    /**
     * Filled by reloadBundle in cursor order, at the same time as issueSynonyms and mIssuesMap, so
     * index i here matches index i in issueSynonyms.
     */
    public List<Issue> issues = new ArrayList<Issue>();

    /**
     * One synonymJson string per issue, in the same order as issues; it may hold null when the
     * column is null.
     */
    public List<String> issueSynonyms = new ArrayList<String>();
    
    /**
     * Keyed by issue identifier. If two loaded issues share an identifier, the later one replaces
     * the earlier one here, while the list keeps both.
     */
    public Map<String, Issue> mIssuesMap = new HashMap<String, Issue>();

    /**
     * After a reload this holds only records active at load time, for this subscription or the
     * all-topics product, in a purchased state and with a recognised organisation payload.
     * handleBundleAuthorizationData inserts new grants at index 0.
     */
    public List<MarketHistory> marketHistory = new ArrayList<MarketHistory>();

    /**
     * Used both as the preferences file name and as the key suffix in the duration methods.
     */
    public static final String DOWNLOADED_DURATION = "DOWNLOADED_DURATION";
    private static final String TAG = Bundle.class.getSimpleName();
    private static final long MIN_EXPIRY_TIMER_TIME = 1000 * 60 * 60 * 24 * 5; // 5 days

    /**
     * Static, so it is shared by all Bundle objects and keyed by subscription identifier; a stored
     * value of -1 means the bundle is not downloading.
     */
    private static HashMap<String, Long> DOWNLOAD_START_TIME = new HashMap<String, Long>();

    public String getIdentifier() {
        return subscription.identifier;
    }

    /**
     * Returns the latest end date in milliseconds, skipping open-ended records. For example,
     * records ending at 1000 and 5000 give 5000. The result is -1 when there are no records or
     * every record has a null end date.
     */
    public long getSubscriptionExpiry(){
    	long expiry = -1;
    	for (MarketHistory history : marketHistory) {
			Date end = history.subscriptionEndDate;
			if(end != null){
				long time = end.getTime();
				if(time > expiry){
					expiry = time; 
				}
			}
		}
    	return expiry;
    }
    
    /**
     * Any active record counts, including an all-topics record or the included grant, so a bundle
     * covered only by all-topics still reads as purchased.
     */
    public boolean isPurchased() {
        return marketHistory.size() != 0;
    }

    /**
     * Stops at the first record whose product is this bundle's own identifier. A bundle covered
     * only through the all-topics product returns false.
     */
    public boolean isPurchasedInOwnRight() {
        boolean isPurchasedInOwnRight = false;

        for (int i = 0; i < marketHistory.size() && !isPurchasedInOwnRight; ++i) {
            MarketHistory mh = marketHistory.get(i);
            isPurchasedInOwnRight = mh.productId.equals(subscription.identifier);
        }

        return isPurchasedInOwnRight;
    }

    /**
     * Starts as false for an empty history, then stays true only while every record is for this
     * bundle's own product. For example, one own record plus one all-topics record gives false.
     */
    public boolean isPurchasedInOwnRightOnly() {
        boolean isPurchasedInOwnRightOnly = marketHistory.size() > 0;

        for (int i = 0; i < marketHistory.size() && isPurchasedInOwnRightOnly; ++i) {
            MarketHistory mh = marketHistory.get(i);
            isPurchasedInOwnRightOnly = mh.productId.equals(subscription.identifier);
        }

        return isPurchasedInOwnRightOnly;
    }

    /**
     * True when any record carries the prefixed "Included" payload, which is the grant made by
     * handleSetupIncludedContent.
     */
    public boolean isFreeBundle() {
        boolean isFreeBundle = false;

        for (MarketHistory mh : marketHistory) {
            isFreeBundle = mh.developerPayload.equals(IcsHelper.prefixIcsOrgName("Included"));
            if (isFreeBundle) {
                break;
            }
        }

        return isFreeBundle;
    }

    /**
     * @return True if any current purchase record is for the all-topics subscription
     */
    public boolean isSubscribedUnderAllTopics() {
        boolean isSubscribedUnderAllTopics = false;

        // The loop condition ends the scan as soon as one all-topics record is found.
        for (int i = 0; i < marketHistory.size() && !isSubscribedUnderAllTopics; ++i) {
            MarketHistory mh = marketHistory.get(i);
            isSubscribedUnderAllTopics = mh.productId.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID);
        }

        return isSubscribedUnderAllTopics;
    }

    public boolean isBundleDownloaded() {
        // Reads the flag written by saveBundleDownloadState; a bundle whose flag was never saved
        // reads as not downloaded.
        SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences("bundle_downloaded",
                Context.MODE_PRIVATE);
        String identifier = subscription.identifier;
        return prefs.getBoolean(identifier, false);
    }

    /**
     * Saves the state in the bundle pref file
     */
    public void saveBundleDownloadState(boolean bDownloaded) {

        String subsId = subscription.identifier;
        SharedPreferences settings = BestPractice.getAppContext().getSharedPreferences("bundle_downloaded",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // For the all-topics bundle, the flag is written under every loaded bundle's identifier
        // except bundles holding the included grant. This marks the whole set at once.
        if (subsId.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID)) {
            List<Bundle> bundles = BestPractice.getBestPractice().getAllBundles();
            for (Bundle bundle : bundles) {
                if (!bundle.isFreeBundle()) {
                    editor.putBoolean(bundle.getIdentifier(), bDownloaded);
                }
            }
        } else {
            editor.putBoolean(subsId, bDownloaded);
            // Clearing one ordinary topic also clears the all-topics flag, so the all-topics
            // bundle no longer reads as downloaded. The included-topics bundle is left out of this
            // rule.
            if(!bDownloaded && !subsId.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID) && !subsId.equals("com.dorrovel.bestpractice.includedtopics"))
            {
                editor.putBoolean(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID, bDownloaded);
            }
        }
        // commit writes synchronously, so isBundleDownloaded sees the new value straight after
        // this returns.
        editor.commit();
    }

    /**
     * Downloads just this bundle
     */
    public void download() {
        // Does nothing without an active purchase record. It also sets the shared download action
        // to "manual" before handing off to the download manager.
        if (isPurchased()) {

            BestPractice.mDownloadAction = "manual";
            BPDownloadManager dlMan = BestPractice.getBestPractice().getBPDownloadManager();

            // No point in doing work that's already been done
            if (!dlMan.isDownloadingOrQueued(this)) {

                // Unlike ensureUpToDateIfPurchased, this checks the issues as they are already
                // loaded and does not reload them first.
                if (hasIssuesToDownload()) {

                    SQLiteDatabase database = BestPractice.getBestPractice().getWritableDatabase();
                    dlMan.downloadBundle(database, this);
                }
            }
        }
    }

    /**
     * Removes this bundle
     */
    public void remove() {
        // No purchase check is made here; the download manager removes the content for any bundle
        // it is given.
        BPDownloadManager dlMan = BestPractice.getBestPractice().getBPDownloadManager();
        SQLiteDatabase database = BestPractice.getBestPractice().getWritableDatabase();
        dlMan.removeBundle(database, this);
    }

    /**
     * Downloads any outstanding issues in this bundle (if the bundle is currently purchased)
     */
    public void ensureUpToDateIfPurchased() {
        // Bundles covered by the all-topics subscription go ahead only once they are marked
        // downloaded, so only content already on the device is kept current. Bundles not under
        // all-topics go ahead whether or not they are marked downloaded.
        if (!isSubscribedUnderAllTopics() || isBundleDownloaded()) {
            if (this.isPurchased()) {
                BPDownloadManager dlMan = BestPractice.getBestPractice().getBPDownloadManager();

                // No point in doing work that's already been done
                if (!dlMan.isDownloadingOrQueued(this)) {

                    if (hasIssuesToDownload()) {

                        // The cached issues said work was needed, so the bundle is reloaded and
                        // checked again; a reload that shows nothing outstanding avoids starting a
                        // download. The reload also refreshes marketHistory and registers the
                        // bundle with the expiry manager again.
                        SQLiteDatabase database = BestPractice.getBestPractice().getReadableDatabase();
                        this.reloadBundle(database);

                        if (hasIssuesToDownload()) {
                            database = BestPractice.getBestPractice().getWritableDatabase();

                            dlMan.downloadBundle(database, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return True if there is content to download in the bundle
     */
    public boolean hasIssuesToDownload() {
        // An issue needs downloading when it is not deleted and either was never downloaded or was
        // modified after its download. For example, lastModified 2000 and downloadedDate 1500 give
        // true. A downloaded issue with a null lastModified counts as up to date.
        boolean hasIssuesToDownload = false;

        for (Issue iss : this.issues) {
            if (!iss.isDeleted()) {
                if (iss.downloadedDate == null) {
                    hasIssuesToDownload = true;
                    break;
                } else if (iss.lastModified != null) {
                    long lastModded = iss.lastModified.getTime();
                    long downloaded = iss.downloadedDate.getTime();
                    if (lastModded > downloaded) {
                        hasIssuesToDownload = true;
                        break;
                    }
                }
            }
        }

        return hasIssuesToDownload;
    }

    /**
     * @return True if there is content to remove in the bundle
     */
    public boolean hasIssuesToRemove() {
        // True as soon as one non-deleted issue has a download date, meaning there is local
        // content to remove.
        boolean rval = false;
        for (Issue iss : this.issues) {
            if (!iss.isDeleted()) {
                if (iss.downloadedDate != null) {
                    rval = true;
                    break;
                }
            }
        }
        return rval;
    }

    /**
     * Loads all of the bundles into objects
     */
    public static List<Bundle> loadAllBundles() {

        List<Bundle> bundles = new ArrayList<Bundle>();
        // Every bundle is built from the same readable database handle. Each loadBundle call also
        // queries the market database and registers the bundle with the expiry manager.
        SQLiteDatabase database = BestPractice.getInstance().getReadableDatabase();

        List<Subscription> l2Subscriptions = getAllSubscriptions(database);
        Subscription all_sub = null, includedTopic_sub = null;
        for (Subscription subscription : l2Subscriptions) {
            if ("com.dorrovel.bestpractice.includedtopics".equals(subscription.identifier)) {
                includedTopic_sub = subscription;
            } else if (BPConstants.ALL_TOPICS_SUBSCRIPTION_ID.equals(subscription.identifier)) {
                all_sub = subscription;
            }
        }

        // The two moves leave included-topics at index 0 and all-topics at index 1 when both
        // exist. The remaining subscriptions keep the title order from the query.
        if (all_sub != null) {
            l2Subscriptions.remove(all_sub);
            l2Subscriptions.add(0, all_sub);
        }
        if (includedTopic_sub != null) {
            l2Subscriptions.remove(includedTopic_sub);
            l2Subscriptions.add(0, includedTopic_sub);
        }

        for (Subscription subscription : l2Subscriptions) {
            Bundle bundle = loadBundle(database, subscription);
            bundles.add(bundle);
        }

        return bundles;
    }

    /**
     * Builds a new bundle and fills it through the same reload path that existing bundles use.
     */
    public static Bundle loadBundle(SQLiteDatabase database, Subscription subscription) {
        Bundle bundle = new Bundle();
        bundle.reloadBundle(database, subscription, bundle);

        return bundle;
    }

    public void reloadBundle(SQLiteDatabase database) {
        reloadBundle(database, this.subscription, this);
    }

    /**
     * The target is the bundle parameter, not this; both callers pass the bundle being filled.
     * Product detail and market history are replaced before the issues are loaded.
     */
    private void reloadBundle(SQLiteDatabase database, Subscription subscription, Bundle bundle) {

        bundle.subscription = subscription;
        bundle.productDetail = findProductDetailForSubscription(subscription.identifier);

        bundle.marketHistory = loadMarketHistory(subscription);

        // The three collections are cleared together so that a reload does not duplicate entries
        // and keeps them in step.
        bundle.issues.clear();
        bundle.mIssuesMap.clear();
        bundle.issueSynonyms.clear();

        Cursor issuesCursor = null;
        try {
            String query;
            // The all-topics bundle gets every non-deleted issue that has a properties row. Other
            // bundles get only issues linked through their categories. DISTINCT keeps an issue
            // that sits in several of the subscription's categories from appearing twice. Either
            // way, the inner join drops issues without an IssueProperties row.
            if (subscription.identifier.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID)) {
                query = "SELECT iu.*, ip.synonymJson FROM Issue AS iu, IssueProperties AS ip"
                        + " WHERE iu._id = ip.issue"
                        + " AND iu.isDeleted='0'"
                        + " ORDER BY iu.title";

                issuesCursor = database.rawQuery(query, null);
            } else {
                query = "SELECT DISTINCT iu.*, ip.synonymJson"
                        + " FROM Subscription AS subs"
                        + " INNER JOIN SubscriptionCategory AS sc"
                        + " ON subs._id = sc.subscription"
                        + " INNER JOIN IssueCategory AS ic"
                        + " ON sc.category = ic.category"
                        + " INNER JOIN Issue AS iu"
                        + " ON ic.issue = iu._id"
                        + " INNER JOIN IssueProperties AS ip"
                        + " ON ip.issue = iu._id"
                        + " WHERE iu.isDeleted='0'"
                        + " AND subs._id=?"
                        + " ORDER BY iu.title";

                issuesCursor = database.rawQuery(query, new String[]{subscription._id + ""});
            }

            while (issuesCursor.moveToNext()) {
                Issue issue = new Issue();
                issue.populateFromCursor(database, issuesCursor);
                bundle.issues.add(issue);
                bundle.mIssuesMap.put(issue.identifier, issue);

                String synonyms = issuesCursor.getString(issuesCursor
                        .getColumnIndexOrThrow("synonymJson"));
                bundle.issueSynonyms.add(synonyms);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to find issues for bundle", t);
        } finally {
            if (issuesCursor != null && !issuesCursor.isClosed()) {
                issuesCursor.close();
            }
        }

        // Records own-right ownership in preferences each time a bundle is loaded.
        bundle.saveBundleState(bundle);

        // Let the expiry manager track this bundle object
        BestPractice.getBestPractice().getBundleExpiryManager().putBundle(bundle);
    }

    /**
     * Acts on the bundle argument, not this. It only ever writes true under the subscription
     * identifier in "subs_expire", and never clears the flag.
     */
    public void saveBundleState(Bundle bundle) {
        if (bundle.isPurchasedInOwnRight()) {
            SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences("subs_expire",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String subsId = bundle.subscription.identifier;
            editor.putBoolean(subsId, true);
            editor.commit();
        }
    }

    /**
     * Returns subscriptions in title order. On a query error it logs and returns whatever rows
     * were read, so the list is never null.
     */
    private static List<Subscription> getAllSubscriptions(SQLiteDatabase database) {

        ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
        Cursor subsCursor = null;
        try {
            String query = "SELECT * FROM Subscription ORDER BY title";

            subsCursor = database.rawQuery(query, null);
            while (subsCursor.moveToNext()) {
                Subscription subCat = new Subscription();
                subCat.populateFromCursor(database, subsCursor);

                subscriptions.add(subCat);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to load subscriptions.", t);
        } finally {
            if (subsCursor != null && !subsCursor.isClosed()) {
                subsCursor.close();
            }
        }

        return subscriptions;
    }

    /**
     * Returns the first matching row, or null when no row matches or the query fails.
     */
    public static Subscription getSubscriptionByIdentifier(SQLiteDatabase database, String identifier) {

        Subscription subscription = null;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM Subscription WHERE identifier = ? LIMIT 1";

            cursor = database.rawQuery(query, new String[]{identifier});
            while (cursor.moveToNext()) {
                subscription = new Subscription();
                subscription.populateFromCursor(database, cursor);
                break;
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to load subscriptions.", t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return subscription;
    }

    public void updateProductDetail() {
        this.productDetail = findProductDetailForSubscription(getIdentifier());
    }

    /**
     * Builds a template holding only the identifier and returns the first row selectAll gives. The
     * result is null when no row comes back or an exception is logged.
     */
    private static ProductDetail findProductDetailForSubscription(String identifier) {

        ProductDetail result = null;
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        ProductDetail pd = new ProductDetail();
        pd.identifier = identifier;

        try {

            List<ProductDetail> rows = pd.selectAll(db);
            if (rows.size() > 0) {
                result = rows.get(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    private static List<MarketHistory> loadMarketHistory(Subscription subscription) {

        List<MarketHistory> history = new ArrayList<MarketHistory>();
        // The same millisecond value is bound to both date comparisons, so a record counts only if
        // it is active at this one instant. For example, with now at 10000, a record running from
        // 5000 to 9000 is excluded.
        long now = System.currentTimeMillis();
        String nowStr = now + "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = AppStudioCore.getInstance().getReadableMarketDatabase();
            String query = "SELECT * FROM MarketHistory"
                    + " WHERE (productId = ? OR productId = ?)"
                    + " AND (subscriptionStartDate IS NOT NULL"
                    + " AND subscriptionStartDate <= ?)"
                    + " AND (subscriptionEndDate IS NULL"
                    + " OR subscriptionEndDate >= ?)";

            cursor = database.rawQuery(query, new String[]{subscription.identifier,
                    BPConstants.ALL_TOPICS_SUBSCRIPTION_ID, nowStr, nowStr});

            while (cursor.moveToNext()) {
                MarketHistory mh = new MarketHistory();
                mh.populateFromCursor(database, cursor);

                // The stored state is the ordinal of PurchaseState and is turned back into a
                // constant by index.
                PurchaseState ps = PurchaseState.values()[mh.state];

                // Rows are kept only if they are in a purchased or already-purchased state and
                // carry a payload that IcsHelper recognises. Other rows are read and then dropped.
                if ((ps == PurchaseState.PURCHASED || ps == PurchaseState.ALREADY_PURCHASED)
                        && IcsHelper.isIcsOrgName(mh.developerPayload)) {
                    history.add(mh);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to check subscriptions", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return history;
    }

    /**
     * Both conditions rely on the loaded state: an active purchase record, and the issue's
     * identifier present in this bundle's issue map.
     */
    public boolean hasIssueAndIsPurchased(Issue issue) {

        boolean hasIssueAndIsPurchased = false;
        if (this.isPurchased() && mIssuesMap.containsKey(issue.identifier)) {
            hasIssueAndIsPurchased = true;
        }

        return hasIssueAndIsPurchased;
    }

    /**
     * Finds each subscription whose categories include the issue and checks each one with
     * isPurchased(Subscription). Each row's result replaces the previous one, so the returned
     * value comes from the last subscription row read.
     */
    public static boolean isPurchased(Issue issue) {

        boolean containedInSubscription = false;
        final SQLiteDatabase db = BestPractice.getBestPractice().getReadableDatabase();

        Cursor cur = null;
        try {
            String query = "SELECT DISTINCT subs.*"
                    + " FROM Subscription AS subs"
                    + " INNER JOIN SubscriptionCategory AS sc"
                    + " ON subs._id = sc.subscription"
                    + " INNER JOIN IssueCategory AS ic"
                    + " ON sc.category = ic.category"
                    + " INNER JOIN Issue AS iu"
                    + " ON ic.issue = iu._id"
                    + " WHERE iu._id=?"
                    + " ORDER BY iu.title";


            cur = db.rawQuery(query, new String[]{issue._id + ""});
            while (cur.moveToNext()) {
                Subscription sub = new Subscription();
                sub.populateFromCursor(db, cur);

                containedInSubscription = Bundle.isPurchased(sub);
                Log.e(TAG, "Found subscription: " + sub.description + " isPurchased? " + containedInSubscription);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to find issues for bundle", t);
        } finally {
            if (cur != null) {
                if (!cur.isClosed()) {
                    cur.close();
                }
                cur = null;
            }
        }

        return containedInSubscription;
    }

    /**
     * Runs the same active-record query as loadMarketHistory but builds nothing. It stops at the
     * first record in a qualifying state with a recognised payload.
     */
    public static boolean isPurchased(Subscription sub) {
        boolean isPurchased = false;

        long now = System.currentTimeMillis();

        Cursor cursor = null;
        try {
            SQLiteDatabase database = AppStudioCore.getInstance().getReadableMarketDatabase();
            String query = "SELECT * FROM MarketHistory"
                    + " WHERE (productId = ? OR productId = ?)"
                    + " AND (subscriptionStartDate IS NOT NULL"
                    + " AND subscriptionStartDate <= ?)"
                    + " AND (subscriptionEndDate IS NULL"
                    + " OR subscriptionEndDate >= ?)";

            cursor = database.rawQuery(query, new String[]{sub.identifier, BPConstants.ALL_TOPICS_SUBSCRIPTION_ID, now + "", now + ""});

            while (!isPurchased && cursor.moveToNext()) {
                MarketHistory mh = new MarketHistory();
                mh.populateFromCursor(database, cursor);

                PurchaseState ps = PurchaseState.values()[mh.state];

                isPurchased = (ps == PurchaseState.PURCHASED || ps == PurchaseState.ALREADY_PURCHASED)
                        && IcsHelper.isIcsOrgName(mh.developerPayload);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to check subscriptions", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isPurchased;
    }

    /**
     * A null expiry means an open-ended grant. If a record with the same end date already exists,
     * nothing happens. Otherwise a new record starting now is saved and prepended, issue purchase
     * dates are moved forward, and an event is sent.
     */
    public void handleBundleAuthorizationData(Date expiry, String organization) {

        try {
            // Only proceed if the expiry is open-ended or still in the future
            if (expiry == null || expiry.getTime() > System.currentTimeMillis()) {
                MarketHistory mh = null;

                // Search for the history record
                if (expiry != null) {
                    for (MarketHistory mhLoop : marketHistory) {
                        // Date.equals compares millisecond values, so only an exact end-time match
                        // counts as the existing grant.
                        if (expiry.equals(mhLoop.subscriptionEndDate)) {
                            mh = mhLoop;
                            break;
                        }
                    }
                } else {
                    for (MarketHistory mhLoop : marketHistory) {
                        if (mhLoop.subscriptionEndDate == null) {
                            mh = mhLoop;
                            break;
                        }
                    }
                }

                if (mh == null) {
                    Long t = System.currentTimeMillis();
                    Date now = new Date(t);

                    // The record is saved with a fixed order id, the already-purchased state, the
                    // current time as both purchase and start time, and the organisation as its
                    // payload.
                    mh = handleSubscriptionEvent("ICS_CONSTANT_ORDER_ID", subscription.identifier, PurchaseState.ALREADY_PURCHASED, t, now, expiry, organization);
                    // Inserted at the front, so getBundleAccessMethod reports this grant first.
                    marketHistory.add(0, mh);

                    SQLiteDatabase db = BestPractice.getInstance().getWritableDatabase();
                    // Move each issue's purchase date forward to the new expiry, never backwards
                    if (expiry != null) {
                        // The updates share one transaction. If any update throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back all of
                        // them, but in-memory dates already changed stay changed.
                        db.beginTransactionNonExclusive();
                        long time = expiry.getTime();
                        try {
                            for (Issue issue : issues) {
                                boolean modify = true;

                                if (issue.purchaseDate != null) {
                                    // Purchase dates only move forward. For example, with expiry
                                    // 200, a purchaseDate of 100 becomes 200 and a purchaseDate of
                                    // 300 is kept.
                                    modify = time > issue.purchaseDate.getTime();
                                }

                                if (modify) {
                                    issue.purchaseDate = expiry;
                                    String sql = "UPDATE Issue SET purchaseDate=? WHERE _id=?";
                                    db.execSQL(sql, new String[]{time + "", issue._id + ""});

                                }
                            }

                            db.setTransactionSuccessful();
                        } catch (Throwable t2) {
                            Log.w(TAG, "Failed to update issues.", t2);
                        } finally {

                            db.endTransaction();
                        }
                    }
                    android.os.Bundle params = new android.os.Bundle();
                    params.putString("SUBSCRIPTION_ID", subscription.identifier);
                    EventCentre ev = BestPractice.getEventCentre();
                    // The included-topics bundle announces a purchase, while every other bundle
                    // asks for download permission to be confirmed.
                    if ("com.dorrovel.bestpractice.includedtopics".equals(subscription.identifier)) {
                        ev.send("SUBSCRIPTION_PURCHASE_EVENT", params);
                    } else {
                        ev.send("CONFIRM_DOWNLOAD_PERMISSION", params);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including a save error from handleSubscriptionEvent, is only logged. A
            // record prepended before the failure stays in marketHistory.
            Log.w(TAG, "Failed to process ICS auth data for bundle: " + subscription.identifier, t);
        }
    }

    /**
     * Reuses the stored record for this product and start time, or creates a new one, then merges
     * the new data and saves it to the writable market database.
     */
    public static MarketHistory handleSubscriptionEvent(String orderId,
                                                        String productId, PurchaseState state, Long purchase_time,
                                                        Date subscription_start_time, Date subscription_end_time,
                                                        String developerPayload) throws DatabaseException {

        MarketHistory mh = MarketHistory.marketHistoryForSubscription(productId, subscription_start_time);
        if (mh == null) {
            mh = new MarketHistory();
            mh.subscriptionStartDate = subscription_start_time;
            mh.productId = productId;
        }

        // The end date only moves later. For example, a stored end of 500 with a new end of 400
        // stays 500. When the stored end is non-null, subscription_end_time must be non-null.
        if (mh.subscriptionEndDate == null || subscription_end_time.getTime() > mh.subscriptionEndDate.getTime()) {
            mh.subscriptionEndDate = subscription_end_time;
        }

        // The order id is replaced only when the new one is non-null and different from the stored
        // one.
        if (orderId != null && !orderId.equals(mh.orderId)) {
            mh.setOrderId(orderId);
        }
        mh.setDeveloperPayload(developerPayload);
        mh.setState(state.ordinal());

        // For purchased states the purchase time is set once and never overwritten; any other
        // state clears it.
        if (state == PurchaseState.PURCHASED || state == PurchaseState.ALREADY_PURCHASED) {
            if (purchase_time != null && mh.purchaseTime == null)
                mh.purchaseTime = new Date(purchase_time);
        } else {
            mh.purchaseTime = null;
        }


		SQLiteDatabase db = AppStudioCore.getInstance().getWritableMarketDatabase();

		mh.save(db);
		return mh;
	}

    /**
     * Grants access to the included topics bundle if it isn't purchased yet
     */
    public static void handleSetupIncludedContent() {

        try {
            // Sets up the included-topics grant through a template lookup by identifier. Nothing
            // happens when that subscription row does not exist.
            SQLiteDatabase db = BestPractice.getBestPractice().getWritableDatabase();


            Subscription pauseTopic = new Subscription();
            pauseTopic.identifier = "com.dorrovel.bestpractice.includedtopics";

            pauseTopic = (Subscription) pauseTopic.selectOne(db);
            if (pauseTopic != null) {

                pauseTopic.refreshIfLazy(db);

                Bundle innerBundle = Bundle.loadBundle(db, pauseTopic);
                boolean ispurchased = innerBundle.isPurchased();

                // Only a bundle with no active record is granted. It gets an end date of
                // Long.MAX_VALUE milliseconds and the prefixed "Included" payload that
                // isFreeBundle and getBundleAccessMethod look for.
                if (!ispurchased) {
                    Date t = new Date(Long.MAX_VALUE);
                    String name = IcsHelper.prefixIcsOrgName("Included");

                    innerBundle.handleBundleAuthorizationData(t, name);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to set up the included content.", t);
        }
    }

    /**
     * Counts the same rows the all-topics issue query returns: non-deleted issues that have a
     * properties row. It returns 0 if the cursor gives no row.
     */
    public static int getAllTopicsCount() {
        int total = 0;
        String query = "SELECT count(*)"
                + " FROM Issue AS iu, IssueProperties AS ip"
                + " WHERE iu._id = ip.issue"
                + " AND iu.isDeleted='0'"
                + " ORDER BY iu.title";
        SQLiteDatabase database = BestPractice.getBestPractice().getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()){
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Reads only the first record, which is the latest grant after handleBundleAuthorizationData.
     * It returns null when there are no records, and otherwise one of three labels chosen by the
     * payload.
     */
    public String getBundleAccessMethod() {
        String name = null;
        if (marketHistory.size() > 0) {
            String developerpayload = marketHistory.get(0).developerPayload;
            if (developerpayload.equals(IcsHelper.prefixIcsOrgName("Included"))) {
                name = "included";
            } else if (developerpayload.equals("__ICS__")) {
                name = "Google";
            } else {
                name = "ICS";
            }
        }
        return name;
    }

    /**
     * Stored under the bundle identifier joined to the DOWNLOADED_DURATION suffix, in the file of
     * the same name.
     */
    public void saveDownloadedDuration(int value) {
        SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences(DOWNLOADED_DURATION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(this.getIdentifier() + "_" + DOWNLOADED_DURATION, value);
        editor.commit();
    }

    /**
     * Reading removes the key, so the value is returned only once. For example, save 42, then get
     * returns 42, then a second get returns 0.
     */
    public int getDownloadedDuration() {
        SharedPreferences prefs = BestPractice.getAppContext().getSharedPreferences(DOWNLOADED_DURATION,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        int value = prefs.getInt(this.getIdentifier() + "_" + DOWNLOADED_DURATION, 0);

        editor.remove(this.getIdentifier() + "_" + DOWNLOADED_DURATION).commit();

        return value;
    }

    /**
     * Returns the time last stored by setBundleDownloadStartedTime for this identifier in the
     * shared static map.
     */
    public long getBundleDownloadStartedTime() {
        return DOWNLOAD_START_TIME.get(getIdentifier());
    }

    public void setBundleDownloadStartedTime(long time) {
        DOWNLOAD_START_TIME.put(getIdentifier(), time);
    }

    /**
     * True only when an entry exists and is not -1, so a bundle never given a start time reads as
     * not downloading.
     */
    public boolean isDownloading() {
        boolean isDownloading = false;
        if (DOWNLOAD_START_TIME.containsKey(getIdentifier())) {
            if (DOWNLOAD_START_TIME.get(getIdentifier()) != -1) {
                isDownloading = true;
            } else {
                isDownloading = false;
            }
        }
        return isDownloading;
    }
}
