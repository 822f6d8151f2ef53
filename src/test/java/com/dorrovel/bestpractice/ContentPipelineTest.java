package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;
import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.dorrovel.bestpractice.util.BPConstants;
import com.dorrovel.bestpractice.util.IssueDownloadKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content pipeline as the app joins it: the splash's config refresh parses the content server stand-in's
 * config, the included content is set up, and the included bundle's topics download, unzip, parse and are
 * indexed; a bundle is removed; a topic whose date changed is downloaded again, on Wi-Fi when Wi-Fi only is chosen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class ContentPipelineTest {
    private static final String INCLUDED = "com.dorrovel.bestpractice.includedtopics";
    private static final String RESPIRATORY = "com.dorrovel.bestpractice.respiratory";
    /**
     * The event type for a finished index; it is recorded as plain INDEXED, with no id.
     */
    private static final String INDEXED = IssueDownloadKeys.INDEX_TASK_COMPLETE;
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, used to move dates before or after
     * now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final Device device = new Device();
    /**
     * Every watched event in arrival order, filled by all listeners, so tests can check both
     * counts and sequence.
     */
    private final List<String> events = new ArrayList<>();
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        db = BestPractice.getInstance().getWritableDatabase();
        // Registered before any activity starts, so the first start's install events are not
        // missed.
        for (final String type : new String[] { "BUNDLE_INSTALL_STARTED", "BUNDLE_INSTALL_COMPLETE", "BUNDLE_INSTALL_ENDED",
                "ISSUE_INSTALL_COMPLETE", INDEXED, "BUNDLE_UNINSTALL_COMPLETE" }) {
            BestPractice.getEventCentre().registerEventListener(type, new EventListener() {
                @Override
                public void handleEvent(Event event) {
                    String id = event.getStringProperty("SUBSCRIPTION_ID");
                    // The subscription id is preferred and the issue id is the fallback; an event
                    // with neither is recorded with "null".
                    id = id != null ? id : event.getStringProperty("ISSUE_ID");
                    events.add(type.equals(INDEXED) ? "INDEXED" : type + " " + id);
                }
            });
        }
    }

    /** The start as a user makes it, until the included topic is installed and indexed. */
    private void startAndInstallIncluded() {
        device.start(BestPracticeSplash.class);
        // Requires exactly one index: settleUntil asserts the count equals 1, so a second index
        // during the start fails here.
        settleUntil("INDEXED", 1);
    }

    /**
     * Steps the looper 100 ms at a time until the event has been seen the given number of times,
     * or 120 s of wall time pass. The assert then demands the exact count, so a timeout and an
     * extra event both fail, with the whole list as the message. For example,
     * settleUntil("INDEXED", 2) returns at once when the list already holds INDEXED twice.
     */
    private void settleUntil(String event, int times) {
        long end = System.currentTimeMillis() + 120000;
        while (Collections.frequency(events, event) < times && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        assertEquals("" + events, times, Collections.frequency(events, event));
    }

    private Bundle bundle(String id) {
        // Looked up on each call instead of kept in a field, so a test sees the state after its
        // latest change; an unknown id fails the test.
        for (Bundle bundle : BestPractice.getBestPractice().initializeAllBundles(true)) {
            if (bundle.getIdentifier().equals(id)) {
                return bundle;
            }
        }
        throw new AssertionError("no bundle " + id);
    }

    private Issue issue(String id) {
        return Issue.issueForIdentifier(db, id, true);
    }

    private File folder(String id) {
        // The path is computed by the issue from the application context; tests use it to check
        // unzipping and removal.
        return new File(issue(id).baseIssuePath(RuntimeEnvironment.getApplication()));
    }

    /**
     * Returns the first column of the first row, so the query must return a row, as a count(*)
     * query always does.
     */
    private int count(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private BPSearchDatabaseHelper search() {
        // The cast holds only while the app's search helper is a BPSearchDatabaseHelper; otherwise
        // the test ends with a ClassCastException.
        return (BPSearchDatabaseHelper) BestPractice.getBestPractice().getSearchDatabaseHelper();
    }

    @Test
    public void theStartParsesTheConfigAndInstallsAndIndexesTheIncludedTopics() throws Exception {
        startAndInstallIncluded();
        // Exact order: bundle start, its single topic, bundle complete, and only then the index.
        assertEquals(Arrays.asList("BUNDLE_INSTALL_STARTED " + INCLUDED, "ISSUE_INSTALL_COMPLETE bp-asthma",
                "BUNDLE_INSTALL_COMPLETE " + INCLUDED, "INDEXED"), events);

        // the config: topics, their categories, and the bundles, the included one made of includedTopics
        assertEquals(3, count("SELECT count(*) FROM Issue"));
        // Joins the topic-category links to Category and counts those named Respiratory: two of
        // the three topics.
        assertEquals(2, count("SELECT count(*) FROM IssueCategory ic JOIN Category c ON ic.category=c._id"
                + " WHERE c.name='Respiratory'"));
        List<String> bundles = new ArrayList<>();
        for (Bundle bundle : BestPractice.getBestPractice().getAllBundles()) {
            bundles.add(bundle.getIdentifier());
        }
        // Compared as sets, since only which bundles exist is checked, not their order.
        assertEquals(new HashSet<>(Arrays.asList(INCLUDED, BPConstants.ALL_TOPICS_SUBSCRIPTION_ID, RESPIRATORY,
                "com.dorrovel.bestpractice.cardiology")), new HashSet<>(bundles));
        Bundle included = bundle(INCLUDED);
        // The included bundle's list must hold exactly the one asthma issue.
        assertEquals(Collections.singletonList(issue("bp-asthma")), included.issues);
        assertTrue(included.isFreeBundle());
        // Respiratory is listed but unbought; the next test's purchase gate starts from this.
        assertFalse(bundle(RESPIRATORY).isPurchased());

        // the included topic: unzipped, parsed into sections, contents and pages, indexed; the others not
        assertNotNull(issue("bp-asthma").downloadedDate);
        // bp-chronic-cough is in the config but not in the included bundle, so the start leaves it
        // undownloaded.
        assertNull(issue("bp-chronic-cough").downloadedDate);
        assertTrue(new File(folder("bp-asthma"), "summary.html").isFile());
        assertEquals(3, count("SELECT count(*) FROM Content WHERE issue=?", "" + issue("bp-asthma")._id));
        assertEquals(6, count("SELECT count(*) FROM Page WHERE issue=?", "" + issue("bp-asthma")._id));
        assertEquals(3, count("SELECT count(DISTINCT section) FROM Page WHERE issue=?", "" + issue("bp-asthma")._id));
        assertEquals(6, count("SELECT count(*) FROM ContentsInfo WHERE issue=?", "" + issue("bp-asthma")._id));
        // pages of one orientation follow each other in the listed order, past the other orientation's
        Page summary = Page.pageForIdentifier(db, "bp-asthma-summary-portrait", true);
        Page diagnosis = Page.pageForIdentifier(db, "bp-asthma-diagnosis-portrait", true);
        assertEquals(PageOrientation.PORTRAIT, summary.getOrientation());
        // The link is checked in both directions, so setting only next or only previous would
        // fail.
        assertEquals(diagnosis._id, summary.next._id);
        assertEquals(summary._id, diagnosis.previous._id);
        assertEquals("Summary", summary.getFirstContentTitle(db));
        assertEquals(Collections.singleton("bp-asthma"), search().getIndexedIssueIdentifiers());
        BPSearchDatabaseHelper.BPSearchQueryResults found = search().query("wheeze");
        // The result holds an open cursor, which is closed before its count is checked.
        found.cursor.close();
        assertTrue(found.count > 0);
    }

    @Test
    public void removingABundleKeepsTheTopicsAnotherPurchasedBundleHolds() throws Exception {
        startAndInstallIncluded();
        // the purchase gate: an unbought bundle does not download
        bundle(RESPIRATORY).download();
        device.settle(500);
        assertFalse(events.contains("BUNDLE_INSTALL_STARTED " + RESPIRATORY));

        // Grants Respiratory with an ICS payload, valid from a day ago to a year ahead, which
        // opens the gate.
        Bundle.handleSubscriptionEvent("order-1", RESPIRATORY, PurchaseState.PURCHASED, System.currentTimeMillis(),
                new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY),
                IcsHelper.prefixIcsOrgName("Test"));
        // a topic whose zip the server lacks ends the bundle's install, which can then start again
        String url = issue("bp-chronic-cough").url;
        db.execSQL("UPDATE Issue SET url=? WHERE identifier='bp-chronic-cough'", new Object[] { url + ".missing" });
        bundle(RESPIRATORY).download();
        // BUNDLE_INSTALL_ENDED with no COMPLETE marks the failed install, and the topic keeps no
        // downloaded date.
        settleUntil("BUNDLE_INSTALL_ENDED " + RESPIRATORY, 1);
        assertNull(issue("bp-chronic-cough").downloadedDate);
        // The url is restored so the later downloads can reach the zip.
        db.execSQL("UPDATE Issue SET url=? WHERE identifier='bp-chronic-cough'", new Object[] { url });
        // so does a file of the topic that can't be written (a folder stands in its place)
        File blocked = new File(folder("bp-chronic-cough"), "summary.html");
        // mkdirs must succeed, so nothing held that name; a directory where the file goes makes
        // the write fail.
        assertTrue(blocked.mkdirs());
        bundle(RESPIRATORY).download();
        // The count is 2 because the first failure's ENDED is still in the list.
        settleUntil("BUNDLE_INSTALL_ENDED " + RESPIRATORY, 2);
        assertNull(issue("bp-chronic-cough").downloadedDate);
        // The delete succeeds since mkdirs left the folder empty.
        assertTrue(blocked.delete());
        bundle(RESPIRATORY).download();
        settleUntil("BUNDLE_INSTALL_COMPLETE " + RESPIRATORY, 1);
        assertNotNull(issue("bp-chronic-cough").downloadedDate);

        // Respiratory holds asthma too: removing the included bundle keeps it
        bundle(INCLUDED).remove();
        // No event marks the end of this removal, so it gets 1 s of settling before asthma is
        // checked.
        device.settle(1000);
        assertNotNull(issue("bp-asthma").downloadedDate);
        assertTrue(folder("bp-asthma").isDirectory());

        bundle(RESPIRATORY).remove();
        settleUntil("BUNDLE_UNINSTALL_COMPLETE " + RESPIRATORY, 1);
        for (String topic : new String[] { "bp-asthma", "bp-chronic-cough" }) {
            assertNull(issue(topic).downloadedDate);
            assertFalse(folder(topic).exists());
            assertEquals(0, count("SELECT count(*) FROM Page WHERE issue=?", "" + issue(topic)._id));
        }
        // Exactly four index events by now; after them the search index holds no topic.
        settleUntil("INDEXED", 4);
        assertTrue(search().getIndexedIssueIdentifiers().isEmpty());

        // the first topic fails and the last installs: the bundle's download time sent to analytics is still a time
        db.execSQL("UPDATE Issue SET url=? WHERE identifier='bp-chronic-cough'", new Object[] { url + ".missing" });
        // Clears the log so only this download's analytics lines are searched.
        ShadowLog.clear();
        bundle(RESPIRATORY).download();
        settleUntil("BUNDLE_INSTALL_COMPLETE " + RESPIRATORY, 2);
        String hit = null;
        // The last matching line wins when more than one is logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3-stub")) {
            hit = item.msg.contains("Complete bundle download") ? item.msg : hit;
        }
        // String.valueOf turns a missing line into "null", which has no &ev= match, so the assert
        // fails with that message rather than a NullPointerException.
        Matcher seconds = Pattern.compile("&ev=(-?\\d+)").matcher(String.valueOf(hit));
        // The ev value must be a whole number of seconds from 0 to 59; a negative or larger value
        // fails.
        assertTrue(hit, seconds.find() && Integer.parseInt(seconds.group(1)) >= 0 && Integer.parseInt(seconds.group(1)) < 60);
    }

    @Test
    public void aTopicChangedOnTheServerSinceItsDownloadIsDownloadedAgain() throws Exception {
        startAndInstallIncluded();
        Issue asthma = issue("bp-asthma");
        // Sets downloadedDate a day before lastModified: a topic changed at time T now shows a
        // download at T − 86,400,000 ms, so it looks out of date.
        long older = asthma.lastModified.getTime() - DAY;
        db.execSQL("UPDATE Issue SET downloadedDate=? WHERE _id=?", new Object[] { older, asthma._id });

        // the next start's config refresh finds it out of date
        device.start(BestPracticeSplash.class);
        // Counts of 2, since the first install and index came from the first start.
        settleUntil("ISSUE_INSTALL_COMPLETE bp-asthma", 2);
        settleUntil("INDEXED", 2);
        // The new download date passes lastModified, and the page count stays 6, so the old pages
        // were replaced, not added to.
        assertTrue(issue("bp-asthma").downloadedDate.getTime() > asthma.lastModified.getTime());
        assertEquals(6, count("SELECT count(*) FROM Page WHERE issue=?", "" + asthma._id));
        assertEquals(Collections.singleton("bp-asthma"), search().getIndexedIssueIdentifiers());
    }

    /** Wi-Fi only: a mobile-only spell stops downloads and installs nothing; back on Wi-Fi the revised topic installs. */
    @Test
    public void wifiOnlyDownloadsWaitThroughAMobileSpellAndResumeOnWifi() throws Exception {
        // Wi-Fi only is switched on before the start, so every download in this test follows that
        // rule.
        BestPractice.getBestPractice().updateNetworkPreference(true);
        network(true);
        startAndInstallIncluded();
        Issue asthma = issue("bp-asthma");
        db.execSQL("UPDATE Issue SET downloadedDate=? WHERE _id=?", new Object[] { asthma.lastModified.getTime() - DAY, asthma._id });

        // Mobile only, then a new start: the stale topic is found but must not download.
        network(false);
        device.start(BestPracticeSplash.class);
        device.settle(5000);
        // Still one install after 5 s of settling, so the download is waiting.
        assertEquals(1, Collections.frequency(events, "ISSUE_INSTALL_COMPLETE bp-asthma"));

        // Only the Wi-Fi broadcast resumes the download; no new start is made.
        network(true);
        settleUntil("ISSUE_INSTALL_COMPLETE bp-asthma", 2);
        settleUntil("INDEXED", 2);
        assertTrue(issue("bp-asthma").downloadedDate.getTime() > asthma.lastModified.getTime());
        assertEquals(Collections.singleton("bp-asthma"), search().getIndexedIssueIdentifiers());
    }

    /** The device's network: Wi-Fi, or a mobile network only; the change is broadcast as the device does. */
    private void network(boolean wifi) {
        ShadowConnectivityManager connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // Wi-Fi is connected only when wifi is true, while mobile stays connected in both cases,
        // so false leaves the device online over mobile only.
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The active network is Wi-Fi when it is on and mobile otherwise.
        connectivity.setActiveNetworkInfo(wifi ? wifiInfo : mobile);
        // The broadcast lets the app's connectivity receivers react, and the 500 ms of settling
        // lets them run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle(500);
    }

    @Test
    public void onlyACurrentIcsGrantOfTheBundleOrOfAllTopicsPassesThePurchaseGate() throws Exception {
        // A fresh Cardiology subscription row with no grants, saved so loadBundle can find it.
        Subscription cardiology = new Subscription();
        cardiology.identifier = "com.dorrovel.bestpractice.cardiology";
        cardiology.save(db);
        long now = System.currentTimeMillis();
        assertFalse(Bundle.loadBundle(db, cardiology).isPurchased());
        // expired, and current but not through ICS (no ICS payload)
        Bundle.handleSubscriptionEvent("o1", cardiology.identifier, PurchaseState.PURCHASED, now,
                new Date(now - 400 * DAY), new Date(now - 35 * DAY), IcsHelper.prefixIcsOrgName("Test"));
        // This grant is current, but its "subs" payload lacks the ICS prefix, and the earlier one
        // ended 35 days ago, so neither counts.
        Bundle.handleSubscriptionEvent("o2", cardiology.identifier, PurchaseState.PURCHASED, now,
                new Date(now - DAY), new Date(now + 30 * DAY), "subs");
        assertFalse(Bundle.loadBundle(db, cardiology).isPurchased());
        // Both the loaded bundle and the static check on the subscription must refuse it.
        assertFalse(Bundle.isPurchased(cardiology));

        // A current ICS grant of All Topics covers every bundle, Cardiology included.
        Bundle.handleSubscriptionEvent("o3", BPConstants.ALL_TOPICS_SUBSCRIPTION_ID, PurchaseState.PURCHASED, now,
                new Date(now - 2 * DAY), new Date(now + 30 * DAY), IcsHelper.prefixIcsOrgName("Test"));
        Bundle bundle = Bundle.loadBundle(db, cardiology);
        assertTrue(bundle.isPurchased());
        assertTrue(bundle.isSubscribedUnderAllTopics());
        // Cardiology counts as purchased only through All Topics, not through a grant of its own.
        assertFalse(bundle.isPurchasedInOwnRight());
    }
}
