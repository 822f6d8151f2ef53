package com.dorrovel.bestpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Plays the device's part for the launcher and the tests: starts each activity the app asks for,
 * runs the main looper while background work finishes, hands a finished activity's result to the
 * one below it, and finds views by the text a user sees.
 */
final class Device {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the given activity as the launcher (or another app) would. */
    Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return top();
    }

    Activity start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    Activity top() {
        return stack.peek().get();
    }

    /** Runs the main looper for about the given milliseconds, starting and finishing activities as asked. */
    Activity settle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && !stack.isEmpty()) {
                next = shadowOf(top()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                finishTop();
                continue;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return stack.isEmpty() ? null : top();
    }

    /** Runs the looper until an activity of the given type is on top, or fails after the given time. */
    <T extends Activity> T waitFor(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Activity activity = settle(50);
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
        throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + (stack.isEmpty() ? "none" : top()));
    }

    /** Pops a finished activity and hands its result to the one below, as the device does. */
    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        ShadowActivity finished = shadowOf(top.get());
        top.pause().stop().destroy();
        if (!stack.isEmpty()) {
            ShadowActivity below = shadowOf(top());
            ShadowActivity.IntentForResult asked = below.getNextStartedActivityForResult();
            if (asked != null && asked.intent.getComponent() != null
                    && asked.intent.getComponent().getClassName().equals(top.get().getClass().getName())) {
                below.receiveResult(asked.intent, finished.getResultCode(), finished.getResultIntent());
            }
            stack.peek().resume();
        }
    }

    void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + top());
        }
        view.performClick();
    }

    void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void menu(String title) {
        Menu menu = shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                shadowOf(top()).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        throw new AssertionError("no menu item " + title + " on " + top());
    }

    /** The first shown view whose text, content description or id name is the given one (or its clickable parent). */
    View find(String text) {
        return find(screen(), text);
    }

    /** What the user sees on top: a dialog that shows, or else the top activity. */
    View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (matches(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found.isClickable() || !group.isClickable() ? found : group;
                }
            }
        }
        return null;
    }

    private static boolean matches(View view, String text) {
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
            return Integer.toHexString(view.getId());
        }
    }
}
