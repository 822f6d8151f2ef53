/*
 * Drives the main screen's search end to end under a paused main looper, most scenarios run once
 * with phone and once with tablet qualifiers. Each test starts from the splash through
 * startAndOpenSearch, then calls search to pick a mode, submit a query and wait out the progress
 * indicator. Results are read back through shown and text, which look views up by id name. A
 * listener registered in setUp counts index-completion events into indexed. awaitIndexEvent polls
 * that count, so the first index of the included topic makes it 1, and later re-indexing or
 * removal raises it further.
 */
package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlin.appstudio.activities.PageViewActivity;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.AppStudioSearchHelper2;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.view.AppStudioViewPager;
import com.dorrovel.bestpractice.activity.BPTCnPPActivity;
import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.phone.activity.PhoneBMJAccountActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletContentActivity;
import com.dorrovel.bestpractice.util.BPSearchManager;
import com.dorrovel.bestpractice.util.IssueDownloadKeys;
import com.dorrovel.bestpractice.util.IssueTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The search of the main screen (SearchInTopicView) on phone and tablet, from the app's start: topics by title or
 * synonym, the full-text search of the installed topics (the index's FTS4 SQL through the org.sqlite replacement),
 * a result in a topic not installed, the wait for indexing, an empty query, re-indexing and removal of a topic, and
 * the framework's own index.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {
    private static final String PHONE = "w360dp-h640dp-normal-port-xhdpi";
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";

    private final Device device = new Device();
    /**
     * Counts index-completion events since setUp and only ever increments, so the targets passed
     * to awaitIndexEvent are cumulative: 1 after the startup index, 2 after a re-index, 3 after a
     * removal.
     */
    private int indexed;

    @Before
    public void setUp() throws Exception {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        // Registered before startAndOpenSearch launches the app, so the included topic's first
        // indexing is already counted.
        BestPractice.getEventCentre().registerEventListener(IssueDownloadKeys.INDEX_TASK_COMPLETE, new EventListener() {
            @Override
            public void handleEvent(Event event) {
                indexed++;
            }
        });
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneFindsTopicsByTitleAndSynonymAndOpensOne() {
        findsTopicsByTitleAndSynonymAndOpensOne();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFindsTopicsByTitleAndSynonymAndOpensOne() {
        findsTopicsByTitleAndSynonymAndOpensOne();
    }

    private void findsTopicsByTitleAndSynonymAndOpensOne() {
        startAndOpenSearch(true);
        // Topics mode matches titles: "adults" hits only the asthma topic, hence a single result.
        search("Topics", "adults");
        assertEquals("1 result found", text("footer_text"));
        assertEquals("Asthma in adults", text("topic_title"));
        // "wheeze" is not in the title, so this hit comes through the topic's synonym.
        search("Topics", "wheeze");
        assertEquals("Asthma in adults", text("topic_title"));

        tap("Asthma in adults");
        acceptTerms();
        PageViewActivity reader = device.waitFor(PageViewActivity.class, 10000);
        // The reader gets the topic identifier and the query typed last as intent extras, so the
        // search term travels with the opened topic.
        assertEquals("bp-asthma", reader.getIntent().getStringExtra("page_view_activity_extra_issue"));
        assertEquals("wheeze", reader.getIntent().getStringExtra("extra_key_search_term"));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneSearchesTheTextAndOpensAMatchAtItsPage() {
        searchesTheTextAndOpensAMatchAtItsPage();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSearchesTheTextAndOpensAMatchAtItsPage() {
        searchesTheTextAndOpensAMatchAtItsPage();
    }

    private void searchesTheTextAndOpensAMatchAtItsPage() {
        startAndOpenSearch(true);
        // "airflow" is on the summary and diagnosis pages of the included topic, the only one installed.
        search("Content", "airflow");
        assertEquals("2 results found", text("footer_text"));
        assertTrue(device.visibleText(), device.visibleText().contains("Asthma in adults : Diagnosis"));
        assertTrue(device.visibleText(), device.visibleText().contains("variable airflow obstruction. Spirometry"));
        // The first foreground colour span of the extract must cover exactly the query word, which
        // shows the match is highlighted in place.
        Spanned extract = (Spanned) ((TextView) shown("body_text")).getText();
        ForegroundColorSpan mark = extract.getSpans(0, extract.length(), ForegroundColorSpan.class)[0];
        assertEquals("airflow", extract.subSequence(extract.getSpanStart(mark), extract.getSpanEnd(mark)).toString());

        tap("Asthma in adults : Diagnosis");
        acceptTerms();
        PageViewActivity reader = device.waitFor(PageViewActivity.class, 10000);
        assertEquals("airflow", reader.getIntent().getStringExtra("extra_key_search_term"));
        // Gives the pager time to move from the topic's entry page to the page holding the match
        // before the current page is read.
        device.settle(1500);
        Page shown = ((AppStudioViewPager) device.find("flipper")).getCurrentPage();
        assertEquals("diagnosis.html", shown.getFileUrl());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneResultNotInstalledLeadsToTheStore() {
        resultNotInstalledLeadsToTheStore();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletResultNotInstalledLeadsToTheStore() {
        resultNotInstalledLeadsToTheStore();
    }

    private void resultNotInstalledLeadsToTheStore() {
        startAndOpenSearch(true);
        search("Topics", "persistent cough");
        tap("Assessment of chronic cough");
        assertTrue(device.visibleText(), device.visibleText().contains("Topic not available"));
        tap("Subscribe");
        // Logged out, the store asks for the account first: the user skips it.
        if (BestPractice.getInstance().isSmartPhone()) {
            device.waitFor(PhoneBMJAccountActivity.class, 10000);
            tap("Skip");
        } else {
            device.back();
        }
        device.waitFor(BestPractice.getBestPractice().getStoreActivity(), 10000);
        // The store opens with the tapped topic's title already in its search box.
        assertEquals("Assessment of chronic cough", text("search_bp"));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void contentSearchWaitsForTheIndexThenShowsTheResults() throws Exception {
        // The parse worker is kept busy, as by a large topic, so the included topic waits to be parsed and indexed.
        final CountDownLatch busy = new CountDownLatch(1);
        // This task blocks on the latch and holds the parse worker until countDown, so the
        // included topic's parse job queues behind it and pendingJobCount stays above zero.
        IssueTaskManager.sParseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the worker's interruption is not swallowed.
                    Thread.currentThread().interrupt();
                }
            }
        });
        // false, because waiting for the first index event here would fail after its 30 seconds:
        // indexing cannot start while the latch is closed.
        startAndOpenSearch(false);
        search("Content", "airflow");
        long pending = IssueTaskManager.pendingJobCount();
        assertTrue(pending > 0);
        // The expected message is built from the same plural resource, with the pending count as
        // both quantity and argument, so the assertion follows whatever the count is.
        String waiting = RuntimeEnvironment.getApplication().getResources()
                .getQuantityString(R.plurals.x_topics_to_index, (int) pending, (int) pending);
        assertEquals(waiting, text("wait_for_index_text"));

        // Releasing the latch lets parsing and indexing go on; the loop below polls for up to 30
        // seconds until the results footer appears.
        busy.countDown();
        long end = System.currentTimeMillis() + 30000;
        while (shown("footer_text") == null && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        assertEquals("2 results found", text("footer_text"));
        // Once results show, the waiting message is gone from the screen.
        assertEquals(null, shown("wait_for_index_text"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void anEmptyQueryIsStoredButNotSearched() {
        startAndOpenSearch(true);
        search("Topics", "wheeze");
        assertEquals("wheeze", BestPractice.getBestPractice().getSearchQuery());
        search("Topics", "");
        assertEquals("", BestPractice.getBestPractice().getSearchQuery());
        // No search ran: the last results stay, and no "no results" message shows.
        assertEquals("Asthma in adults", text("topic_title"));
        assertEquals(null, shown("empty_text"));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void reindexingReplacesATopicsRowsAndRemovalDropsThem() {
        startAndOpenSearch(true);
        // The app's own index helper, queried directly so rows are counted without the UI.
        BPSearchDatabaseHelper index = (BPSearchDatabaseHelper) BestPractice.getInstance().getSearchDatabaseHelper();
        BPSearchManager manager = BestPractice.getBestPractice().getBPSearchManager();
        // Two rows, one each for the summary and diagnosis pages.
        assertEquals(2, index.query("airflow").count);

        // Indexes an already indexed topic again; the unchanged count below shows its rows are
        // replaced, not added a second time.
        manager.addIssueToIndex("bp-asthma");
        awaitIndexEvent(2);
        assertEquals(2, index.query("airflow").count);

        manager.removeIssueIndexes("bp-asthma");
        // Removal also fires the completion event, bringing the total to three.
        awaitIndexEvent(3);
        assertEquals(0, index.query("airflow").count);
        assertTrue(index.getIndexedIssueIdentifiers().isEmpty());

        // the page text that indexing reads leaves no file open
        Issue asthma = Issue.issueForIdentifier(BestPractice.getInstance().getReadableDatabase(), "bp-asthma", true);
        String summary = asthma.baseIssuePath(RuntimeEnvironment.getApplication()) + "/summary.html";
        // The number of entries in the Linux per-process descriptor listing, taken as a baseline
        // of open files.
        int open = new File("/proc/self/fd").list().length;
        // 200 reads: if each one left a descriptor open, the count would rise by about 200, well
        // past the margin of 100 allowed for unrelated files.
        for (int i = 0; i < 200; i++) {
            assertTrue(BestPractice.getPageText(summary).contains("airflow"));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    @Config(qualifiers = PHONE)
    public void theFrameworksIndexDropsATopicsRowsAndIsMadeAfreshForANewVersion() throws Exception {
        startAndOpenSearch(true);
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        Issue issue = Issue.issueForIdentifier(db, "bp-asthma", true);
        // Version 1 of the framework index, kept in its own file so it cannot touch the app's
        // index.
        AppStudioSearchHelper2 index = frameworkIndex(1);
        Cursor pages = Page.pagesForIssue(db, issue);
        // Each row of the cursor becomes a Page and is inserted as one record. The cursor is
        // closed only after the loop.
        while (pages.moveToNext()) {
            Page page = new Page();
            page.populateFromCursor(db, pages);
            index.insertRecord(RuntimeEnvironment.getApplication(), db, issue, page);
        }
        pages.close();
        String[] columns = {"KEY_ID"};
        String portrait = PageOrientation.PORTRAIT.toString();
        // A non-null result means a record matched. After deletion the same query gives null.
        assertNotNull(index.getRecordMatches("airflow", portrait, columns));

        index.deleteRecordsById("bp-asthma");
        assertNull(index.getRecordMatches("airflow", portrait, columns));
        // a new version of the index opens on new, empty tables
        assertNull(frameworkIndex(2).getRecordMatches("airflow", portrait, columns));
    }

    /** The framework's own index, which an app without one of its own uses; here in a file beside the app's. */
    private static AppStudioSearchHelper2 frameworkIndex(final int version) {
        // Overrides only the database name and version. The ".framework" suffix keeps this
        // database in a separate file from the app's index.
        return new AppStudioSearchHelper2(RuntimeEnvironment.getApplication()) {
            @Override
            protected String getDatabaseName() {
                return super.getDatabaseName() + ".framework";
            }

            @Override
            protected int getDatabaseVersion() {
                return version;
            }
        };
    }

    private void awaitIndexEvent(int count) {
        // Polls in 100 ms settles for up to 30 seconds, then asserts the exact count, so both a
        // missing and an extra event fail the test.
        long end = System.currentTimeMillis() + 30000;
        while (indexed < count && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        assertEquals(count, indexed);
    }

    /** Starts the app as on a first launch, passes the account prompt, and opens the main screen's search. */
    private void startAndOpenSearch(boolean waitForIndex) {
        device.start(BestPracticeSplash.class);
        boolean phone = BestPractice.getInstance().isSmartPhone();
        // The phone shows the account screen first, skipped to reach the content activity. The
        // tablet reaches the content activity directly, and back closes what is shown over it.
        if (phone) {
            device.waitFor(PhoneBMJAccountActivity.class, 20000);
            device.tap("Skip");
            device.waitFor(TabletContentActivity.class, 5000);
        } else {
            device.waitFor(TabletContentActivity.class, 20000);
            device.settle(500);
            device.back();
        }
        // Content searches need the first index to be done; otherwise results would be missing or
        // the wait message would show.
        if (waitForIndex) {
            awaitIndexEvent(1);
        }
        // The phone opens search from a visible control, the tablet from the options menu.
        if (phone) {
            device.tap("Search");
        } else {
            device.menu("Search");
        }
        device.settle(500);
    }

    /** The terms and privacy policy, asked for before a first topic opens. */
    private void acceptTerms() {
        tap("Read now");
        device.waitFor(BPTCnPPActivity.class, 5000);
        // Two taps on Accept: the first accepts the terms, the second the privacy policy.
        tap("Accept");
        tap("Accept");
    }

    /** Picks the mode, types the query and presses the keyboard's search key. */
    private void search(String mode, String query) {
        device.tap(mode);
        EditText box = (EditText) device.find("search_topics");
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        long end = System.currentTimeMillis() + 10000;
        // Settles at least once. For a non-empty query it keeps settling while the progress
        // indicator shows, for up to 10 seconds. An empty query starts no search, so there is
        // nothing to wait for.
        do {
            device.settle(100);
        } while (query.length() > 0 && shown("progress_indicator") != null && System.currentTimeMillis() < end);
        // A last settle lets the results list draw after the indicator goes.
        device.settle(300);
    }

    private String text(String idName) {
        View view = shown(idName);
        // On failure the message carries the whole visible text, showing what the screen held
        // instead.
        assertNotNull("nothing shows " + idName + " in\n" + device.visibleText(), view);
        return ((TextView) view).getText().toString();
    }

    /** The first view of that id name on the screen, when it shows. */
    private View shown(String idName) {
        // The id is resolved by name against the app package at run time, so no R field is needed
        // for the view.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.dorrovel.bestpractice");
        View view = device.screen().findViewById(id);
        // A view that exists but is hidden, or sits under a hidden parent, counts as not shown.
        return view != null && view.isShown() ? view : null;
    }

    private void tap(String shown) {
        // Each tap is followed by a half-second settle so the screen it leads to is drawn before
        // the next step.
        device.tap(shown);
        device.settle(500);
    }
}

