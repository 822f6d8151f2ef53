package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.ApplicationConfigManager;
import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.config.BestPracticeJsonParser;
import com.dorrovel.bestpractice.db.Category;
import com.dorrovel.bestpractice.db.IssueSynonyms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The config JSON of the content server's stand-in, fetched by the config manager that the splash asks, is parsed
 * into the database by BestPracticeConfigParserTask, and each refresh's result is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class ConfigRefreshTest {
    private final Device device = new Device();
    /**
     * Holds the suffix of each broadcast action: UPDATED, REFRESHED or UPDATE_FAILED.
     */
    private final List<String> results = new ArrayList<>();
    private ApplicationConfigManager manager;

    @Before
    public void setUp() throws Exception {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        manager = BestPractice.getInstance().getApplicationConfigManager();
        // Registered before any fetch so that the splash's first result is caught.
        manager.registerForApplicationConfigJsonUpdates(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips everything up to ACTION_APPLICATION_CONFIG_. For example, an action
                // ending ACTION_APPLICATION_CONFIG_UPDATED becomes UPDATED.
                results.add(intent.getAction().replaceFirst(".*ACTION_APPLICATION_CONFIG_", ""));
            }
        });
    }

    @Test
    public void theSplashsFetchIsParsedIntoTheDatabaseAndAnUnchangedFetchIsARefresh() throws Exception {
        device.start(BestPracticeSplash.class);
        // The first fetch into an empty database is UPDATED.
        awaitResults(1);
        assertEquals(List.of("UPDATED"), results);

        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        assertEquals(3, Issue.allIssuesByPublishedDate(db).size());
        assertEquals("Asthma in adults", Issue.issueForIdentifier(db, "bp-asthma", false).getTitle());
        assertNotNull(Subscription.subscriptionForIdentifier("com.bmj.bp.renewable.all", false));
        // Categories come back in name order, and the included bundle's category is among them.
        assertEquals(List.of("Cardiology", "Included Topics", "Respiratory"), names(Category.getCategoryList(db)));
        assertNotNull(ApplicationConfig.getRecord(RuntimeEnvironment.getApplication(), db).getConfigJson());
        // the app's own receiver reloaded the bundles on the update
        assertFalse(BestPractice.getBestPractice().getAllBundles().isEmpty());

        // The same server gives the same config, so the second fetch is REFRESHED. The topics stay
        // at three, not doubled.
        manager.requestRefreshApplicationConfig();
        awaitResults(2);
        assertEquals(List.of("UPDATED", "REFRESHED"), results);
        assertEquals(3, Issue.allIssuesByPublishedDate(db).size());
    }

    @Test
    public void aServerThatCannotBeReachedIsAFailedUpdate() throws Exception {
        int closedPort;
        // Port 0 asks for any free port. Closing the socket at once leaves a port known to have
        // nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the device's HTTP proxy is a closed port, so the content server can't be reached
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        System.setProperty("http.nonProxyHosts", "");
        try {
            manager.requestRefreshApplicationConfig();
            awaitResults(1);
        } finally {
            // Cleared in finally because system properties outlive the test and would cut off the
            // tests that follow.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        assertEquals(List.of("UPDATE_FAILED"), results);
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        // A failed fetch stores neither topics nor a config.
        assertTrue(Issue.allIssuesByPublishedDate(db).isEmpty());
        assertNull(ApplicationConfig.getRecord(RuntimeEnvironment.getApplication(), db).getConfigJson());
    }

    @Test
    public void twoTopicsListingADisplaySynonymAlreadyStoredEachKeepIt() throws Exception {
        // The second parse lists the display synonym Cough, already stored for "a", for both "a"
        // and the new "b". Each topic must keep a Cough row of its own.
        parse("{\"issues\":[" + topic("a") + "]}");
        parse("{\"issues\":[" + topic("a") + "," + topic("b") + "]}");
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        List<String> topics = new ArrayList<>();
        for (IssueSynonyms synonym : IssueSynonyms.getAllIssueSynonymsList()) {
            if (synonym.synonymsTitle.equals("Cough")) {
                // The synonym's issue may hold only its id until it is refreshed.
                synonym.issue.refreshIfLazy(db);
                topics.add(synonym.issue.getIdentifier());
            }
        }
        // Sorted because the order of the synonym list is not part of the rule.
        Collections.sort(topics);
        assertEquals(List.of("a", "b"), topics);
    }

    /**
     * A minimal topic whose id doubles as its title. Every topic lists the display synonym Cough.
     */
    private static String topic(String id) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"bundle\":\"http://127.0.0.1:8089/topics/" + id
                + ".zip\",\"displaysynonyms\":[\"Cough\"]}";
    }

    /** The config JSON parsed into the database as a fetched config is. */
    private static void parse(final String json) throws Exception {
        SQLiteDatabase db = BestPractice.getInstance().getWritableDatabase();
        // Overriding the tokener makes the parser read the given JSON in place of a fetched
        // config.
        new BestPracticeJsonParser(ApplicationConfig.getRecord(RuntimeEnvironment.getApplication(), db)) {
            @Override
            protected ConfigTokener getApplicationConfigurationJsonTokener() {
                return new ConfigTokener(json);
            }
        }.parseApplicationConfigurationJson(db);
    }

    private void awaitResults(int count) {
        // Waits up to 60 s. The assert then requires exactly count results, so an extra broadcast
        // fails too, and the message shows all of them.
        long end = System.currentTimeMillis() + 60000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        assertEquals(results.toString(), count, results.size());
    }

    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.name);
        }
        return names;
    }
}
