package com.dorrovel.bestpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririlin.appstudio.activities.PageViewActivity;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.view.AppStudioViewPager;
import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.util.IssueTaskManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * What the note and bookmark tests do as a user besides Device's taps: reach the reader from the start,
 * type, long-tap a row, turn a page, and reach a pop-up window.
 */
final class NotesSteps {
    final Device device = new Device();

    /** From the start: the included topic installed, the first launch's account prompt skipped, the terms accepted. */
    PageViewActivity openAsthma() throws IOException {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        device.start(BestPracticeSplash.class);
        // Installing the included topic on the first start can take up to 120 s.
        for (long end = System.currentTimeMillis() + 120000; !installed("bp-asthma"); device.settle(200)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("bp-asthma not installed");
            }
        }
        // the first launch's account prompt (a screen on phones, a dialog on tablets) is skipped
        for (long end = System.currentTimeMillis() + 30000; skippedPrompt() || !device.rowEnabled("Asthma in adults"); device.settle(200)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no topic to open on\n" + device.visibleText());
            }
        }
        device.tap("Asthma in adults");
        for (long end = System.currentTimeMillis() + 10000; device.find("Read now") == null; device.settle(200)) {
            // A prompt that appears after the tap swallows it, so the topic is tapped again once
            // the prompt is gone.
            if (skippedPrompt()) {
                device.settle(500);
                device.tap("Asthma in adults");
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("no terms dialog on\n" + device.visibleText());
            }
        }
        device.tap("Read now");
        device.settle(1000);
        // Terms and privacy each take an Accept, with the looper run between them.
        device.tap("Accept");
        device.settle(500);
        device.tap("Accept");
        PageViewActivity reader;
        try {
            reader = device.waitFor(PageViewActivity.class, 10000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " showing\n" + device.visibleText());
        }
        device.settle(500);
        return reader;
    }

    /**
     * A phone prompt is a screen with Skip, and a tablet prompt is a dialog that gets cancelled.
     * The topic's own dialog, which shows Read now, is left open.
     */
    private boolean skippedPrompt() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (device.find("Skip") != null) {
            device.tap("Skip");
            return true;
        } else if (prompt != null && prompt.isShowing() && device.find("Read now") == null) {
            prompt.cancel();
            return true;
        }
        return false;
    }

    private static boolean installed(String topic) {
        Issue issue = Issue.issueForIdentifier(BestPractice.getBestPractice().getReadableDatabase(), topic, true);
        // The issue must be in state 2 with no jobs left in the task manager; a row found before
        // then may not open yet.
        return issue != null && issue.getIssueState() == 2 && IssueTaskManager.pendingJobCount() == 0;
    }

    /** A tap on what shows the text (Device.tap), and the looper run while the screen answers. */
    void tap(String text) {
        device.tap(text);
        device.settle(300);
    }

    Page shownPage() {
        return ((AppStudioViewPager) device.top().findViewById(R.id.flipper)).getCurrentPage();
    }

    void turnPage() {
        AppStudioViewPager pager = (AppStudioViewPager) device.top().findViewById(R.id.flipper);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        device.settle(500);
    }

    /** Types into the field of the given window's view, or of the screen shown. */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    void type(int id, String text) {
        type(device.screen(), id, text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the pop-up window shown over the activity (the tablet reader's notes of a page). */
    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no pop-up shows");
        }
        return popup.getContentView();
    }

    /** Taps the view showing the text (or its clickable parent) in the pop-up. */
    void tapInPopup(String text) {
        View view = withText(popup(), text);
        // The view must be shown, since withText returns null otherwise; the walk goes up until a
        // clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        device.settle(300);
    }

    /** A long press on the list row showing the text: the row's own long-click, or else the list's. */
    void longTap(String text) {
        View row = withText(device.screen(), text);
        // The walk stops at a long-clickable view or at a direct child of an AdapterView. In the
        // latter case the list must have an item long-click listener set.
        while (!row.isLongClickable() && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.isLongClickable()) {
            row.performLongClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        }
        device.settle(300);
    }

    static View withText(View view, String text) {
        // Hidden subtrees are never searched; matches must equal the whole text, and the first one
        // in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
