/*
 * Drives each ad placement through the screens it guards, and checks that a failed or pending ad
 * never blocks the flow. Each test sets the placement's switch and ad mode on FilesVariableData's
 * static fields before the screen opens. Interstitials are reached through the bottom menu helper
 * from BookmarkHistoryTest. Banners and native slots are read from the views of the start page,
 * home tab, tab manager and settings. The app-open ad is triggered by moving the process lifecycle
 * by hand, and shown is the shared check that a tagged fragment is on screen.
 */
package com.calvalio.fastbrowser;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calvalio.fastbrowser.ApiCalling.AppOpenManager;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.calvalio.fastbrowser.BookmarkHistoryTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad placements, whose ads fail to load here while the flows carry on. */
public class AdPlacementsTest extends AppTestBase {

    /**
     * Gives null when the tag names no fragment and also when the fragment exists but is hidden,
     * so a screen hidden by back counts as gone. Otherwise it gives the fragment's root view, so
     * callers can look up placements inside it.
     */
    private static View shown(MainActivity browser, String tag) {
        Fragment fragment = browser.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.isHidden() ? null : fragment.getView();
    }

    /**
     * Every interstitial switch is on in facebook mode, so settings, downloads and bookmarks are
     * all reached through the ad path. until gives up to 10 s of looper time for the first two,
     * because their screens appear only after the ad answers.
     */
    @Test
    public void facebookInterstitialsLeadToSettingsDownloadsAndBookmarks() throws Exception {
        MainActivity browser = openBrowser();
        FilesVariableData.settings_is_Inter = FilesVariableData.download_is_Inter = true;
        FilesVariableData.show_bookmark_is_Inter = true;
        FilesVariableData.ad_mode_settings = FilesVariableData.ad_mode_download = "facebook";
        FilesVariableData.ad_mode_show_bookmark = "facebook";
        click(tab(browser).getView(), R.id.settings_layout);
        until(() -> shown(browser, "settings_fragment") != null);
        // Back hides settings rather than removing it, which shown treats as gone. Reopening
        // settings from menu entry 3 then runs the ad path a second time.
        browser.onBackPressed();
        idle();
        assertNull(shown(browser, "settings_fragment"));
        menu(browser, 3);
        until(() -> shown(browser, "settings_fragment") != null);
        menu(browser, 2);
        until(() -> shown(browser, "download_fragment") != null);
        // Bookmarks are asserted right after the tap with no waiting, so their screen must not
        // depend on the ad's answer.
        menu(browser, 1);
        assertNotNull("bookmarks do not wait for the ad", shown(browser, "history_bookmark"));
    }

    /** The menu closed while the ad loads: the ad's answer then opens nothing. */
    @Test
    public void anAdAnswerAfterTheMenuClosedOpensNothing() throws Exception {
        MainActivity browser = openBrowser();
        FilesVariableData.settings_is_Inter = FilesVariableData.download_is_Inter = true;
        FilesVariableData.ad_mode_settings = FilesVariableData.ad_mode_download = "facebook";
        // Entries 2 and 3 are downloads and settings, as in the test above. Twenty rounds of 100
        // ms looper time and 50 ms real sleep give each ad load 2 s to answer before the checks.
        for (int item : new int[] {2, 3}) {
            menu(browser, item);
            ((DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
            // Runs the dismiss now, so the menu is gone before any ad answer can arrive.
            browser.getSupportFragmentManager().executePendingTransactions();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }
        assertNull(shown(browser, "download_fragment"));
        assertNull(shown(browser, "settings_fragment"));
    }

    @Test
    public void facebookBannersAndNativeAdsTakeTheirPlaces() throws Exception {
        // The config is awaited first and the switches are written afterwards, all before
        // openStartPage builds the first screen.
        TestApp.awaitConfig();
        FilesVariableData.SecondPage_banner_display = FilesVariableData.TabManage_banner_display = true;
        FilesVariableData.BrowserFragment_native_display = FilesVariableData.SettingsFragment_native_display = true;
        FilesVariableData.ad_mode_banner_SecondPage = FilesVariableData.ad_mode_banner_TabManage = "facebook";
        FilesVariableData.ad_mode_native_BrowserFragment = FilesVariableData.ad_mode_native_SettingsFragment = "facebook";
        SecondPage page = openStartPage();
        // In facebook mode the banner container's first child is the Facebook AdView, present as
        // soon as the page is built and before any load answers.
        assertTrue(((ViewGroup) page.findViewById(R.id.adViewContaineress)).getChildAt(0) instanceof com.facebook.ads.AdView);
        page.findViewById(R.id.start).performClick();
        MainActivity browser = follow(page, MainActivity.class);
        View home = tab(browser).getView();
        // The native slot is checked by the background on hscrollContainer, for the home tab here
        // and for settings below.
        assertNotNull(home.findViewById(R.id.hscrollContainer).getBackground());
        click(home, R.id.fl_bt_tabs);
        View tabs = shown(browser, "TAB_MANAGE_FRAGMENT");
        assertTrue(((ViewGroup) tabs.findViewById(R.id.adViewContaineress)).getChildAt(0) instanceof com.facebook.ads.AdView);
        menu(browser, 3);
        View settings = shown(browser, "settings_fragment");
        assertNotNull(settings.findViewById(R.id.hscrollContainer).getBackground());
        // Two seconds of looper time let the native loads fail. Both fb_native slots must then
        // stay empty, and settings must still be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the loads fail
        assertEquals(0, ((ViewGroup) settings.findViewById(R.id.fb_native)).getChildCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.fb_native)).getChildCount());
        assertNotNull(shown(browser, "settings_fragment"));
    }

