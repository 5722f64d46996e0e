package com.calvalio.fastbrowser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.calvalio.fastbrowser.fragments.BrowserFragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app started as a user starts it (launcher activity, start button,
 * browser), and running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void settleAppStart() throws InterruptedException {
        TestApp.settle();
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper 100 ms ahead at a time, and lets work off the main thread go on, until
     * done (at most 10 s).
     */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the start page from the manifest's launcher intent, once the config has arrived. */
    protected static SecondPage openStartPage() throws InterruptedException {
        TestApp.awaitConfig();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SecondPage page = (SecondPage) Robolectric.buildActivity(SecondPage.class, launch).setup().get();
        idle();
        return page;
    }

    /** The activity that {@code from} started last, built and resumed. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The browser as a user reaches it: start page, start button, MainActivity's home page. */
    protected static MainActivity openBrowser() throws InterruptedException {
        SecondPage page = openStartPage();
        page.findViewById(R.id.start).performClick();
        return follow(page, MainActivity.class);
    }

    protected static BrowserFragment tab(MainActivity activity) {
        return activity.getCurrentBrowserFragment();
    }

    /** Installs an activity (package/.Class) that handles action on data of this scheme. */
    protected static void installHandler(String activity, String action, String scheme) {
        ComponentName component = ComponentName.unflattenFromString(activity);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Clicks the view with this id inside {@code root} and runs the main looper. */
    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }
}
