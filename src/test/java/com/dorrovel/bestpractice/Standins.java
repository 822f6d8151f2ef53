package com.dorrovel.bestpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.bririlin.appstudio.AppStudioCoreApplication;
import com.bririlin.appstudio.market.v3.V3BillingService;
import com.bririlin.appstudio.view.DownloadedManagerAdapter;
import com.dorrovel.bestpractice.util.BPSearchManager;
import com.dorrovel.bestpractice.util.IssueTaskManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import standin.ContentServer;
import standin.IcsStandInServer;

/**
 * The device's part of joining the app to the stand-ins on this machine: the content server and the
 * account service (started here unless they already run, as under start.sh), the account service's
 * address, and the billing services bound for their intents as a device's Play Store would be.
 * Robolectric also runs it before each test's application (META-INF/services), as a new process would start clean.
 */
public final class Standins implements TestEnvironmentLifecyclePlugin {
    /**
     * The content server's port. start.sh may already serve this port, in which case the bind
     * below fails and that server is used.
     */
    static final int CONTENT_PORT = 8089;
    /**
     * The account service's port. It is also used by StoreTest's account(), which calls the
     * service directly.
     */
    static final int ICS_PORT = 8090;

    static PlayStoreBillingStandIn playStore;

    /**
     * The app's static download, unzip, parse, delete and index queues outlive a test's application: before the next
     * one is made, what an earlier test left queued there goes, what runs ends, and what it opened or posted back goes too.
     */
    @Override
    public void onSetupApplicationState() {
        if (!(RuntimeEnvironment.application instanceof AppStudioCoreApplication)) {
            return; // the first test in this sandbox, or one after a test with a plain Application
        }
        // The last two are cast from their declared types; if either pool is not a
        // ThreadPoolExecutor, setup fails with a ClassCastException.
        ThreadPoolExecutor[] jobs = {IssueTaskManager.sDownloadExecutor, IssueTaskManager.sUnzipExecutor,
                IssueTaskManager.sParseExecutor, IssueTaskManager.sDeleteExecutor, BPSearchManager.sIndexExecutor,
                (ThreadPoolExecutor) DownloadedManagerAdapter.sDeleteExecutor, (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR};
        try {
            boolean busy;
            // No time limit: the loop ends only after one pass in which no executor reports an
            // active thread. A job that never ends holds every later test's setup.
            do {
                busy = false;
                for (ThreadPoolExecutor executor : jobs) {
                    // The queue is cleared before the active count is read, so a worker that
                    // finishes finds nothing new to take up.
                    executor.getQueue().clear();
                    busy |= executor.getActiveCount() > 0;
                }
                // The sleep also follows the idle pass, so every setup after an
                // AppStudioCoreApplication costs at least 20 ms.
                Thread.sleep(20);
            } while (busy);
            // the search manager's issues waiting their turn to be indexed or de-indexed
            for (String waiting : new String[] {"mIssuesToIndex", "mIssuesIndexToRemove"}) {
                // Looked up by name: renaming either field in BPSearchManager makes this throw,
                // and setup fails.
                Field field = BPSearchManager.class.getDeclaredField(waiting);
                field.setAccessible(true);
                ((Set<?>) field.get(null)).clear();
            }
        } catch (InterruptedException | ReflectiveOperationException e) {
            // Wrapped because the plugin method throws no checked exceptions.
            throw new IllegalStateException(e);
        }
        // the earlier application ends again: what its jobs opened after its end (its database, and the static
        // statements that saves compile on it) closes, so that this test's saves reach this test's database
        RuntimeEnvironment.application.onTerminate();
        // Runs last, after onTerminate, so that anything queued on the loopers up to this point is
        // dropped.
        ShadowPausedLooper.resetLoopers(); // what the ended jobs posted back to the main thread
    }

    /**
     * Runs from each test's setUp because the bind-service mappings belong to that test's
     * application. Only a BindException is swallowed; any other IOException from a server start
     * fails the test.
     */
    static synchronized void pointAppAtStandins(Application app) throws IOException {
        // tried on every start: a server that another run served may have gone with that run
        try {
            // Resolved against the JVM's working directory.
            new ContentServer(new File("stubs/content"), CONTENT_PORT).start();
        } catch (BindException alreadyRunning) {
            // start.sh (or another run) serves it already
        }
        try {
            new IcsStandInServer().start(ICS_PORT);
        } catch (BindException alreadyRunning) {
            // start.sh (or another run) serves it already
        }
        System.setProperty("bp.ics.base_url", "http://127.0.0.1:" + ICS_PORT + "/");
        // One service is built per call, and its binder is handed to every bind made with this
        // intent.
        V3BillingService v3 = Robolectric.buildService(V3BillingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, V3BillingService.class),
                new ComponentName(app, V3BillingService.class), v3.onBind(null));
        playStore = new PlayStoreBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBillingStandIn.bindIntent(),
                PlayStoreBillingStandIn.COMPONENT, playStore);
    }
}
