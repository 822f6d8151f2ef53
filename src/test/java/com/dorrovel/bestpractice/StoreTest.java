/*
 * Drives the store and account screens end to end under Robolectric, on a phone or a tablet screen
 * configuration, and starts each test at the splash activity once Standins.pointAppAtStandins has
 * set up the application. The looper is paused, so nothing moves until Device.settle runs it. For
 * that reason every wait here polls with settle and has a time limit. The private helpers take a
 * test to a common start, such as the logged-out store or a filled-in login form. account()
 * registers a fresh e-mail over HTTP so that login tests never share an account. Screen text is
 * checked through Device.visibleText, which the assertions expect in the form "text #viewId".
 */
package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.event.Event;
import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.dorrovel.bestpractice.phone.activity.PhoneBMJAccountActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneBundleTopicActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneContentActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneCreateAccountActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneLoginActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneProfileActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneReLoginActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneStoreActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletContentActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The store and the account screens, from the app's start on a fresh install, as a user reaches
 * them: bundles and their state, the bundle search and preview, download and removal, account
 * creation, login and profile, subscribing, and institution codes, against the account service's
 * and the billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreTest {
    private static final String PHONE = "w360dp-h640dp-normal-port-xhdpi";
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";

    /**
     * JUnit builds a new instance for each test, so each test drives its own Device.
     */
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        // This must run before device.start, so that the splash screen's first work already uses
        // the configuration made here.
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        device.start(BestPracticeSplash.class);
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneStoreShowsBundleStatesFiltersAndPreviews() {
        // On the phone the store opens from a topic's Subscribe button, and its search field
        // arrives holding that topic's title. That is why the list starts filtered and Cardiology
        // is absent.
        phoneStoreLoggedOut();
        waitForText("Bundles containing your search");
        assertEquals("Assessment of chronic cough", text("search_bp"));
        assertNull(device.find("Cardiology"));
        // Cancel clears the prefilled search and brings back the whole list, including the free
        // bundle and its topic count.
        device.tap("cancel");
        waitForText("Free sample content");
        waitForText("1 topics available");
        String shown = device.visibleText();
        // The free bundle shows "Included" where the other rows show a buy button.
        assertTrue(shown, shown.contains("Free sample content #subscription_title\nIncluded #expire_text"));
        // (?s) lets .* match across newlines. The buy button may read either "Buy" or the price,
        // and both are accepted.
        assertTrue(shown, shown.matches("(?s).*Respiratory #subscription_title\n(Buy|£4.99) #buy_button.*"));

        // Filtering on "hypertension" hides Respiratory and leaves Cardiology to tap.
        type("search_bp", "hypertension");
        waitForGone("Respiratory");
        device.tap("Cardiology");
        // On the phone the preview of a bundle's topics is a separate activity.
        device.waitFor(PhoneBundleTopicActivity.class, 5000);
        waitForText("Essential hypertension");
        assertEquals("1 topics", text("topic_number"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletStoreShowsBundleStatesFiltersAndPreviews() {
        tabletStoreLoggedOut();
        waitForText("1 topics available");
        String shown = device.visibleText();
        assertTrue(shown, shown.contains("Free sample content #subscription_title\nIncluded #expire_text"));
        assertTrue(shown, shown.matches("(?s).*Cardiology #subscription_title\n(Buy|£4.99) #buy_button.*"));

        // On the tablet the search starts empty, so typing "cough" is what raises the "Bundles
        // containing your search" header.
        type("search_bp", "cough");
        waitForText("Bundles containing your search");
        waitForGone("Cardiology");
        // No activity is awaited here, because on the tablet the preview appears in the store
        // itself, under a header naming the bundle.
        device.tap("Respiratory");
        waitForText("Assessment of chronic cough");
        assertEquals("Respiratory", text("header"));
        assertEquals("2 topics", text("topic_number"));
    }

    /**
     * All topics granted (the test's own grant, recorded as the app records an ICS grant): download, then remove,
     * then download again, when the row drawn before the first file arrives shows the download.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void downloadsAndRemovesABundleKeepingTheIncludedTopic() {
        // First launch on the tablet shows an account dialog over the main screen. "Create
        // account" confirms the dialog is up, and Back dismisses it.
        device.waitFor(TabletContentActivity.class, 30000);
        waitForText("Create account");
        ShadowDialog.getLatestDialog().onBackPressed();
        // The grant is made before the store opens, so the store reads every topic as granted.
        Device.grantAllTopics();
        device.tap("menu_bmj");
        device.waitFor(TabletStoreActivity.class, 5000);
        waitForText("1 topics available");
        // Download fetches the rest of the bundle, and the count goes from 1 topic to all 3.
        device.tap("Download");
        waitForText("All 3 topics available");
        // Remove keeps the included topic, so the count falls back to 1 and not to 0.
        device.tap("Remove");
        waitForText("1 topics available");
        waitForText("Download");
        device.tap("Download");
        // Right after the tap, and before any settle, the decor view is measured and laid out by
        // hand at its current size. The looper is paused, so no layout pass would run by itself,
        // and find must see "Downloading…" before the first file arrives and changes the row.
        View screen = device.top().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        assertNotNull(device.visibleText(), device.find("Downloading…"));
        waitForText("All 3 topics available");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void createsAnAccountAndSeesTheProfile() {
        // A random UUID gives each run a new e-mail, since creating an existing account is refused
        // (see creatingAnAccountThatExistsIsRefused).
        String email = "new-" + UUID.randomUUID() + "@example.com";
        device.waitFor(PhoneBMJAccountActivity.class, 30000);
        device.tap("Create account");
        device.waitFor(PhoneCreateAccountActivity.class, 5000);
        type("email", email);
        type("password", "secret1");
        type("re_password", "secret1");
        type("country_list_auto_complete", "United Kingdom");
        // positive_button submits the form. The 20-second wait allows for the round trip to the
        // account service.
        device.tap("positive_button");
        device.waitFor(PhoneContentActivity.class, 20000);
        assertTrue(BestPractice.getBestPractice().getIcsManager().isLoggedIn());
        // find also matches resource names, so waiting for "subscribe_button" waits for that view.
        waitForText("subscribe_button");
        device.tap("subscribe_button");
        device.waitFor(PhoneStoreActivity.class, 5000);
        waitForText("Logged in as " + email);
        device.tap("Profile");
        device.waitFor(PhoneProfileActivity.class, 5000);
        assertEquals(email, text("email_text"));
        // Tapping "Log out" must bring up the contact message, and the test only checks for that
        // text.
        device.tap("Log out");
        waitForText("To log out, please contact BMJ customer services.");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void logsInOnAFreshInstallAndIsRefusedAWrongPassword() throws Exception {
        // account() registers the e-mail with the password "secret1", so "wrong" is refused.
        String email = account();
        tabletLogin(email, "wrong");
        waitForToast("The request failed. Please check your details and try again.");
        // The refusal leaves the app logged out.
        assertFalse(BestPractice.getBestPractice().getIcsManager().isLoggedIn());
        // The tablet login form stays open with the e-mail kept, so only the password is typed
        // again before a second submit.
        type("password", "secret1");
        device.tap("positive_button");
        device.waitFor(TabletStoreActivity.class, 20000);
        waitForText("Logged in as " + email);
    }

    /** Phone: a login screen left and opened again tells a refusal once; a reset goes for an e-mail with a space. */
    @Test
    @Config(qualifiers = PHONE)
    public void aLoginScreenOpenedAgainTellsARefusalOnceAndAsksAResetForAnyEmail() throws Exception {
        // This login screen is opened and left unused, so the later refusal happens on a second
        // opening. The toast count then shows that only one screen reported it.
        device.waitFor(PhoneBMJAccountActivity.class, 30000);
        device.tap("Log in");
        device.waitFor(PhoneLoginActivity.class, 5000);
        device.back();
        device.waitFor(PhoneContentActivity.class, 5000);
        waitForText("subscribe_button");
        device.tap("subscribe_button");
        phoneLoginForm(account());
        type("password", "wrong");
        device.tap("positive_button");
        waitForToast("The request failed. Please check your details and try again.");
        // The extra 500 ms gives a second, late toast time to appear. That toast would make the
        // count 2.
        device.settle(500);
        assertEquals(1, ShadowToast.shownToastCount());

        // An e-mail containing a space still gets the reset message, so the reset request is sent
        // without rejecting that address.
        type("email", "a b@example.com");
        device.tap("forgot_password");
        waitForText("An email to reset your password has been sent.");
    }

    @Test
    @Config(qualifiers = PHONE)
    public void subscribingLoggedOutLeadsToLogin() {
        phoneStoreLoggedOut();
        // With no login, buy_button asks the user to log in instead of starting a purchase.
        device.tap("buy_button");
        waitForText("You are not logged in");
        device.tap("login_button");
        device.waitFor(PhoneLoginActivity.class, 5000);
    }

    /**
     * Phone: a bundle's preview covers the store (stopped, then restarted), and its subscribe still reaches billing;
     * a login refused while the store is in front then asks for the password again.
     */
    @Test
    @Config(qualifiers = PHONE)
    public void subscribingLoggedInAfterAPreviewReachesBillingAndEndsUnpurchased() throws Exception {
        // The listener is registered before anything else, so it catches the
        // PURCHASE_REQUEST_CANCELLED event however early billing sends it.
        final List<String> events = new ArrayList<>();
        BestPractice.getEventCentre().registerEventListener("PURCHASE_REQUEST_CANCELLED", new EventListener() {
            @Override
            public void handleEvent(Event event) {
                events.add(event.getType());
            }
        });
        phoneLoginForm(account());
        device.tap("positive_button");
        device.waitFor(PhoneContentActivity.class, 20000);
        waitForText("subscribe_button");
        device.tap("subscribe_button");
        device.waitFor(PhoneStoreActivity.class, 5000);
        waitForText("Profile");
        type("search_bp", "hypertension");
        waitForGone("Respiratory");
        // The preview covers the store, and Back brings the store in front again. The buy tap then
        // exercises a store that was stopped and restarted.
        device.tap("Cardiology");
        device.waitFor(PhoneBundleTopicActivity.class, 5000);
        device.back();
        device.waitFor(PhoneStoreActivity.class, 5000);
        device.tap("buy_button");
        // This polls up to 20 seconds for the cancel event. The assertion then requires exactly
        // one event, so a duplicate would fail.
        long end = System.currentTimeMillis() + 20000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        assertEquals("[PURCHASE_REQUEST_CANCELLED]", events.toString());
        assertTrue(device.top() instanceof PhoneStoreActivity);
        // Each bundle's purchased flag must equal its free flag: free bundles count as purchased
        // and all others as not. A cancelled request therefore bought nothing.
        for (Bundle bundle : BestPractice.getBestPractice().getAllBundles()) {
            assertEquals(bundle.getIdentifier(), bundle.isFreeBundle(), bundle.isPurchased());
        }
        // A refused login while the store is in front must bring up the re-login screen.
        BestPractice.getBestPractice().getIcsManager().tryNewPassword("wrong1");
        device.waitFor(PhoneReLoginActivity.class, 10000);
    }

    /**
     * Tablet: Cardiology bought in its own right (the test's own ICS grant) expires while the store is open; the
     * store, opened again, tells of it once.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void aBundleBoughtInItsOwnRightThatExpiredIsToldOnceOnOpeningTheStore() throws Exception {
        device.waitFor(TabletContentActivity.class, 30000);
        waitForText("Create account");
        // This records a Cardiology purchase that started a day ago and ends 8 seconds from now,
        // under an organisation name formatted by IcsHelper.prefixIcsOrgName.
        long now = System.currentTimeMillis();
        Bundle.handleSubscriptionEvent("order-1", "com.dorrovel.bestpractice.cardiology", PurchaseState.PURCHASED, now,
                new Date(now - 24L * 3600 * 1000), new Date(now + 8000), IcsHelper.prefixIcsOrgName("Test"));
        // The bundles are rebuilt so they read the new purchase record before the store is opened.
        BestPractice.getBestPractice().initializeAllBundles(true);
        ShadowDialog.getLatestDialog().onBackPressed();
        device.tap("menu_bmj");
        device.waitFor(TabletStoreActivity.class, 5000);
        // Before expiry the row shows "Expires …" in place of the buy button.
        assertTrue(device.visibleText(), device.visibleText().matches("(?s).*Cardiology #subscription_title\nExpires .*"));
        // the expiry comes while the store is open: the row offers the bundle again
        for (long end = System.currentTimeMillis() + 20000; device.visibleText().contains("Expires ") && System.currentTimeMillis() < end; ) {
            device.settle(100);
        }
        assertTrue(device.visibleText(), device.visibleText().matches("(?s).*Cardiology #subscription_title\n(Buy|£4.99) #buy_button.*"));

        // Opening the store again after the expiry shows the notice.
        device.back();
        device.waitFor(TabletContentActivity.class, 5000);
        device.tap("menu_bmj");
        device.waitFor(TabletStoreActivity.class, 5000);
        waitForText("Your subscription to Cardiology has expired.");
        // After "Dismiss", a third opening with a full second to settle must not show the notice
        // again.
        device.tap("Dismiss");
        device.settle(300);
        device.back();
        device.waitFor(TabletContentActivity.class, 5000);
        device.tap("menu_bmj");
        device.waitFor(TabletStoreActivity.class, 5000);
        device.settle(1000);
        assertNull(device.visibleText(), device.find("Your subscription to Cardiology has expired."));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void anInstitutionAccessCodeIsRefused() throws Exception {
        phoneLoginForm(account());
        // The institutional code goes in alongside a valid e-mail and password. The refusal must
        // therefore come from the code, and the user stays on the login screen and logged out.
        type("institutional_number", "INST-123");
        device.tap("positive_button");
        waitForToast("The institutional access code is not valid.");
        assertTrue(device.top() instanceof PhoneLoginActivity);
        assertFalse(BestPractice.getBestPractice().getIcsManager().isLoggedIn());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void creatingAnAccountThatExistsIsRefused() throws Exception {
        String email = account();
        device.waitFor(TabletContentActivity.class, 30000);
        waitForText("Create account");
        // The tablet's first-launch dialog offers create_account_button, which opens the account
        // form.
        device.tap("create_account_button");
        type("email", email);
        type("password", "other1");
        type("re_password", "other1");
        // The e-mail already exists (see account()), so the other password and country make no
        // difference: the service refuses the account.
        type("country_list_auto_complete", "France");
        device.tap("positive_button");
        waitForToast("An account with this email address already exists.");
        assertFalse(BestPractice.getBestPractice().getIcsManager().isLoggedIn());
    }

    /** Phone: from the main screen's Subscribe on a topic, past the login prompt, to the store. */
    private void phoneStoreLoggedOut() {
        device.waitFor(PhoneBMJAccountActivity.class, 30000);
        // "Skip" leaves the first-launch account screen without logging in.
        device.tap("Skip");
        device.waitFor(PhoneContentActivity.class, 5000);
        waitForText("subscribe_button");
        device.tap("subscribe_button");
        // While logged out, Subscribe shows the account screen again. Back leaves it for the store
        // opened underneath.
        device.waitFor(PhoneBMJAccountActivity.class, 5000);
        device.back();
        device.waitFor(PhoneStoreActivity.class, 5000);
    }

    /** Tablet: past the first-launch account prompt, the store from the main screen's menu. */
    private void tabletStoreLoggedOut() {
        device.waitFor(TabletContentActivity.class, 30000);
        // The "Create account" text shows that the dialog is up before getLatestDialog dismisses
        // it.
        waitForText("Create account");
        ShadowDialog.getLatestDialog().onBackPressed();
        device.tap("menu_bmj");
        device.waitFor(TabletStoreActivity.class, 5000);
    }

    /** Phone: the first-launch account prompt's Log in, the account's e-mail and password typed. */
    private void phoneLoginForm(String email) {
        // The form is left unsubmitted so callers can change or add fields before tapping
        // positive_button.
        device.waitFor(PhoneBMJAccountActivity.class, 30000);
        device.tap("Log in");
        device.waitFor(PhoneLoginActivity.class, 5000);
        type("email", email);
        type("password", "secret1");
    }

    /** Tablet: logs in from the first-launch account prompt. */
    private void tabletLogin(String email, String password) {
        device.waitFor(TabletContentActivity.class, 30000);
        waitForText("Create account");
        // The dialog's login_button opens the login form. The form is then filled in and submitted
        // in one step, whatever the password.
        device.tap("login_button");
        type("email", email);
        type("password", password);
        device.tap("positive_button");
    }

    /** An account the account service already has (made by the test's own call). */
    private static String account() throws Exception {
        // The UUID and "@example.com" need no URL escaping.
        String email = "user-" + UUID.randomUUID() + "@example.com";
        // Opening and closing the stream is enough to send the GET request to the local port
        // Standins.ICS_PORT. An error status makes openStream throw, which fails the test.
        new URL("http://127.0.0.1:" + Standins.ICS_PORT + "/createIdentity?username=" + email + "&password=secret1&country=GB")
                .openStream().close();
        return email;
    }

    private void type(String id, String text) {
        ((EditText) device.find(id)).setText(text);
    }

    private String text(String id) {
        // Works for any TextView found by id, EditText included.
        return ((TextView) device.find(id)).getText().toString();
    }

    private void waitForText(String text) {
        // The 30-second limit covers cold starts. On timeout the error shows the top activity and
        // all of its visible text.
        long end = System.currentTimeMillis() + 30000;
        while (device.find(text) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + text + "\" not shown on " + device.top() + ":\n" + device.visibleText());
            }
            device.settle(100);
        }
    }

    /**
     * Unlike waitForText, this one does not throw on timeout. After 5 seconds the assertNull
     * reports the screen text instead.
     */
    private void waitForGone(String text) {
        long end = System.currentTimeMillis() + 5000;
        while (device.find(text) != null && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        assertNull(device.visibleText(), device.find(text));
    }

    private void waitForToast(String text) {
        long end = System.currentTimeMillis() + 20000;
        // Only the latest toast's text is compared. An earlier toast with the same text does not
        // end the wait early once a different toast has followed it.
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
