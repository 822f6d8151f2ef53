/*
 * Robolectric tests that start each framework screen by class or intent through a Device, let the
 * main looper run, and check what the screen shows. Checks mostly go through Device.visibleText,
 * which writes one line for each visible TextView with text, followed by " #" and its id name when
 * it has an id. Waiting is done by polling: waitUntil gives the looper 100 ms at a time until a
 * condition holds or 30 seconds pass, and waitForText then asserts, so a timeout fails with the
 * screen's text. App events reach the events list only through listeners added by listen, which
 * must be called before the action that fires them.
 */
package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.AppStudioSettingsActivity;
import com.bririlin.appstudio.activities.AppStudioSettingsTagsActivity;
import com.bririlin.appstudio.activities.DownloadedActivity;
import com.bririlin.appstudio.activities.PublicationManagerActivity;
import com.bririlin.appstudio.activities.SimpleSettingsActivity;
import com.bririlin.appstudio.activities.StoreActivity;
import com.bririlin.appstudio.activities.StoreForJournalsActivity;
import com.bririlin.appstudio.activities.TabletBookmarkActivity;
import com.bririlin.appstudio.activities.TabletNoteActivity;
import com.bririlin.appstudio.activities.WebViewActivity;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.install.parser.IssueJsonParser;
import com.bririlin.appstudio.install.parser.IssueParserContext;
import com.bririlin.appstudio.util.SharedPreferencesHelper;
import com.bririlin.appstudio.util.subscription.SubscriptionManager;
import com.bririlin.appstudio.view.AppStudioViewPager;
import com.dorrovel.bestpractice.phone.activity.PhoneTopicActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletTopicActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SubscriptionStandInServer;

