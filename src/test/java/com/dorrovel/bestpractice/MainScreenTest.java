package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.bririlin.appstudio.notification.UAIntentReceiver;
import com.dorrovel.bestpractice.activity.BPTCnPPActivity;
import com.dorrovel.bestpractice.activity.BPWebViewActivity;
import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.phone.activity.PhoneBMJAccountActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneContentActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletContentActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletTopicActivity;
import com.dorrovel.bestpractice.util.BPTCnPPHelper;
import com.urbanairship.push.PushManager;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.ContentServer;

/**
 * The start and the main screen, as a user meets them on a first start against the sample content: the
 * splash hands over to the main screen, the account prompt is passed, the topics are filtered by category,
 * by type and to "my topics only", and the included topic opens in the reader once the terms and the
 * privacy policy are accepted; an opened notification starts the app; a promo splash page shows on later launches.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenTest {
    /**
     * Robolectric resource qualifiers: width and height in dp, screen size, orientation and
     * density, so phone tests get a normal portrait screen and tablet tests an xlarge landscape
     * one, and the app picks its phone or tablet activities from them.
     */
    private static final String PHONE = "w360dp-h640dp-normal-port-xhdpi";
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";
    /**
     * The sample content's full list in the order shown; tests compare with List.equals, so both
     * order and count must match.
     */
    private static final List<String> ALL_TOPICS = Arrays.asList("Assessment of chronic cough", "Asthma in adults",
            "Bronchial asthma", "Essential hypertension", "High blood pressure", "Persistent cough");

    /**
     * JUnit makes a new test instance per test method, so each test starts from a fresh Device.
     */
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneStartShowsTheSplashThenTheAccountPromptThenTheTopics() {
        // The splash's portrait-only view shows that the phone qualifier chose the portrait
        // layout.
        assertTrue(device.start(BestPracticeSplash.class).findViewById(R.id.start_splash_portrait) != null);
        device.waitFor(PhoneBMJAccountActivity.class, 60000);
        device.tap("Skip");
        device.waitFor(PhoneContentActivity.class, 10000);
        // The list fills after the screen appears, so a single check right after waitFor could see
        // an empty list.
        waitUntil(() -> topics().equals(ALL_TOPICS));
        assertEquals("All topics", text(R.id.content_title));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletStartShowsTheAccountDialogOverTheTopicsUntilDismissed() {
        assertTrue(device.start(BestPracticeSplash.class).findViewById(R.id.start_splash_landscape) != null);
        device.waitFor(TabletContentActivity.class, 60000);
        // The tablet shows the account prompt as a dialog over the main screen rather than as its
        // own activity, and it needs a looper run to appear.
        device.settle(300);
        assertTrue(device.visibleText().contains("Create account"));
        device.back();
        device.settle(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ALL_TOPICS, topics());
        // The category pane lists "Respiratory" in a view whose id is content_title.
        assertTrue(device.visibleText().contains("Respiratory #content_title"));
    }

    /** A tablet turned during the splash makes the splash again: the main screen opens once. */
    @Test
    @Config(qualifiers = TABLET)
    public void aSplashTurnedOpensTheMainScreenOnce() throws Exception {
        device.start(BestPracticeSplash.class);
        device.turn();
        // Real-time sleep, which does not run the main looper, so any delayed start from either
        // splash instance is only queued.
        Thread.sleep(5000);
        int mains = 0;
        // getNextStartedActivity removes each intent it returns, so the loop drains every start
        // recorded, and a duplicate main screen would count as 2.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            mains += TabletContentActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    /** An opened push notification, sent to the receiver that the app gives the push service, starts the app. */
    @Test
    @Config(qualifiers = TABLET)
    public void anOpenedNotificationStartsTheAppAtTheSplashThenTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // setClass makes the broadcast explicit, delivering it to the receiver without relying on
        // any intent filter.
        app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).setClass(app, UAIntentReceiver.class)
                .putExtra(PushManager.EXTRA_ALERT, "A topic was updated"));
        device.waitFor(BestPracticeSplash.class, 5000);
        device.waitFor(TabletContentActivity.class, 30000);
    }

    /**
     * A promo splash page in the config (the test's own, served through the device's HTTP proxy) is not shown over
     * the first launch's account prompt, then on the next launches as often as the config says.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void thePromoSplashPageShowsOnTheLaunchesAfterTheFirstAsOftenAsTheConfigSays() throws Exception {
        // The stub content is copied into a temp directory so that config.json can be rewritten
        // without changing the shared stubs. Files.walk lists each directory before its entries,
        // so subdirectories exist before their files are copied. The root itself relativizes to ""
        // and copies onto the temp directory.
        Path content = Files.createTempDirectory("content");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/content"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, content.resolve(Paths.get("stubs/content").relativize(file).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String promo = "http://127.0.0.1:" + Standins.CONTENT_PORT + "/terms.html";
        JSONObject config = new JSONObject(new String(Files.readAllBytes(content.resolve("config.json")), StandardCharsets.UTF_8));
        // showCount is written as the string "1", not a number.
        config.put("splashPage", new JSONObject().put("url", promo).put("date", "2026-12-01T00:00:00Z").put("showCount", "1"));
        Files.write(content.resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
        ContentServer server = new ContentServer(content.toFile(), 0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.getBaseUrl().replaceAll(".*:(\\d+)/", "$1"));
        // The JDK's default non-proxy list covers localhost and 127.*, which would send the promo
        // request around the proxy.
        System.setProperty("http.nonProxyHosts", "");
        try {
            // First launch: the account dialog shows instead of the promo, and back dismisses it.
            device.start(BestPracticeSplash.class);
            device.waitFor(TabletContentActivity.class, 60000);
            device.settle(300);
            assertTrue(device.visibleText().contains("Create account"));
            device.back();

            // Second launch: the promo opens in the web view with the configured URL, and back
            // returns to the main screen.
            device.start(BestPracticeSplash.class);
            assertEquals(promo, device.waitFor(BPWebViewActivity.class, 30000).getIntent().getStringExtra(BPWebViewActivity.WEB_URL));
            device.back();
            device.waitFor(TabletContentActivity.class, 5000);

            // Third launch: with a showCount of 1 used up, no promo appears; the 2 s settle gives
            // a late web view time to come on top.
            device.start(BestPracticeSplash.class);
            device.waitFor(TabletContentActivity.class, 30000);
            device.settle(2000);
            assertTrue(device.top() instanceof TabletContentActivity);

            // a new promo page that comes without a date shows on the next launch
            String next = "http://127.0.0.1:" + Standins.CONTENT_PORT + "/privacy.html";
            // A page without a date shows again even though the previous page's count is used up.
            config.put("splashPage", new JSONObject().put("url", next).put("showCount", "1"));
            Files.write(content.resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
            device.start(BestPracticeSplash.class);
            assertEquals(next, device.waitFor(BPWebViewActivity.class, 30000).getIntent().getStringExtra(BPWebViewActivity.WEB_URL));
        } finally {
            // The JVM-wide proxy properties are cleared even on failure, or later tests in the
            // same JVM would route HTTP through a stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneCategoryChosenInTheDrawerFiltersTheTopics() {
        startPhone();
        device.tap("Categories");
        device.settle(300);
        device.tap("Cardiology");
        // Only the two cardiology topics remain, in list order.
        waitUntil(() -> topics().equals(Arrays.asList("Essential hypertension", "High blood pressure")));
        assertEquals("Cardiology", text(R.id.content_title));
        // The filtered phone list drops the "Included Topics" text.
        assertFalse(device.visibleText().contains("Included Topics"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCategoryChosenInThePaneFiltersTheTopics() {
        startTablet();
        device.tap("Respiratory");
        waitUntil(() -> topics().equals(Arrays.asList("Assessment of chronic cough", "Asthma in adults",
                "Bronchial asthma", "Persistent cough")));
        // On the tablet the chosen category shows in the action bar title.
        assertEquals("Respiratory", device.top().getActionBar().getTitle().toString());
        device.tap("All topics");
        waitUntil(() -> topics().equals(ALL_TOPICS));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void typeButtonsShowConditionsOrSymptomsOnly() {
        startPhone();
        // The Conditions and Symptoms selections split the six topics into four and two; All
        // brings back the full list.
        device.tap("Conditions");
        waitUntil(() -> topics().equals(Arrays.asList("Asthma in adults", "Bronchial asthma",
                "Essential hypertension", "High blood pressure")));
        device.tap("Symptoms");
        waitUntil(() -> topics().equals(Arrays.asList("Assessment of chronic cough", "Persistent cough")));
        device.tap("All");
        waitUntil(() -> topics().equals(ALL_TOPICS));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void myTopicsOnlyShowsTheDownloadedTopicsUntilUnticked() {
        startPhone();
        // A row turns enabled only once its topic is on the device, so the filter is not tapped
        // before the download finishes.
        waitUntil(() -> device.rowEnabled("Asthma in adults"));
        device.tap("My topics only");
        // The two downloaded topics remain; the same tap again restores the full list and removes
        // the notice.
        waitUntil(() -> topics().equals(Arrays.asList("Asthma in adults", "Bronchial asthma")));
        assertTrue(device.visibleText().contains("Only your downloaded topics are shown"));
        device.tap("My topics only");
        waitUntil(() -> topics().equals(ALL_TOPICS));
        assertFalse(device.visibleText().contains("Only your downloaded topics are shown"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void includedTopicOpensInTheReaderOnceTermsAndPrivacyAreAccepted() {
        startTablet();
        waitUntil(() -> device.rowEnabled("Asthma in adults"));
        // The first tap is cancelled, and the main screen must stay on top with no reader opened.
        device.tap("Asthma in adults");
        device.settle(300);
        device.tap("Cancel");
        device.settle(300);
        assertTrue(device.top() instanceof TabletContentActivity);

        device.tap("Asthma in adults");
        device.settle(300);
        device.tap("Read now");
        BPTCnPPActivity terms = device.waitFor(BPTCnPPActivity.class, 10000);
        // The first Accept leaves the same terms screen on top with acceptance still unset; only
        // the second Accept records it.
        device.tap("Accept");
        assertTrue(device.top() == terms && !BPTCnPPHelper.isTCnPPAccepted());
        device.tap("Accept");
        assertTrue(BPTCnPPHelper.isTCnPPAccepted());
        Activity reader = device.waitFor(TabletTopicActivity.class, 30000);
        // The reader gets the topic's identifier as an extra and the topic name as its title.
        assertEquals("bp-asthma", reader.getIntent().getStringExtra("page_view_activity_extra_issue"));
        assertEquals("Asthma in adults", reader.getTitle().toString());

        // the next check, as on the next start: the terms page comes without a Last-Modified header, and a
        // changed privacy policy is to be accepted again
        File termsPage = new File("stubs/content/terms.html");
        File privacyPage = new File("stubs/content/privacy.html");
        long termsModified = termsPage.lastModified();
        long privacyModified = privacyPage.lastModified();
        try {
            // A modification time of 0 is the epoch, and the privacy page becomes one minute
            // (60000 ms) newer than before. The original times are restored in finally because
            // these are the shared stub files on disk.
            termsPage.setLastModified(0);
            privacyPage.setLastModified(privacyModified + 60000);
            BPTCnPPHelper.downloadLatestTCnPP();
            // Acceptance is cleared asynchronously after the new download, so it is polled rather
            // than checked once.
            waitUntil(() -> !BPTCnPPHelper.isTCnPPAccepted());
        } finally {
            termsPage.setLastModified(termsModified);
            privacyPage.setLastModified(privacyModified);
        }
    }

    /**
     * The account prompt covers the topics once (paused, then resumed); the topics of All topics (granted by the
     * test's own call), downloaded as the store's Download does, become openable in the list shown.
     */
    @Test
    @Config(qualifiers = PHONE)
    public void topicsInstalledAfterTheListCameBackBecomeOpenable() {
        startPhone();
        // The row starts disabled and must turn enabled without the list being reopened.
        assertFalse(device.rowEnabled("Essential hypertension"));
        Device.grantAllTopics().download();
        waitUntil(() -> device.rowEnabled("Essential hypertension"));
    }

    /** A tablet turned while the topic tapped is looked up keeps the topics, and opens none. */
    @Test
    @Config(qualifiers = TABLET)
    public void aTabletTurnedWhileATopicOpensKeepsTheTopics() {
        startTablet();
        waitUntil(() -> device.rowEnabled("Asthma in adults"));
        device.tap("Asthma in adults");
        device.settle(300);
        device.tap("Read now");
        device.waitFor(BPTCnPPActivity.class, 10000);
        device.tap("Accept");
        // the lookup of the topic's page, which the accepted terms start, waits until the tablet has turned
        CountDownLatch turned = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking task holds back every
        // AsyncTask queued after it until the latch opens. The interrupt flag is restored if the
        // wait is cut short.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                turned.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        device.tap("Accept");
        // The turn happens while the blocked lookup is pending; the latch is released only
        // afterwards, and 2 s later the main screen must still be on top.
        device.waitFor(TabletContentActivity.class, 10000);
        device.turn();
        turned.countDown();
        device.settle(2000);
        assertTrue(device.top() instanceof TabletContentActivity);
    }

    private void startPhone() {
        device.start(BestPracticeSplash.class);
        device.waitFor(PhoneBMJAccountActivity.class, 60000);
        device.tap("Skip");
        device.waitFor(PhoneContentActivity.class, 10000);
        // The view named tutorial_image is tapped before the list is checked.
        device.tap("tutorial_image");
        waitUntil(() -> topics().equals(ALL_TOPICS));
    }

    private void startTablet() {
        device.start(BestPracticeSplash.class);
        device.waitFor(TabletContentActivity.class, 60000);
        device.settle(300);
        // Back dismisses the tablet's account dialog, as in the tablet start test.
        device.back();
        device.tap("tutorial_image");
        waitUntil(() -> topics().equals(ALL_TOPICS));
    }

    /** The topic titles the list shows, in order. */
    private List<String> topics() {
        List<String> titles = new ArrayList<>();
        for (String line : device.visibleText().split("\n")) {
            // Only lines from views with id article_title are kept, with the " #article_title"
            // suffix cut off, so "Asthma in adults #article_title" gives "Asthma in adults".
            if (line.endsWith(" #article_title")) {
                titles.add(line.substring(0, line.length() - " #article_title".length()));
            }
        }
        return titles;
    }

    private String text(int id) {
        // Fails with an exception rather than an assertion if the top activity has no such view or
        // it is not a TextView.
        return ((android.widget.TextView) device.top().findViewById(id)).getText().toString();
    }

    private void waitUntil(BooleanSupplier condition) {
        // One 60-second deadline per call; the failure message carries the top activity and its
        // visible text for diagnosis.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on " + device.top() + ":\n" + device.visibleText(), System.currentTimeMillis() < end);
            // Each poll settles the looper for 100 ms, letting posted UI work run before the
            // condition is checked again.
            device.settle(100);
        }
    }
}
