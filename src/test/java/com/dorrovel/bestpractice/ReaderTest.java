package com.dorrovel.bestpractice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bririlin.appstudio.activities.ImageViewActivity;
import com.bririlin.appstudio.activities.PageViewActivity;
import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.view.AppStudioViewPager;
import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.dorrovel.bestpractice.util.IssueTaskManager;
import com.dorrovel.bestpractice.util.WebViewImageDownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The topic reader as a user reaches it: from the main screen, after the terms acceptance and once the
 * included topic is installed. Pages are swiped, the section panel (phone) or side navigator (tablet)
 * jumps to a section, links are followed as the page's web view hands them to its client, images open in the
 * image viewer, and offline web images come from the cache or as the placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReaderTest {
    private static final String PHONE = "w360dp-h640dp-normal-port-xhdpi";
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms. It is a long because 365 * DAY = 31,536,000,000 would
     * overflow an int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each starts with the app pointed at the Standins.
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneReaderTurnsPagesJumpsToASectionGivesTheNotInstalledDialogAndReopens() {
        readAnIncludedTopic(true);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletReaderTurnsPagesJumpsToASectionGivesTheNotInstalledDialogAndReopens() {
        readAnIncludedTopic(false);
    }

    /**
     * The phone flag picks the panel and the expectations that differ between phone and tablet.
     */
    private void readAnIncludedTopic(boolean phone) {
        Activity main = startAndWaitForInstall("bp-asthma");
        openFromMainScreen("Asthma in adults");
        // a condition opens at its second page, the entry page the topic list names
        assertEquals("diagnosis.html", shownFile());
        // the tablet's side navigator opens that page's section alone
        assertEquals(!phone, device.visibleText().contains("Summary #navigation_list_section_title\nDiagnosis #navigation_list_section_title\n"
                + "Diagnostic approach #navigation_list_member_title\nManagement #navigation_list_section_title\n"));
        // A swipe to the right goes back from the entry page, diagnosis, to the first page,
        // summary.
        swipe(false);
        assertEquals("summary.html", shownFile());

        // A link to a topic outside the subscription gives the dialog. Cancelling leaves the
        // reader on the same page.
        followLink("../bp-chronic-cough/summary.html");
        assertTrue(device.visibleText(), device.visibleText().contains("This topic is not in your subscription"));
        device.tap("Cancel");
        device.settle(300);
        assertEquals("summary.html", shownFile());
        swipe(true);
        assertEquals("diagnosis.html", shownFile());

        // the section panel (phone) or the side navigator (tablet): a section, then its page
        View panel = device.top().findViewById(phone ? R.id.section_container : R.id.scrubber);
        if (phone) {
            device.tap("Sections");
            device.settle(500);
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        device.tap("Management");
        device.settle(300);
        device.tap("Treatment approach");
        device.settle(500);
        assertEquals("management.html", shownFile());
        // the phone's panel closes on the jump; the tablet's navigator stays and names the page
        assertEquals(phone ? View.GONE : View.VISIBLE, panel.getVisibility());
        assertEquals(!phone, device.visibleText().contains("Treatment approach #scrubber_caption"));
        device.back();
        device.waitFor(main.getClass(), 5000);

        // opened without a page (as notes and bookmarks open it) the reader shows the last page read
        BestPractice.getBestPractice().startPageViewActivity(main, "bp-asthma", null, false);
        device.waitFor(PageViewActivity.class, 5000);
        assertEquals("management.html", shownFile());
        device.back();
        // the topic list names the entry page again
        device.waitFor(main.getClass(), 5000);
        // Opened from the main screen, the topic goes to its entry page again, whatever page was
        // read last.
        openFromMainScreen("Asthma in adults");
        assertEquals("diagnosis.html", shownFile());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneLinkToAnotherInstalledTopicOpensItAndBackReturnsToThePageLeft() throws Exception {
        linkToAnotherInstalledTopicOpensItAndBackReturnsToThePageLeft();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletLinkToAnotherInstalledTopicOpensItAndBackReturnsToThePageLeft() throws Exception {
        linkToAnotherInstalledTopicOpensItAndBackReturnsToThePageLeft();
    }

    /** The image is decoded from the topic's file as the start decodes it (native graphics). */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageLinkOpensTheImageViewerWithTheImageDecoded() {
        startAndWaitForInstall("bp-asthma");
        openFromMainScreen("Asthma in adults");
        followLink("figure.png");
        ImageViewActivity viewer = device.waitFor(ImageViewActivity.class, 5000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_view_image)).getDrawable()).getBitmap();
        // The bitmap keeps the file's 160 by 100 size, and (80, 50) is its centre pixel.
        assertEquals(160, shown.getWidth());
        assertEquals(100, shown.getHeight());
        // An ARGB value with alpha ff, so the pixel is fully opaque.
        assertEquals(0xff1f5f9f, shown.getPixel(80, 50));

        // dragged far down and right, it stops 50 pixels inside the viewer's bottom right corner
        ImageView image = (ImageView) viewer.findViewById(R.id.image_view_image);
        // The drag moves 4990 pixels each way, far more than the viewer allows. The translation is
        // clamped to 50 pixels inside the size, within 0.5.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5000, 5000, 0));
        // The nine values of the 3 by 3 image matrix.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(image.getWidth() - 50, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(image.getHeight() - 50, values[Matrix.MTRANS_Y], 0.5f);
    }

    /** Offline, a page's web image comes from the cache that the app filled while online, else as the placeholder. */
    @Test
    @Config(qualifiers = PHONE)
    public void offlineAPagesWebImageComesFromTheCacheElseAsThePlaceholder() throws Exception {
        startAndWaitForInstall("bp-asthma");
        openFromMainScreen("Asthma in adults");
        WebView page = shownWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        String server = "http://127.0.0.1:" + Standins.CONTENT_PORT + "/topics/bp-asthma/";
        // The expected bytes, read from the working directory's stub content.
        byte[] figure = Files.readAllBytes(new File("stubs/content/topics/bp-asthma/figure.png").toPath());
        // online the web view fetches the image itself, while the app caches it
        assertNull(client.shouldInterceptRequest(page, server + "figure.png"));
        File cached = new File(WebViewImageDownloadTask.getCachedPath(server + "figure.png"));
        // Waits up to 10 s for the cached file to reach the figure's length. On timeout the loop
        // just ends, and the offline check below fails.
        for (long end = System.currentTimeMillis() + 10000; cached.length() < figure.length && System.currentTimeMillis() < end; ) {
            device.settle(100);
        }
        // an image whose request fails is not cached (the download tasks run one after another)
        assertNull(client.shouldInterceptRequest(page, "http://127.0.0.1:1/chart.png"));
        CountDownLatch failed = new CountDownLatch(1);
        // Queued on the same serial executor, the countdown runs only after the failing download
        // has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(failed::countDown);
        assertTrue(failed.await(10, TimeUnit.SECONDS));

        // No active network: from here the app treats itself as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertArrayEquals(figure, read(client.shouldInterceptRequest(page, server + "figure.png").getData()));
        // chart.png was never cached, so the placeholder from the app's assets comes back instead.
        assertArrayEquals(read(RuntimeEnvironment.getApplication().getAssets().open("offline_image.png")),
                read(client.shouldInterceptRequest(page, server + "chart.png").getData()));
    }

    private static byte[] read(InputStream in) throws IOException {
        // The stream is closed even if reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private void linkToAnotherInstalledTopicOpensItAndBackReturnsToThePageLeft() throws Exception {
        startAndWaitForInstall("bp-asthma");
        // the purchase is the test's own: the Respiratory bundle holds the chronic cough topic
        Bundle.handleSubscriptionEvent("order-1", "com.dorrovel.bestpractice.respiratory", PurchaseState.PURCHASED,
                System.currentTimeMillis(), new Date(System.currentTimeMillis() - DAY),
                new Date(System.currentTimeMillis() + 365 * DAY), IcsHelper.prefixIcsOrgName("Test"));
        for (Bundle bundle : BestPractice.getBestPractice().initializeAllBundles(true)) {
            if (bundle.getIdentifier().equals("com.dorrovel.bestpractice.respiratory")) {
                // Only the Respiratory bundle is downloaded, which brings in the chronic cough
                // topic.
                bundle.download();
            }
        }
        waitForInstall("bp-chronic-cough");
        openFromMainScreen("Asthma in adults");
        swipe(false);
        assertEquals("summary.html", shownFile());

        followLink("../bp-chronic-cough/summary.html");
        assertTrue(device.visibleText(), device.visibleText().contains("Assessment of chronic cough #"));
        assertTrue(shownPath(), shownPath().endsWith("/bp-chronic-cough/summary.html"));
        // Back from the linked topic returns to the asthma reader at summary, the page the link
        // was followed from.
        device.back();
        device.settle(500);
        assertTrue(device.visibleText(), device.visibleText().contains("Asthma in adults #"));
        assertTrue(shownPath(), shownPath().endsWith("/bp-asthma/summary.html"));
        device.back();
        device.waitFor(BestPractice.getBestPractice().getContentActivityClass(), 5000);
    }

    /** Starts the app and runs it until the topic is installed; the first launch's account prompt is skipped. */
    private Activity startAndWaitForInstall(String topic) {
        device.start(BestPracticeSplash.class);
        waitForInstall(topic);
        // Tries for up to 20 s with 200 ms settles. If neither prompt appears, the loop simply
        // ends without failing.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; device.settle(200)) {
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (device.find("Skip") != null) {
                device.tap("Skip");
                break;
            } else if (prompt != null && prompt.isShowing()) {
                prompt.cancel();
                break;
            }
        }
        // Callers keep this activity and wait for its class when they go back to the main screen.
        return device.settle(1000);
    }

    private void waitForInstall(String topic) {
        // Up to two minutes, since installing runs on background work.
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            device.settle(200);
            Issue issue = Issue.issueForIdentifier(BestPractice.getBestPractice().getReadableDatabase(), topic, true);
            // The state check alone is not enough. The wait also holds until IssueTaskManager has
            // no pending jobs.
            if (issue != null && issue.getIssueState() == 2 && IssueTaskManager.pendingJobCount() == 0) {
                return;
            }
        }
        throw new AssertionError(topic + " not installed");
    }

    /**
     * Taps the topic on the main screen, again while its row is still greyed (the list shows the install a
     * little later), and accepts the terms and the privacy policy when asked.
     */
    private void openFromMainScreen(String title) {
        // The tap is repeated every half second for up to 20 s, until the terms prompt or the
        // reader appears.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            if (device.find(title) != null) {
                device.tap(title);
            }
            device.settle(500);
            if (device.find("Read now") != null || device.top() instanceof PageViewActivity) {
                break;
            }
        }
        // The terms are asked for only once. Later opens go straight to the reader and skip this.
        if (device.find("Read now") != null) {
            device.tap("Read now");
            device.settle(1000);
            // The first Accept is for the terms, the second for the privacy policy.
            device.tap("Accept");
            device.settle(500);
            device.tap("Accept");
        }
        device.waitFor(PageViewActivity.class, 10000);
        device.settle(500);
    }

    /** A finger's swipe over the pages: to the left turns to the next page, to the right to the previous. */
    private void swipe(boolean toNext) {
        View pager = device.top().findViewById(R.id.flipper);
        float y = pager.getHeight() / 2f;
        // It runs from 80% to 10% of the width for the next page, or from 20% to 90% for the
        // previous one. On a 720 px pager, the next page is 576 to 72.
        float from = pager.getWidth() * (toNext ? 0.8f : 0.2f);
        float to = pager.getWidth() * (toNext ? 0.1f : 0.9f);
        long start = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart, then the lift at 110 ms, give the pager a steady fling.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the page change finish before the shown file is read.
        device.settle(800);
    }

    private WebView shownWebView() {
        return (WebView) ((AppStudioViewPager) device.top().findViewById(R.id.flipper)).getCurrentWebViewPage();
    }

    private String shownPath() {
        // Only the path is kept, so the checks compare file names, not the scheme or host.
        return Uri.parse(shadowOf(shownWebView()).getLastLoadedUrl()).getPath();
    }

    private String shownFile() {
        return new File(shownPath()).getName();
    }

    /** A tap on a link of the page shown. */
    private void followLink(String href) {
        // Fails here if the page has no such link.
        assertTrue(device.followLink(href));
        device.settle(800);
    }
}
