/*
 * Drives the browser's bottom menu through Robolectric and checks what each toggle does to shared
 * preferences, the page, icons and system bars, then checks the toolbox page of share, save, find
 * and scan. Menu entries are picked by grid position through helpers imported from
 * BookmarkHistoryTest. Each toggle test turns the mode on with menu(b, n). It then checks that the
 * icon at position n on the grid menu(b) returns shows the on state, and turns the mode off by
 * clicking that same position. Preferences are read back from the browser_prefs file and icons by
 * the drawable resource they came from, so the checks see the state the activity wrote.
 */
package com.calvalio.fastbrowser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvalio.fastbrowser.models.BottomMenu;
import com.calvalio.fastbrowser.models.DownloadFile;
import com.calvalio.fastbrowser.models.History;
import com.calvalio.fastbrowser.models.InputHistory;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import static com.calvalio.fastbrowser.BookmarkHistoryTest.menu;
import static com.calvalio.fastbrowser.BookmarkHistoryTest.visit;
import static com.calvalio.fastbrowser.BookmarkHistoryTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bottom menu's toggles and its toolbox page. */
public class BottomMenuTest extends AppTestBase {

    @Before
    public void grantPermissions() {
        // Grants camera and storage up front so toolbox actions that ask for them go ahead without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // AndPermission checks on an AsyncTask; run it at once so its answer is on the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void nightModeStylesPagesIconsAndStatusBarAndTurnsOff() throws Exception {
        MainActivity b = openBrowser();
        WebView wv = visit(b, "https://a.example.com/", "A");
        menu(b, 4);
        assertTrue(pref(b, "night_mode"));
        String css;
        // Rebuilds the script fragment the browser is expected to inject: the whole night raw
        // resource, Base64-encoded without line breaks and wrapped in window.atob('…');
        // available() sizes the buffer so one read takes the whole resource.
        try (InputStream in = b.getResources().openRawResource(R.raw.night)) {
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            css = "window.atob('" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "')";
        }
        // The injected style shows up in the web view's last loaded URL, so contains() on it
        // proves the style reached the current page.
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains(css));
        assertEquals(R.drawable.ic_back_disabled_night, icon(b, R.id.img_bt_back));
        assertEquals(b.getResources().getColor(R.color.main_bg_night), b.getWindow().getStatusBarColor());
        // Zero means the light-status-bar flag is cleared, which gives light icons on the dark
        // night bar.
        assertEquals(0, lightStatusBar(b));
        // A page loaded in night mode gets the style when it finishes.
        tab(b).goUrl("https://b.example.com/", false);
        // The shadow web view does not call its client on loads, so the test finishes the page by
        // hand to make the browser apply the style again.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://b.example.com/");
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains(css));

        GridView grid = menu(b);
        assertEquals(R.drawable.ic_bt_night_btn_on, ((BottomMenu) grid.getAdapter().getItem(4)).getIcon());
        // Clicking position 4 again is the off path; idle() runs the posted work before the
        // checks.
        grid.performItemClick(null, 4, 4);
        idle();
        assertFalse(pref(b, "night_mode"));
        // Turning off is checked through the script it evaluates, which removes the __night
        // element from the page.
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("__night.remove()"));
        assertEquals(R.drawable.ic_back_disabled, icon(b, R.id.img_bt_back));
        // 0xffffffff is opaque white, paired with the light-status-bar flag set again.
        assertEquals(0xffffffff, b.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightStatusBar(b));
    }

    @Test
    public void incognitoKeepsNoHistoryAndTurnsOff() throws Exception {
        MainActivity b = openBrowser();
        menu(b, 5);
        assertEquals("Incognito mode on", ShadowToast.getTextOfLatestToast());
        assertTrue(pref(b, "incognito_mode"));
        // In incognito the tabs button swaps to its incognito icon, and back to the plain one when
        // the mode is turned off.
        assertEquals(R.drawable.ic_incognito_tabs, icon(b, R.id.img_bt_tabs));
        visit(b, "https://a.example.com/", "A");
        // Visiting a page in incognito stores neither a History nor an InputHistory row.
        assertEquals(0, LitePal.findAll(History.class).size());
        assertEquals(0, LitePal.findAll(InputHistory.class).size());

        GridView grid = menu(b);
        assertEquals(R.drawable.ic_bt_incognito_on, ((BottomMenu) grid.getAdapter().getItem(5)).getIcon());
        grid.performItemClick(null, 5, 5);
        idle();
        assertEquals("Incognito mode off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_tabs, icon(b, R.id.img_bt_tabs));
    }

    @Test
    public void desktopModeSwapsTheAgentAndReloads() throws Exception {
        MainActivity b = openBrowser();
        WebView wv = visit(b, "https://a.example.com/", "A");
        menu(b, 6);
        assertTrue(pref(b, "desktop_mode"));
        // The desktop agent is told apart by containing Macintosh; the normal one must not contain
        // it.
        assertTrue(wv.getSettings().getUserAgentString().contains("Macintosh"));
        // One reload per toggle: 1 after turning on, 2 after turning off, so the page is fetched
        // again under each new user agent.
        assertEquals(1, shadowOf(wv).getReloadInvocations());

        GridView grid = menu(b);
        assertEquals(R.drawable.ic_desktop_on, ((BottomMenu) grid.getAdapter().getItem(6)).getIcon());
        grid.performItemClick(null, 6, 6);
        idle();
        assertFalse(pref(b, "desktop_mode"));
        assertFalse(wv.getSettings().getUserAgentString().contains("Macintosh"));
        assertEquals(2, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void fullScreenHidesTheBarsUntilTheFloatingButtonAndQuitFinishes() throws Exception {
        MainActivity b = openBrowser();
        visit(b, "https://a.example.com/", "A");
        View page = tab(b).getView();
        menu(b, 7);
        // Entry 7 hides both the bottom bar and the app bar of the tab's page until the floating
        // button is clicked.
        assertEquals(View.GONE, page.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.appbar).getVisibility());
        click(page, R.id.float_full);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.appbar).getVisibility());

        // Entry 9 quits by finishing the activity.
        menu(b, 9);
        assertTrue(b.isFinishing());
    }

    @Test
    public void shareSendsThePageOrTheAppLink() throws Exception {
        MainActivity b = openBrowser();
        // Toolbox entry 0 shares; on the home page there is no page address, so the app's store
        // link goes out instead.
        menu(b, 8, 0);
        assertTrue(shared(b).contains("https://play.google.com/store/apps/details?id=com.calvalio.fastbrowser"));
        visit(b, "https://a.example.com/", "A");
        menu(b, 8, 0);
        // With a page open the share text is exactly its URL.
        assertEquals("https://a.example.com/", shared(b));
    }

    @Test
    public void findOnPageOpensOnAPageButNotOnHome() throws Exception {
        MainActivity b = openBrowser();
        View page = tab(b).getView();
        GridView tools = menu(b, 8);
        // On the home page the save-page (1) and find (2) tools show disabled icons, and the next
        // lines prove clicking them does nothing: the find bar stays hidden and no download row is
        // made.
        assertEquals(R.drawable.ic_save_webpage_disabled, ((BottomMenu) tools.getAdapter().getItem(1)).getIcon());
        assertEquals(R.drawable.ic_find_in_page_disabled, ((BottomMenu) tools.getAdapter().getItem(2)).getIcon());
        tools.performItemClick(null, 2, 2);
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.find_on_page_layout).getVisibility());
        menu(b, 8, 1);
        assertEquals(0, LitePal.findAll(DownloadFile.class).size());

        visit(b, "https://a.example.com/", "A");
        menu(b, 8, 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.find_on_page_layout).getVisibility());
        // The find bar takes the top bar's place while open, and closing it swaps them back.
        assertEquals(View.GONE, page.findViewById(R.id.browser_top_bar_layout).getVisibility());
        click(page, R.id.close_find_on_page);
        assertEquals(View.GONE, page.findViewById(R.id.find_on_page_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.browser_top_bar_layout).getVisibility());
    }

    @Test
    public void scanOpensAScannedAddressOrSearchesTheProduct() throws Exception {
        MainActivity b = openBrowser();
        scan(b, "www.example.org/menu");
        assertEquals("http://www.example.org/menu", shadowOf(webView(b)).getLastLoadedUrl());
        // An all-digit scan is expected not to open as an address but to go as the q parameter of
        // the product search URL.
        scan(b, "4006381333931");
        assertEquals("https://www.google.com/m/products?q=4006381333931",
                shadowOf(webView(b)).getLastLoadedUrl());
    }

    /** Scans from the toolbox; ScanActivity answers with the text. */
    private static void scan(MainActivity b, String text) {
        // Toolbox entry 3 starts ScanActivity for a result; the test then plays that activity's
        // answer with RESULT_OK and the text under SCAN_RESULT, and idle() lets the browser act on
        // it.
        menu(b, 8, 3);
        ShadowActivity.IntentForResult request = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(b).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text));
        idle();
    }

    /** The text of the share sheet just started. */
    private static String shared(MainActivity b) {
        Intent chooser = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the shared text is
        // that intent's EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static boolean pref(MainActivity b, String key) {
        // Reads the same browser_prefs file the app writes; a key never written reads as false,
        // that is, the mode off.
        return b.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private static int icon(MainActivity b, int id) {
        // The resource id the ImageView's current drawable was created from, so icon swaps can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) tab(b).getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int lightStatusBar(MainActivity b) {
        // Masks out one flag, so the result is either 0 or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        return b.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
}
