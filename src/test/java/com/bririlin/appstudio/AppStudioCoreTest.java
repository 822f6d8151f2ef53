/*
 * Robolectric tests of how BestPracticeApplication starts on AppStudioCoreApplication and
 * AppStudioCore, and of how events sent through AppStudioCore's or BestPractice's event centre
 * reach listeners. The main looper is paused, so work posted to it runs only when a test idles it.
 * Listeners append "name ISSUE_ID thread" strings to delivered, and each test compares that list
 * with the deliveries it expects.
 */
package com.bririlin.appstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventListener;
import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.BestPracticeApplication;
import com.dorrovel.bestpractice.Notification.BPUrbanAirshipManager;
import com.dorrovel.bestpractice.db.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on the framework's Application and core, and the event centre that both the framework and the
 * app reach.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStudioCoreTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with this list empty.
     */
    private final List<String> delivered = new ArrayList<String>();

    @Test
    public void bestPracticeApplicationStartsInTheFrameworksOrder() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BestPracticeApplication);
        assertSame(app, AppStudioCoreApplication.sInstance);
        assertTrue(AppStudioCore.getInstance() instanceof BestPractice);
        assertSame(app, AppStudioCore.getInstance().getBaseContext());
        assertSame(app, BestPractice.getAppContext());
        assertTrue(AppStudioCore.getInstance().isAppInitialized);
        assertTrue(AppStudioCoreApplication.sUrbanAirshipManager instanceof BPUrbanAirshipManager);

        List<String> log = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.add(item.tag + ": " + item.msg);
        }
        // Crashlytics must start before the core is created, and the core must be created before
        // push takeOff. A missing line gives -1, which the 0 <= crashlytics check and the strict
        // order both reject; the core and push lines are matched by prefix.
        int crashlytics = log.indexOf("Crashlytics-stub: start");
        int core = indexOfPrefix(log, "AppStudioCore: Core created");
        int push = indexOfPrefix(log, "UrbanAirship-stub: takeOff");
        assertTrue(log.toString(), 0 <= crashlytics && crashlytics < core && core < push);

        // the activity callbacks are registered: an activity's start reaches analytics
        Robolectric.buildActivity(Activity.class).setup();
        // Setting up the activity starts it, and the log shows that the start reached the
        // analytics stub with the activity's class name.
        assertTrue(ShadowLog.getLogsForTag("GAv3-stub").toString().contains("activity start android.app.Activity"));
    }

    @Test
    public void anEventSentFromAWorkerReachesTheListenersOfBothCentresOnTheMainThread() throws Exception {
        AppStudioCore.getEventCentre().registerEventListener(recorder("framework"), "E");
        BestPractice.getEventCentre().registerEventListener("E", new com.dorrovel.bestpractice.event.EventListener() {
            @Override
            public void handleEvent(Event event) {
                record("app", event);
            }
        });
        final Bundle properties = new Bundle();
        properties.putString("ISSUE_ID", "bp-asthma");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                BestPractice.getEventCentre().send("E", properties);
            }
        });
        worker.start();
        worker.join();
        // The worker has finished but nothing is delivered yet, because its send only posts the
        // delivery to the paused main looper.
        assertTrue(delivered.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the posted delivery: both listeners get the bundle's ISSUE_ID, the framework
        // listener first, each on the main thread.
        assertEquals(List.of("framework bp-asthma main", "app bp-asthma main"), delivered);
    }

    @Test
    public void aListenerMayUnregisterListenersWhileAnEventIsDelivered() {
        final EventListener later = recorder("later");
        EventListener first = new EventListener() {
            @Override
            public void handleEvent(Event event) {
                record("first", event);
                // During the first delivery, first removes itself through AppStudioCore and
                // removes later through BestPractice, so later misses this event even though it
                // was registered.
                AppStudioCore.getEventCentre().unregisterEventListener(this);
                BestPractice.getEventCentre().unregisterEventListener("E", later);
            }
        };
        AppStudioCore.getEventCentre().registerEventListener(first, "E");
        AppStudioCore.getEventCentre().registerEventListener(later, "E");
        AppStudioCore.getEventCentre().send("E");
        AppStudioCore.getEventCentre().send("E");
        // Sent from the main thread, each event is delivered before send returns, so no idle is
        // needed. The second send reaches nobody, and the single entry shows null because
        // send("E") carries no properties.
        assertEquals(List.of("first null main"), delivered);
    }

    @Test
    public void anEndedApplicationLeavesNoListenersAndItsRecordsSaveIntoTheNextDatabaseOpened() throws Exception {
        AppStudioCore core = AppStudioCore.getInstance();
        Category respiratory = new Category();
        respiratory.name = "Respiratory";
        respiratory.save(core.getWritableDatabase());
        AppStudioCore.getEventCentre().registerEventListener(recorder("ended"), "E");
        core.getApplicationConfigManager().registerForApplicationConfigJsonUpdates(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delivered.add("receiver");
            }
        });
        // as between two tests in one process: the application ends while the classes stay
        RuntimeEnvironment.getApplication().onTerminate();
        // The database is opened again after onTerminate. The Respiratory row saved before it is
        // still there, and Cardiology is saved into this new database.
        SQLiteDatabase reopened = core.getWritableDatabase();
        Category cardiology = new Category();
        cardiology.name = "Cardiology";
        cardiology.save(reopened);
        assertEquals(2, Category.getCategoryList(reopened).size());
        AppStudioCore.getEventCentre().send("E");
        core.getApplicationConfigManager().broadcastConfigUpdated();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is empty because the listener and the config receiver registered before
        // onTerminate were both dropped, so neither the event nor the broadcast reaches them.
        assertEquals(List.of(), delivered);
    }

    private EventListener recorder(final String name) {
        return new EventListener() {
            @Override
            public void handleEvent(Event event) {
                record(name, event);
            }
        };
    }

    private void record(String name, Event event) {
        // Records whether delivery ran on the main looper's thread.
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        delivered.add(name + " " + event.getStringProperty("ISSUE_ID") + (main ? " main" : " worker"));
    }

    /**
     * Index of the first log line that starts with prefix, or -1 when none does.
     */
    private static int indexOfPrefix(List<String> log, String prefix) {
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
