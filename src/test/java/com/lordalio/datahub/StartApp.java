/*
 * Runs the app's first screen under Robolectric outside the normal test run and reports what it
 * shows. main hands the class to JUnitCore, which runs the single start method and prints any
 * failure traces. start calls AppRun.server before AppRun.splash and takes the decor view of the
 * screen that results. It prints that view tree through the recursive dump, then draws the same
 * view into a bitmap and writes it out as a PNG.
 */
package com.lordalio.datahub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalio.datahub.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric (its host here) with the replacement server running: SplashActivity
 * opens the first screen, whose view tree is printed and saved as a PNG. Not a test (surefire does not
 * pick it up): run through its main(), see the pom's exec goal "start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so Robolectric's runner and the @Config qualifiers (a 360 by
        // 640 dp screen at xhdpi) apply here too.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The process exits with 0 only when every test passed, so a caller can detect a failed
        // start.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppRun.server();
        StartActivity activity = AppRun.splash();
        View root = activity.getWindow().getDecorView();
        System.out.println("First screen: " + activity._activityType + " (" + root.getWidth() + "x" + root.getHeight() + " px):");
        dump(root, "  ");

        // The bitmap takes the laid-out size of the decor view, and createBitmap throws if either
        // side is 0; NATIVE graphics mode, set on the class, is what gives draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property screenshot overrides the path. mkdirs on the absolute parent creates
        // a missing directory, because FileOutputStream does not create one.
        File png = new File(System.getProperty("screenshot", "target/first-screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints one line per view, depth first, with each child indented two spaces more than its
     * parent. For example, a visible TextView without an id at left 16, top 48, sized 328x56 and
     * holding Sign in prints as TextView [16,48 328x56] "Sign in".
     */
    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Both NO_ID (-1) and 0 mean there is no id to look up.
        if (v.getId() != View.NO_ID && v.getId() != 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Empty text is left out, so empty fields print no bare pair of quotes.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