/**
 * The framework's own screens, each started by its intent as nothing in the app starts them, against the
 * sample content and the stand-ins, with the flags BestPracticeVariableConstants sets.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FrameworkScreensTest {
    private static final String PHONE = "w360dp-h640dp-normal-port-xhdpi";
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh Device with an
     * empty activity stack and no pending results.
     */
    private final Device device = new Device();
    /**
     * Event types in arrival order. Tests compare its toString, so a single event reads as
     * "[CONFIGS_READY]".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so it comes before any activity is started or any config is
        // requested.
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
    }

    /** Store and library: the config's bundles and topics, view a topic, switch to the library, delete there, help. */
    @Test
    @Config(qualifiers = PHONE)
    public void publicationManagerShowsTheStoreAndLibraryOpensAndDeletesTopics() {
        startStore();
        // A contained run of lines, so the title, the description and the button must be adjacent
        // views in the depth-first order visibleText walks.
        waitForText("Asthma in adults #featured_title\nDiagnosis and management of asthma in adults. #featured_description\nView");
        String shown = device.visibleText();
        assertTrue(shown, shown.contains("All topics #feature_subscription_title"));
        assertTrue(shown, shown.contains("Cardiology #feature_subscription_title"));
        assertTrue(shown, shown.contains("Essential hypertension #featured_title\n"
                + "Diagnosis and treatment of high blood pressure with no secondary cause. #featured_description\nBuy"));
        // tap acts on the first match in a depth-first walk of the screen, so this is the first
        // featured row's View button.
        device.tap("View");
        device.waitFor(PhoneTopicActivity.class, 10000);
        device.back();
        // back sends the key to the reader. The next settle pops the finished reader and restarts
        // and resumes the manager below it.
        device.waitFor(PublicationManagerActivity.class, 5000);

        // Chooses the library as if it were picked in the action bar's navigation. The next
        // waitForText gives the looper time to rebuild the list.
        device.top().getActionBar().setSelectedNavigationItem(PublicationManagerActivity.LIBRARY);
        waitForText("Library");
        // The topic that the store offered with Buy must not be listed among the downloaded ones.
        assertFalse(device.visibleText().contains("Essential hypertension"));
        // find matches id names too, so this is the featured row's container. The OK that follows
        // is found in the confirmation dialog because Device.screen prefers a showing dialog.
        device.find("featured_container").performLongClick();
        device.tap("OK");
        waitForText("Nothing has been downloaded yet.");
        // The screen can change before the stored issue does, so the cleared download date is
        // polled on its own.
        waitUntil(() -> asthma().downloadedDate == null);

        device.menu("Help");
        // peekNextStartedActivity reads the help intent without taking it from the shadow's queue.
        assertEquals(device.top().getString(R.string.help_link), shadowOf(device.top()).peekNextStartedActivity().getDataString());
    }

    /** On a tablet: a pull refreshes the config; the bookmark and note managers open from the menu. */
    @Test
    @Config(qualifiers = TABLET)
    public void publicationManagerRefreshesOnAPullAndOpensBookmarksAndNotes() {
        startStore();
        // On the tablet layout the row's button carries the featured_action id, which this line
        // waits for.
        waitForText("View #featured_action");
        // Registered only after the store has loaded, so only the refresh started by the pull
        // below is counted.
        listen("CONFIGS_READY");
        View list = device.top().findViewById(R.id.ptr_layout);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t. The finger goes down at y 50, is dragged to y
        // 600 (550 px) 10 ms later, and is lifted there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 600, 0));
        // Checked with no settle in between, so the indicator must show as soon as the finger is
        // lifted.
        assertTrue(device.visibleText().contains("Refreshing..."));
        waitUntil(() -> !device.visibleText().contains("Refreshing..."));
        // Exactly one config-ready event for the single pull.
        assertEquals("[CONFIGS_READY]", events.toString());

        // Device.menu builds the options menu itself when the shadow holds none, then clicks the
        // item whose title matches, ignoring case.
        device.menu("Bookmarks");
        device.waitFor(TabletBookmarkActivity.class, 5000);
        device.back();
        device.waitFor(PublicationManagerActivity.class, 5000);
        device.menu("Notes");
        device.waitFor(TabletNoteActivity.class, 5000);
    }

    /** The store alone: with the free grant of the included topics, the bundles still offered and the others to buy. */
    @Test
    @Config(qualifiers = TABLET)
    public void storeOffersTheBundlesWhoseBuyEndsUnpurchased() throws Exception {
        // Installing the free topic records its grant. The query then proves there is exactly one
        // MarketHistory row for the included-topics product.
        installIncludedTopic();
        try (Cursor rows = AppStudioCore.getInstance().getReadableMarketDatabase()
                .rawQuery("SELECT _id FROM MarketHistory WHERE productId='com.dorrovel.bestpractice.includedtopics'", null)) {
            assertEquals(1, rows.getCount());
        }
        // The private start helper adds 300 ms of looper time after the start.
        start(StoreActivity.class);
        waitForText("Respiratory #feature_subscription_title");
        assertTrue(device.visibleText().contains("Assessment of chronic cough #featured_title\n"
                + "Working out the cause of a cough lasting more than eight weeks. #featured_description\nBuy"));
        // (?s) lets .* run across lines, and the greedy match cuts everything up to the last
        // action-bar title line. What is left must be only the search item, so the action bar
        // shows no other text.
        assertEquals("Search #menu_search", device.visibleText().replaceAll("(?s).*BP #action_bar_title\n", "").trim());
        listen("PURCHASE_REQUEST_CANCELLED");
        device.tap("Subscribe");
        // Polls until any event arrives, then checks that it is exactly one cancellation.
        waitUntil(() -> !events.isEmpty());
        assertEquals("[PURCHASE_REQUEST_CANCELLED]", events.toString());
        // The cancelled subscribe must leave no purchase other than the included-topics grant.
        try (Cursor rows = AppStudioCore.getInstance().getReadableMarketDatabase()
                .rawQuery("SELECT _id FROM MarketHistory WHERE productId<>'com.dorrovel.bestpractice.includedtopics'", null)) {
            assertEquals(0, rows.getCount());
        }
    }

    /** The journals store lists the topics under their year; the included one opens in the reader. */
    @Test
    @Config(qualifiers = PHONE)
    public void journalsStoreListsTopicsByYearAndOpensTheIncludedOne() {
        start(StoreForJournalsActivity.class);
        waitForText("Asthma in adults #issue_title\nDiagnosis and management of asthma in adults. #issue_description\nView");
        // The year header comes right before the first title of that year in visibleText's order.
        assertTrue(device.visibleText().contains("2024 #published_year\nEssential hypertension #issue_title"));
        device.tap("View");
        device.waitFor(PhoneTopicActivity.class, 10000);
    }

    /** Downloaded: the drawer reopens the topic last read at its page; a long press selects, select all and delete remove it; the drawer leads to the store. */
    @Test
    @Config(qualifiers = PHONE)
    public void downloadedReopensTheTopicLastReadDeletesSelectedTopicsAndItsDrawerOpensTheStore() {
        installIncludedTopic();
        Activity downloaded = start(DownloadedActivity.class);
        // Opens a named page directly from the downloaded screen, which makes this topic the one
        // last read at that page.
        AppStudioCore.getInstance().startPageViewActivity(downloaded, "bp-asthma", "bp-asthma-management-portrait", false);
        device.waitFor(PhoneTopicActivity.class, 10000);
        device.back();
        device.waitFor(DownloadedActivity.class, 5000);
        // home() clicks android.R.id.home, which opens the drawer that holds the current-reading
        // entry.
        home();
        assertEquals("Asthma in adults", ((TextView) device.top().findViewById(R.id.left_menu_current_reading_title)).getText().toString());
        device.top().findViewById(R.id.left_menu_current_reading).performClick();
        device.waitFor(PhoneTopicActivity.class, 10000);
        // Reopened from the drawer, the reader must land on the page first opened, not the topic's
        // first page.
        assertEquals("bp-asthma-management-portrait", shownPageId());
        device.back();
        device.waitFor(DownloadedActivity.class, 5000);

        assertTrue(device.visibleText().contains("Asthma in adults #featured_title"));
        device.find("featured_container").performLongClick();
        // A long press starts selection mode with one row chosen. Select all and Delete then act
        // in that mode, and OK confirms in the dialog.
        waitForText("1 selected");
        device.tap("Select all");
        device.tap("Delete");
        device.tap("OK");
        waitForText("Nothing has been downloaded yet.");
        waitUntil(() -> asthma().downloadedDate == null);

        home();
        waitForText("You are not logged in");
        // With nothing downloaded, the drawer hides its current-reading entry.
        assertEquals(View.GONE, device.top().findViewById(R.id.left_menu_current_reading).getVisibility());
        device.tap("Store");
        device.waitFor(PublicationManagerActivity.class, 5000);
    }

    /** The drawer's account entry offers the print-subscriber login, which the subscription stand-in refuses. */
    @Test
    @Config(qualifiers = TABLET)
    public void drawerAccountLoginIsRefusedByTheSubscriptionServer() throws Exception {
        int port;
        // Binding to port 0 makes the system choose a free port. The socket is closed again so the
        // server below can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SubscriptionStandInServer server = new SubscriptionStandInServer();
        server.start(port);
        // The API address is set before the activity starts and points at the local server's base
        // path.
        System.setProperty("appstudio.subscription.api_url", "http://127.0.0.1:" + port + "/selvevio/");
        start(DownloadedActivity.class);
        home();
        device.tap("More");
        device.settle(300);
        // The popup's views are outside the activity's window and any dialog, so Device.find
        // cannot reach them. The account entry is clicked through the shadow application's latest
        // popup instead.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.account_section).performClick();
        // 700 ms of looper time for the login form to show before its fields are looked up by id
        // name.
        device.settle(700);
        ((TextView) device.find("email_address")).setText("reader@example.com");
        ((TextView) device.find("password")).setText("secret");
        // Registered just before the tap so the failed login's event is the only one counted.
        listen(SubscriptionManager.EVENT_USER_AUTHENTICATION_FAILURE);
        device.tap("Log in");
        waitForText("The e-mail address or password is not recognised.");
        assertEquals("[" + SubscriptionManager.EVENT_USER_AUTHENTICATION_FAILURE + "]", events.toString());
        assertFalse(AppStudioCore.getInstance().getSubscriptionManager().isLogin());
        server.stop();
    }

    /** Phone settings: the sort order switches, restore goes through the billing stand-in, the version shows. */
    @Test
    @Config(qualifiers = PHONE)
    public void settingsSwitchSortOrderRestorePurchasesAndShowTheVersion() throws Exception {
        start(AppStudioSettingsActivity.class);
        // The phone layout hides the font setting, while the tablet test expects it visible.
        assertEquals(View.GONE, device.top().findViewById(R.id.font_setting).getVisibility());
        listen("CONFIGS_READY");
        // Switching the order also asks for a config refresh, which the listener registered just
        // before records as one event.
        device.tap("Sort order");
        waitForText("Downloaded date");
        assertEquals(Issue.getDownloadedDateField(), sortOrder());
        assertEquals("[CONFIGS_READY]", events.toString());

        // The billing manager is created and given 300 ms of looper time before the owned purchase
        // is added.
        AppStudioCore.getInstance().getBillingManager();
        device.settle(300);
        // An owned in-app purchase with state 0, bought a minute ago. Its orderId is the key that
        // restored() looks up afterwards.
        Standins.playStore.addOwnedPurchase("inapp", new JSONObject().put("orderId", "GPA.7")
                .put("packageName", "com.dorrovel.bestpractice").put("productId", "android.test.purchased")
                .put("purchaseTime", System.currentTimeMillis() - 60000).put("purchaseState", 0)
                .put("developerPayload", "inapp7").put("purchaseToken", "token-7").toString(), "");
        device.tap("Restore purchases");
        // The toast is checked at once, with no settle, so it shows synchronously on the tap.
        assertEquals("Restoring your purchases…", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> restored("GPA.7"));
        assertTrue(restored("GPA.7"));
        device.tap("Version");
        assertEquals("1.0", ShadowToast.getTextOfLatestToast());
    }

    /** Tablet settings, with the topic installed in two font sizes: the larger one chosen, the reader shows its pages. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletSettingsFontSizeChoosesThePagesTheReaderShows() throws Exception {
        installIncludedTopic();
        // A page template. For example, String.format(page, "summary-2", 2) gives
        // {'id':'summary-2','file':'summary.html','fontSize':2,'orientation':'landscape'}. The
        // org.json parser accepts single-quoted strings.
        String page = "{'id':'%s','file':'summary.html','fontSize':%d,'orientation':'landscape'}";
        // One section with two pages of the same file, in font sizes 1 (the default) and 2. The
        // reader's choice between them shows which size the setting picked.
        Issue twoSizes = new IssueJsonParser(new IssueParserContext()).parse(new JSONObject()
                .put("id", "bp-asthma").put("title", "Asthma in adults")
                .put("fonts", new JSONArray("[{'size':1,'default':true},{'size':2}]"))
                .put("sections", new JSONArray("[{'title':'Summary','contents':[{'id':'bp-asthma-summary','title':'Summary',"
                        + "'pages':[" + String.format(page, "summary-1", 1) + "," + String.format(page, "summary-2", 2) + "]}]}]"))
                .toString());
        // The date is set before saving so the rebuilt issue counts as downloaded.
        twoSizes.setDownloadedDate(new Date());
        twoSizes.save(AppStudioCore.getInstance().getWritableDatabase());

        start(AppStudioSettingsActivity.class);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.font_setting).getVisibility());
        device.tap("A+");
        device.tap("A+");
        // The three lines carry no " #" suffix because those views have no id. After two A+ taps
        // the value shown is 2, the largest size defined.
        assertTrue(device.visibleText(), device.visibleText().contains("A-\n2\nA+"));
        // No page id is given, so the reader picks the page itself. summary-2 proves it used the
        // chosen font size.
        AppStudioCore.getInstance().startPageViewActivity(device.top(), "bp-asthma", null, false);
        device.waitFor(TabletTopicActivity.class, 10000);
        assertEquals("summary-2", shownPageId());
    }

    /** Tablet settings: the sort spinner puts the store's downloaded topics first. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletSettingsSortTheStoreByDownloadedDate() {
        startStore();
        waitForText("View #featured_action");
        // firstTopic reads the first featured title on screen, so before any sorting the store
        // starts with this topic.
        assertEquals("Essential hypertension", firstTopic());
        start(AppStudioSettingsActivity.class);
        ((Spinner) device.top().findViewById(R.id.settings_app_settings_sorting_order_spinner)).setSelection(1);
        // setSelection only posts its change, so the looper needs time before the preference is
        // read.
        device.settle(300);
        assertEquals(Issue.getDownloadedDateField(), sortOrder());
        device.back();
        device.waitFor(PublicationManagerActivity.class, 5000);
        // The store re-sorts after coming back, so this polls until the downloaded topic leads.
        waitUntil(() -> firstTopic().equals("Asthma in adults"));
        assertEquals("Asthma in adults", firstTopic());
    }

    /** Tags: the user's tags listed; a long press renames, a tap selects and the menu deletes. */
    @Test
    @Config(qualifiers = PHONE)
    public void settingsTagsRenameAndDelete() throws Exception {
        for (String name : new String[] { "Asthma", "Reading" }) {
            UserTag tag = new UserTag();
            tag.name = name;
            tag.save(AppStudioCore.getInstance().getWritableDatabase());
        }
        start(AppStudioSettingsActivity.class);
        device.tap("Tags");
        device.waitFor(AppStudioSettingsTagsActivity.class, 5000);
        device.settle(300);
        assertTrue(device.visibleText().startsWith("Asthma #tag_name\nReading #tag_name"));
        ListView list = (ListView) device.top().findViewById(R.id.settings_tag_list);
        // Calls the long-click listener directly for position 1, the second tag. getChildAt(1)
        // matches it only while the list starts at its first row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ((TextView) device.find("Reading")).setText("Journal club");
        device.tap("OK");
        device.settle(300);
        // A plain tap on a row goes through the list's item click and selects the tag that the
        // Delete menu item then removes.
        device.tap("Asthma");
        device.menu("Delete");
        device.tap("OK");
        device.settle(300);
        // Only the renamed tag is left, and the next line belongs to the title that follows the
        // list.
        assertTrue(device.visibleText().startsWith("Journal club #tag_name\nTags"));
        assertEquals(1, UserTag.getAllUserDefinedTags().size());
    }

    /** The preference screen: help opens the help page; the about category is gone with its entries off. */
    @Test
    @Config(qualifiers = PHONE)
    public void simpleSettingsOpenHelpWithoutTheAboutCategory() {
        start(SimpleSettingsActivity.class);
        // An exact match, so the screen shows only the Help entry besides the title. Nothing from
        // the about category may appear.
        assertEquals("Help #title\nSettings #action_bar_title\n", device.visibleText());
        device.tap("Help");
        Intent help = shadowOf(device.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(device.top().getString(R.string.help_link), help.getDataString());
    }

    /** The in-app browser loads the page it is given, reloads on request, and goes back once it has history. */
    @Test
    @Config(qualifiers = TABLET)
    public void webViewLoadsItsPageReloadsAndGoesBack() {
        String terms = "http://127.0.0.1:" + Standins.CONTENT_PORT + "/terms.html";
        device.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.URL, terms));
        WebView web = (WebView) device.top().findViewById(R.id.local_web_view_web_view);
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());
        device.tap("Reload");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The view whose id name is pre has no click listener yet, while the page has no history
        // to go back to.
        assertFalse(device.find("pre").hasOnClickListeners());
        // a link followed in the page, which then finishes loading with a page to go back to
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("http://127.0.0.1:" + Standins.CONTENT_PORT + "/privacy.html");
        device.settle(100);
        device.tap("Back");
        // One goBack call for the single Back tap.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /**
     * Returns the activity Device.start put on top. Activities it asks for during the 300 ms
     * settle can end up above it.
     */
    private Activity start(Class<? extends Activity> screen) {
        Activity activity = device.start(screen);
        device.settle(300);
        return activity;
    }

    /** The publication manager on its store view (the view last chosen is kept for the process). */
    private void startStore() {
        // The view chosen is kept for the process, so the store is selected explicitly each time.
        start(PublicationManagerActivity.class).getActionBar().setSelectedNavigationItem(PublicationManagerActivity.STORE);
        device.settle(300);
    }

    private void home() {
        shadowOf(device.top()).clickMenuItem(android.R.id.home);
        device.settle(300);
    }

    private void listen(String... types) {
        // Each call adds a new listener for the given types, and every listener appends the type
        // to the same list.
        AppStudioCore.getEventCentre().registerEventListener(e -> events.add(e.getType()), types);
    }

    /** The included topic installed as the app's config refresh does it. */
    private void installIncludedTopic() {
        // The refresh installs the included topic. The wait ends when the issue exists and has a
        // download date, or after 30 seconds, when the assertion reports it.
        AppStudioCore.getInstance().getApplicationConfigManager().requestRefreshApplicationConfig();
        waitUntil(() -> asthma() != null && asthma().downloadedDate != null);
        assertNotNull(asthma().downloadedDate);
    }

    private String shownPageId() {
        // The identifier of the page the reader's pager shows now.
        return ((AppStudioViewPager) device.top().findViewById(R.id.flipper)).getCurrentPage().getIdentifier();
    }

    private String firstTopic() {
        String shown = device.visibleText();
        // For example, "BP #action_bar_title\nAsthma in adults #featured_title\n…" finds the index
        // of the first featured title. The substring before it, cut after its last newline, is
        // "Asthma in adults". It returns "" when no featured title shows.
        int end = shown.indexOf(" #featured_title");
        return end < 0 ? "" : shown.substring(0, end).replaceAll("(?s).*\n", "");
    }

    private static Issue asthma() {
        // Null until the issue is in the database, which is why the waits test for null before
        // reading downloadedDate.
        return Issue.issueForIdentifier(AppStudioCore.getInstance().getReadableDatabase(), "bp-asthma", true);
    }

    private static String sortOrder() {
        // The stored sort field, or null while no order has been chosen.
        return SharedPreferencesHelper.getUsersSettingsPreferences(RuntimeEnvironment.getApplication())
                .getString(AppStudioSettingsActivity.SORTING_ORDER, null);
    }

    private static boolean restored(String orderId) {
        // Restored means exactly one MarketHistory row carries the order id.
        try (Cursor rows = AppStudioCore.getInstance().getReadableMarketDatabase()
                .rawQuery("SELECT _id FROM MarketHistory WHERE orderId=?", new String[] { orderId })) {
            return rows.getCount() == 1;
        }
    }

    private void waitForText(String text) {
        waitUntil(() -> device.visibleText().contains(text));
        // A second check after the wait, so a timeout fails with the whole screen text as its
        // message.
        assertTrue(device.visibleText(), device.visibleText().contains(text));
    }

    private void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any settle, so a condition already true costs no looper
        // time. On timeout it returns quietly and the caller's assertion reports the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            device.settle(100);
        }
    }
}
