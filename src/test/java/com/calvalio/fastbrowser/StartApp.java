/*
 * Launches the app the way a home screen would and saves a PNG of each screen under target/. The
 * launcher class comes from the package manager's launch intent and is built reflectively. Its
 * start button yields the next started intent, from which MainActivity is built by hand, because
 * Robolectric records started activities without running them. save renders an activity's decor
 * view into a bitmap, which relies on the native graphics mode set on the class to draw real
 * pixels.
 */
package com.calvalio.fastbrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): opens the launcher activity that the manifest names, as a phone would,
 * presses its start button and shows the browser's home page, saving a PNG of each screen under
 * target/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.awaitConfig();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class named by the launch intent's component is loaded, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so it is laid out
        // before save.
        Activity startPage = Robolectric.buildActivity(launcher, launch).setup().get();
        save(startPage, "target/start-page.png");

        startPage.findViewById(R.id.start).performClick();
        Intent next = shadowOf(startPage).getNextStartedActivity();
        System.out.println("start button opens " + next.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        save(browser, "target/browser-home.png");
    }

    static void save(Activity activity, String path) throws IOException {
        // Idling the main looper runs pending layout and posted work, so the decor view has its
        // size; a zero width or height would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
