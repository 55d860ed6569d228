/*
 * Runs as a JUnit test method. start pumps the main looper for three wall-clock seconds so replies
 * to start-up requests can arrive, and only then captures and prints the screen. The screenshot
 * step catches any Throwable, so a missing graphics backend only prints a note and the text dump
 * still runs.
 */
package com.beldatix.astrosolutions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldatix.astrosolutions.activities.NavigationAstroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (README: mvn -Pstart test): Robolectric is the host. Starts the API
 * stand-in, lets Robolectric create the real AstroApplication and start the launcher activity,
 * runs the looper, saves target/screenshot.png where native graphics load, and prints the
 * screen's visible text. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        NavigationAstroActivity activity = Robolectric.setupActivity(NavigationAstroActivity.class);
        // Wall-clock time, not looper time: each pass runs queued main-thread work, then sleeps 50
        // ms so replies arriving off the main thread can be queued.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestSupport.idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        try {
            // Uses the decor view's laid-out size; a zero width or height makes createBitmap
            // throw, which the catch below reports.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Writes into the existing target directory, where the build keeps its output.
            try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot saved: target/screenshot.png");
        } catch (Throwable e) {
            System.out.println("No screenshot here: " + e);
        }
        System.out.println("Screen text:");
        printText(root);
    }

    /**
     * Walks depth-first and skips any view that is not shown, together with its whole subtree;
     * empty text falls back to the hint in brackets, and a view with neither prints nothing.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
