package com.dorrovel.bestpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovel.bestpractice.activity.BestPracticeSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: does the device's part only. It points the app at the stand-ins, lets Robolectric build
 * BestPracticeApplication, starts the launcher activity BestPracticeSplash, runs the main looper while
 * the app works, starts each activity the app asks for, and prints the activity reached with its
 * visible text, writing a PNG screenshot of it. Not a test (surefire runs it only when named):
 *
 *   mvn -q test -Dtest=BPLauncher#phone   (or #tablet) [-Dsteps="tap:Text;type:Text=words;menu:Title;back;wait:5"]
 *
 * Steps are what a user does on the screen reached: tap a view showing a text (or with an id name),
 * type into an edit field, pick an options-menu item, press back, or wait some seconds.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BPLauncher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
    public void phone() throws Exception {
        run("phone");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void tablet() throws Exception {
        run("tablet");
    }

    private void run(String device) throws Exception {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        stack.push(Robolectric.buildActivity(BestPracticeSplash.class).setup());
        settle(Integer.getInteger("splash.seconds", 6));
        show(device, 0);
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("== step: " + step.trim());
            perform(step.trim());
            settle(2);
            show(device, ++n);
        }
    }

    /** Runs the main looper for about the given seconds, starting and finishing activities as asked. */
    private void settle(int seconds) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && !stack.isEmpty()) {
                next = shadowOf(stack.peek().get()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                finishTop();
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pops a finished activity and hands its result to the one below, as the device does. */
    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        ShadowActivity finished = shadowOf(top.get());
        top.pause().stop().destroy();
        if (!stack.isEmpty()) {
            Activity below = stack.peek().get();
            ShadowActivity.IntentForResult asked = shadowOf(below).getNextStartedActivityForResult();
            if (asked != null) {
                shadowOf(below).receiveResult(asked.intent, finished.getResultCode(), finished.getResultIntent());
            }
            stack.peek().resume();
        }
    }

    private void perform(String step) throws Exception {
        Activity activity = stack.peek().get();
        View root = activity.getWindow().getDecorView();
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                find(root, arg).performClick();
                break;
            case "type":
                String[] field = arg.split("=", 2);
                ((EditText) find(root, field[0])).setText(field[1]);
                break;
            case "enter":
                ((TextView) find(root, arg)).onEditorAction(0);
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(menuItem(activity, arg));
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                settle(Integer.parseInt(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static int menuItem(Activity activity, String title) {
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i).getItemId();
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** The first shown view whose text (or content description, or id name) is the given one. */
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
                    return found.isClickable() || !(group.isClickable()) ? found : group;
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
        try {
            return view.getId() != View.NO_ID && text.equals(view.getResources().getResourceEntryName(view.getId()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void show(String device, int n) throws Exception {
        Activity activity = stack.peek().get();
        System.out.println("== " + device + " screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        visibleText(root, text, "  ");
        System.out.print(text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + device + "-" + n + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    private static void visibleText(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : " #" + safeName(view);
            out.append(indent).append(((TextView) view).getText().toString().replace('\n', ' ')).append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), out, indent);
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
