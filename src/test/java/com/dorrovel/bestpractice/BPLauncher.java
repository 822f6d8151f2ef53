package com.dorrovel.bestpractice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovel.bestpractice.activity.BestPracticeSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;

/**
 * The start: does the device's part only. It points the app at the stand-ins, lets Robolectric build
 * BestPracticeApplication, starts the launcher activity BestPracticeSplash, runs the main looper while
 * the app works, starts each activity the app asks for, and prints the activity reached with its
 * visible text, writing a PNG screenshot of it. Not a test (surefire runs it only when named):
 *
 *   mvn -q test -Dtest=BPLauncher#phone   (or #tablet) [-Dsteps="tap:Text;type:Text=words;menu:Title;back;wait:5"]
 *
 * Steps are what a user does on the screen reached: tap a view showing a text (or with an id name),
 * type into an edit field, press enter in it, follow a link (its href) on the reader's page shown, pick an
 * options-menu item, press back, or wait some seconds.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BPLauncher {
    private final Device device = new Device();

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

    /**
     * Standins are pointed before the splash starts the app's work. The splash is shown, then the
     * screen reached after it as "0", then one screen after each step.
     */
    private void run(String kind) throws Exception {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        device.start(BestPracticeSplash.class);
        show(kind, "splash");
        // Use -Dsplash.seconds to change the 6-second default. The 1000L keeps the product a long.
        device.settle(1000L * Integer.getInteger("splash.seconds", 6));
        show(kind, "0");
        int n = 0;
        // An unset or empty steps property splits into a single empty string. That string is
        // skipped, as are blanks between semicolons.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("== step: " + step.trim());
            perform(step.trim());
            device.settle(2000);
            // Numbering starts at 1, giving files such as screen-phone-1.png after the first step.
            show(kind, "" + ++n);
        }
    }

    private void perform(String step) {
        // Splits at the first colon only, so the argument may itself contain colons. A step with
        // no colon, such as back, gets an empty argument.
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                device.tap(arg);
                break;
            case "type":
                // Splits at the first '=' only, so the typed words may contain '='.
                String[] field = arg.split("=", 2);
                ((EditText) device.find(field[0])).setText(field[1]);
                break;
            case "enter":
                // the keyboard's action key: the field's own action (search, done, ...)
                TextView input = (TextView) device.find(arg);
                // IME_MASK_ACTION keeps only the action bits of the field's imeOptions and drops
                // flags such as IME_FLAG_NO_EXTRACT_UI.
                input.onEditorAction(input.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            case "menu":
                device.menu(arg);
                break;
            case "link":
                // a link on the reader's page shown (web pages don't draw here: it is named by its href)
                device.followLink(arg);
                break;
            case "back":
                device.back();
                break;
            case "wait":
                // wait:N settles N seconds. An argument that is not a number throws
                // NumberFormatException.
                device.settle(1000L * Integer.parseInt(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void show(String kind, String n) throws Exception {
        Activity activity = device.top();
        System.out.println("== " + kind + " screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        // (?m)^ matches the start of every line, so each line of text is indented by two spaces.
        System.out.print(device.visibleText().replaceAll("(?m)^", "  "));
        View root = device.screen();
        // A view that has not been laid out has a width or height of 0, and createBitmap refuses
        // 0. The 1-pixel floor still yields a file.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Use -Dscreens to set the folder, which defaults to target. FileOutputStream does not
        // create the folder, so it must already exist.
        String file = System.getProperty("screens", "target") + "/screen-" + kind + "-" + n + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }
}
