package com.dorrovel.bestpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bririlin.appstudio.view.AppStudioViewPager;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.ics.IcsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the device's part for the launcher and the tests: starts each activity the app asks for,
 * pausing and stopping the one it covers, runs the main looper while background work finishes,
 * brings the one below a finished activity back (restarted, with the result), and finds views by
 * the text a user sees.
 */
final class Device {
    /**
     * Started activities, newest first: peek is always the one on top.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Results waiting for the activity that asked for them, handed over when that activity is
     * brought back.
     */
    private final Map<ActivityController<? extends Activity>, Runnable> results = new HashMap<>();

    /** Starts the given activity as the launcher (or another app) would. */
    Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The one below is paused before the new one is set up, and stopped only afterwards,
            // as on a device.
            ActivityController<? extends Activity> covered = stack.peek();
            if (covered != null) {
                covered.pause();
            }
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
            if (covered != null && !started.get().isFinishing()) {
                // a new screen that stays covers the one below: it is stopped, and goes if it has finished
                covered.stop();
                // The covered activity finished while starting this one, so it goes now. It is
                // popped before the new one is pushed, so handResult finds the activity below it
                // as the asker.
                if (covered.get().isFinishing()) {
                    stack.pop();
                    covered.destroy();
                    handResult(covered);
                }
            }
            stack.push(started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return top();
    }

    Activity start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    Activity top() {
        // Throws a NullPointerException once every activity has finished.
        return stack.peek().get();
    }

    /** Turns the device: the activity on top is made again from its saved state, as on a configuration change. */
    Activity turn() {
        stack.peek().recreate();
        return top();
    }

    /** The test's own grant of All topics for a day, recorded as the app records an ICS grant. */
    static Bundle grantAllTopics() {
        for (Bundle bundle : BestPractice.getBestPractice().getAllBundles()) {
            if (bundle.getIdentifier().equals("com.bmj.bp.renewable.all")) {
                // 86400000 ms is 24 hours from now.
                bundle.handleBundleAuthorizationData(new Date(System.currentTimeMillis() + 86400000L), IcsHelper.prefixIcsOrgName("Test"));
                return bundle;
            }
        }
        throw new IllegalStateException("no All topics bundle");
    }