    @Test
    public void admobBannerAndNativeAdLoadWithoutHoldingTheScreens() throws Exception {
        TestApp.awaitConfig();
        FilesVariableData.SecondPage_banner_display = FilesVariableData.BrowserFragment_native_display = true;
        FilesVariableData.ad_mode_banner_SecondPage = FilesVariableData.ad_mode_native_BrowserFragment = "admob";
        SecondPage page = openStartPage();
        // In admob mode the same banner container holds the Google Mobile Ads AdView instead.
        assertTrue(((ViewGroup) page.findViewById(R.id.adViewContaineress)).getChildAt(0)
                instanceof com.google.android.gms.ads.AdView);
        page.findViewById(R.id.start).performClick();
        View home = tab(follow(page, MainActivity.class)).getView();
        // The home layout is visible and admob_native is still empty right after opening, so the
        // home screen does not wait for the native ad.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_layout).getVisibility());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.admob_native)).getChildCount());
    }

    /** In qureka mode the home's native slot and the tab manager's banner show the game link. */
    @Test
    public void qurekaPlacementsShowTheGameLink() throws Exception {
        TestApp.awaitConfig();
        FilesVariableData.BrowserFragment_native_display = FilesVariableData.TabManage_banner_display = true;
        FilesVariableData.ad_mode_native_BrowserFragment = FilesVariableData.ad_mode_banner_TabManage = "qureka";
        MainActivity browser = openBrowser();
        View home = tab(browser).getView();
        click(home, R.id.fl_bt_tabs);
        // The same checks run for the home view and then for the tab manager's view, which the
        // fl_bt_tabs click above opened.
        for (View root : new View[] {home, shown(browser, "TAB_MANAGE_FRAGMENT")}) {
            View link = root.findViewById(R.id.shimmer_view_container);
            assertEquals(View.VISIBLE, link.getVisibility());
            link.performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so the second round
            // sees only the intent its own click started.
            Intent next = shadowOf(browser).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals("https://example.com/quiz", next.getDataString());
        }
    }

    /**
     * The app-open ad: AppClass makes an AppOpenManager once the config is in; when the process
     * comes to the foreground it asks AdMob for an ad (which fails here) and the start page goes on.
     * Robolectric does not run the manifest's ProcessLifecycleOwnerInitializer, so the test moves
     * the process lifecycle itself.
     */
    @Test
    public void appOpenAdIsAskedForWhenTheAppComesToTheForeground() throws Exception {
        TestApp.awaitConfig();
        FilesVariableData.Ad_open_Check = true;
        SecondPage page = openStartPage();
        // Robolectric's Application keeps registered activity lifecycle callbacks in
        // mActivityLifecycleCallbacks, so finding an AppOpenManager there shows that one was
        // registered.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        assertTrue(callbacks.stream().anyMatch(c -> c instanceof AppOpenManager));
        // Clearing the log first means only a request made by the foreground move below can
        // satisfy the assertion.
        ShadowLog.clear();
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP first puts the process in the background, so the following ON_START is a real
        // return to the foreground.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle();
        // The Ads log line only shows that a request went out; its failure is not checked, only
        // that the start page still leads to a visible home layout.
        assertTrue("an AdMob request", ShadowLog.getLogsForTag("Ads").stream()
                .anyMatch(log -> log.msg.contains("request is sent")));
        page.findViewById(R.id.start).performClick();
        assertEquals(View.VISIBLE, tab(follow(page, MainActivity.class)).getView()
                .findViewById(R.id.home_layout).getVisibility());
    }
}
