/*
 * Tests SecondPage, the start page shown before the browser. Each test waits through
 * TestApp.awaitConfig, then overwrites static FilesVariableData fields to choose the start
 * interstitial's mode or the banner's. Only then does it open the page, so the page sees the
 * chosen values. Outcomes are read from the page's started intents: links give VIEW intents, and
 * the start button leads to MainActivity, which assertOpensBrowser follows.
 */
package com.calvalio.fastbrowser;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start page's interstitial modes and its links. */
public class StartPageTest extends AppTestBase {
    private static final String QUIZ = "https://example.com/quiz"; // qureka_link of config.json

    /** The start page once the config has arrived, with the start interstitial in this mode. */
    private static SecondPage startPage(String mode) throws InterruptedException {
        // The static fields are assigned after the config wait, so they are in place when
        // openStartPage creates the page.
        TestApp.awaitConfig();
        FilesVariableData.second_is_Inter = true;
        FilesVariableData.ad_mode_second = mode;
        return openStartPage();
    }

    /** Clicks the view and returns the VIEW intent it started. */
    private static Intent view(SecondPage page, View v) {
        v.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // Every link is expected to start an ACTION_VIEW intent. Each intent is taken off the
        // queue, so consecutive calls see consecutive starts.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next;
    }

    private static void assertOpensBrowser(SecondPage page) {
        // The browser is reached through the activity the page started, and it counts as open when
        // its current tab shows home_layout.
        assertEquals(View.VISIBLE, tab(follow(page, MainActivity.class)).getView()
                .findViewById(R.id.home_layout).getVisibility());
    }

    @Test
    public void facebookInterstitialFailsAndTheBrowserOpensFromItsCallback() throws Exception {
        SecondPage page = startPage("facebook");
        page.findViewById(R.id.start).performClick();
        // peek leaves the intent queued so that follow can still take it later; here the queue
        // stays empty until the ad's failure callback starts the browser.
        assertNull("waits for the ad", shadowOf(page).peekNextStartedActivity());
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertOpensBrowser(page);
    }

    /** AdMob reports its failure after about 60 s here: the only test that waits for it. */
    @Test
    public void admobInterstitialFailsAndTheBrowserOpensFromItsCallback() throws Exception {
        SecondPage page = startPage("admob");
        page.findViewById(R.id.start).performClick();
        // Polls at most 120 times, one second each, idling between sleeps so the callback can run
        // on the main looper; if nothing was started, assertOpensBrowser fails.
        for (int i = 0; i < 120 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            Thread.sleep(1000);
            idle();
        }
        assertOpensBrowser(page);
    }

    @Test
    public void withoutConnectionTheInterstitialIsSkipped() throws Exception {
        TestApp.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline before the page opens, so the page
        // sets no adapter on its strip and the start click opens the browser without the ad.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SecondPage page = startPage("facebook");
        assertNull("no strip offline", ((androidx.recyclerview.widget.RecyclerView)
                page.findViewById(R.id.gridView1)).getAdapter());
        page.findViewById(R.id.start).performClick();
        assertOpensBrowser(page);
    }

    /** Qureka mode opens the quiz link in Chrome as the page is created; start opens the browser. */
    @Test
    public void qurekaModeOpensTheQuizAtOnceAndStartOpensTheBrowser() throws Exception {
        SecondPage page = startPage("qureka");
        // In this mode the page starts the quiz intent while it is being created, pinned to the
        // package asserted below.
        Intent quiz = shadowOf(page).getNextStartedActivity();
        assertEquals(QUIZ, quiz.getDataString());
        assertEquals("com.android.chrome", quiz.getPackage());
        page.findViewById(R.id.start).performClick();
        assertOpensBrowser(page);
    }

    @Test
    public void linksOpenViewIntents() throws Exception {
        TestApp.awaitConfig();
        // The banner is switched on in this mode so that the shimmer container checked at the end
        // is shown and opens the quiz link.
        FilesVariableData.SecondPage_banner_display = true;
        FilesVariableData.ad_mode_banner_SecondPage = "qureka";
        SecondPage page = openStartPage();
        assertEquals("https://play.google.com/store/apps/developer?id=Calvalio",
                view(page, page.findViewById(R.id.moreapps)).getDataString());
        assertEquals("https://example.com/fastbrowser/privacy",
                view(page, page.findViewById(R.id.privacy)).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.calvalio.fastbrowser",
                view(page, page.findViewById(R.id.rate)).getDataString());
        for (int i = 1; i <= 9; i++) {
            // The nine tile ids differ only by a numeric suffix, startpage_gamezope1 to 9, so each
            // one is resolved by name through getIdentifier.
            int id = page.getResources().getIdentifier("startpage_gamezope" + i, "id", page.getPackageName());
            Intent tile = view(page, page.findViewById(id));
            assertEquals("tile " + i, QUIZ, tile.getDataString());
            assertEquals("com.android.chrome", tile.getPackage());
        }
        View shimmer = page.findViewById(R.id.shimmer_view_container);
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        assertEquals(QUIZ, view(page, shimmer).getDataString());
    }

    /** Without Chrome the pinned launch fails and the link goes to any browser. */
    @Test
    public void withoutChromeTheLinksGoToAnotherBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the launch pinned to a package fails and only the registered https handler remains.
        shadowOf(app).checkActivities(true);
        installHandler("org.example.browser/.Browser", Intent.ACTION_VIEW, "https");
        SecondPage page = startPage("qureka");
        Intent quiz = shadowOf(page).getNextStartedActivity();
        assertEquals(QUIZ, quiz.getDataString());
        // The fallback intent carries the same link with no package, so any VIEW handler can take
        // it.
        assertNull(quiz.getPackage());
        Intent tile = view(page, page.findViewById(R.id.startpage_gamezope5));
        assertEquals(QUIZ, tile.getDataString());
        assertNull(tile.getPackage());
    }
}