    /** Runs the main looper for about the given milliseconds, starting and finishing activities as asked. */
    Activity settle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        // clock marks how far the looper has been idled. Each pass advances it by the real time
        // since the last pass, so passes 20 ms apart idle it 20 ms each.
        long clock = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // The device's clock runs with the real one, so that delayed posts come due as they would.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && !stack.isEmpty()) {
                next = shadowOf(top()).getNextStartedActivity();
            }
            // Intents with no component, such as ACTION_VIEW links, are taken off the list but not
            // started, since start needs a class name.
            if (next != null && next.getComponent() != null) {
                start(next);
                // a start can take long: the new screen still gets its moment to ask for the next one
                end = Math.max(end, System.currentTimeMillis() + 300);
                continue;
            }
            // Checked only when no start is pending. An activity that starts another and then
            // finishes is handled in start, after the new one is set up.
            if (!stack.isEmpty() && top().isFinishing()) {
                finishTop();
                continue;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and ends the wait early.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // null once every activity has finished.
        return stack.isEmpty() ? null : top();
    }

    /** Runs the looper until an activity of the given type is on top, or fails after the given time. */
    <T extends Activity> T waitFor(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Settles in 50 ms slices, so the top is checked after each one.
            Activity activity = settle(50);
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
        throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + (stack.isEmpty() ? "none" : top()));
    }

    /** Pops a finished activity and brings the one below back, with the finished one's result, as the device does. */
    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        top.pause().stop().destroy();
        handResult(top);
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            // Restart, then the result, then resume, so onActivityResult arrives between onStart
            // and onResume, as on a device.
            below.restart();
            Runnable result = results.remove(below);
            if (result != null) {
                result.run();
            }
            below.resume();
        }
    }

    /** Keeps a finished activity's result for the one below that asked for it, until that one comes back. */
    private void handResult(ActivityController<? extends Activity> finished) {
        // When the bottom activity finishes, no one is left to receive its result.
        if (stack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> below = stack.peek();
        ShadowActivity asker = shadowOf(below.get());
        ShadowActivity done = shadowOf(finished.get());
        // Robolectric lists every start, app-wide: skip to the one that started the finished activity
        ShadowActivity.IntentForResult asked;
        // Entries for other activities are taken off the list and dropped on the way.
        do {
            asked = asker.getNextStartedActivityForResult();
        } while (asked != null && (asked.intent.getComponent() == null
                || !asked.intent.getComponent().getClassName().equals(finished.get().getClass().getName())));
        // A request code below zero is what a plain startActivity records, so no result is kept
        // for it.
        if (asked != null && asked.requestCode >= 0) {
            Intent intent = asked.intent;
            int code = done.getResultCode();
            Intent data = done.getResultIntent();
            // The result is only kept here, since the asker is still stopped. finishTop delivers
            // it after restarting that activity and before resuming it, the order a device uses.
            results.put(below, () -> asker.receiveResult(intent, code, data));
        }
    }

    void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + top());
        }
        // a tap on a list row that is no button of its own goes to the list, which takes it when the row is enabled
        for (View row = view; !view.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                // An adapter that is not a ListAdapter gives no enabled state, so the click goes
                // through. A disabled row takes the tap and nothing happens, as in a list.
                if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(position)) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        view.performClick();
    }

    /** A tap on a link of the reader's page shown: its web view resolves it against the page and asks its client. */
    boolean followLink(String href) {
        WebView page = (WebView) ((AppStudioViewPager) top().findViewById(R.id.flipper)).getCurrentWebViewPage();
        File shown = new File(Uri.parse(shadowOf(page).getLastLoadedUrl()).getPath());
        try {
            // The link must appear literally as href="…" in the page file; otherwise the test
            // fails here, before the client is asked.
            if (!new String(Files.readAllBytes(shown.toPath()), StandardCharsets.UTF_8).contains("href=\"" + href + "\"")) {
                throw new AssertionError("no link to " + href + " on " + shown);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        String url = Uri.fromFile(new File(shown.getParentFile().toURI().resolve(href))).toString();
        // Returns whether the web view's client took over the URL.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // a showing dialog takes the key, as on a device
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void menu(String title) {
        Menu menu = shadowOf(top()).getOptionsMenu();
        if (menu == null) {
            // the activity's own onCreateOptionsMenu (not calling super) hides it from the shadow: make it as the device does
            menu = new RoboMenu(top());
            top().onCreateOptionsMenu(menu);
            top().onPrepareOptionsMenu(menu);
        }
        for (int i = 0; menu != null && i < menu.size(); i++) {
            // Titles match ignoring case.
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                shadowOf(top()).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        throw new AssertionError("no menu item " + title + " on " + top());
    }

    /** Whether the list row showing the text takes taps (a topic's row does once its topic is installed). */
    boolean rowEnabled(String text) {
        View row = find(text);
        while (row != null && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // false when no shown view carries the text.
        if (row == null) {
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        return ((ListAdapter) list.getAdapter()).isEnabled(list.getPositionForView(row));
    }

    /** The first shown view whose text, content description or id name is the given one (or its clickable parent). */
    View find(String text) {
        return find(screen(), text);
    }

    /** What the user sees on top: a dialog that shows, or else the top activity. */
    View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A showing dialog covers the activity, so taps and text come from its window.
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view is tested before its children, so a group whose id name matches wins over the
        // text inside it.
        if (matches(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    // A non-clickable match inside a clickable group gives way to the group, so
                    // the result is the nearest clickable ancestor. Rows of an AdapterView are
                    // kept as found, so tap can route them through the list.
                    return found.isClickable() || !group.isClickable() || group instanceof AdapterView ? found : group;
                }
            }
        }
        return null;
    }

    private static boolean matches(View view, String text) {
        // Shown text is trimmed and case is ignored. The content description is not trimmed. An id
        // name must match exactly.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return true;
        }
        if (view.getContentDescription() != null && text.equalsIgnoreCase(view.getContentDescription().toString())) {
            return true;
        }
        return view.getId() != View.NO_ID && text.equals(idName(view));
    }

    /** The text shown on the top activity, a line a view. */
    String visibleText() {
        StringBuilder out = new StringBuilder();
        visibleText(screen(), out);
        return out.toString();
    }

    private static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
            // Newlines become spaces so each view stays one line, such as "View #featured_action".
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), out);
            }
        }
    }

    static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // Ids with no resource entry make getResourceEntryName throw and are shown in hex
            // instead, so id 255 becomes "ff".
            return Integer.toHexString(view.getId());
        }
    }
}
