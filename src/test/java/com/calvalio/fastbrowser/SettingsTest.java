/*
 * Drives the real MainActivity under Robolectric to check the settings screen and its clear-data
 * screen. Each test opens the browser and reaches a screen through the settings and clearData
 * helpers. These look fragments up by tag, so they only work after the click that adds that
 * fragment. The test then clicks views by id and reads results back from the browser_prefs
 * SharedPreferences, the web views' settings, started intents, the latest toast and the LitePal
 * History and InputHistory tables. Where a test seeds preferences, rows or a cookie, it does so
 * before openBrowser, so the browser opens with that state already stored.
 */
package com.calvalio.fastbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.calvalio.fastbrowser.models.History;
import com.calvalio.fastbrowser.models.InputHistory;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static com.calvalio.fastbrowser.BookmarkHistoryTest.menu;
import static com.calvalio.fastbrowser.BookmarkHistoryTest.visit;
import static com.calvalio.fastbrowser.DownloadTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and its clear-data screen. */
public class SettingsTest extends AppTestBase {

    @Test
    public void switchesAndPickListsPersistAndShapeTabsBuiltAfterwards() throws Exception {
        MainActivity b = openBrowser();
        WebView open = visit(b, "https://a.example.com/", "A");
        View s = settings(b);
        // Each switch is clicked once, so the asserts below show each one flipped: ad_block, read
        // with default true, must now be false, and the other three, read with default false, must
        // now be true.
        for (int id : new int[] {R.id.ad_block_switch, R.id.no_picture_switch,
                R.id.location_switch, R.id.restore_switch}) {
            click(s, id);
        }
        SharedPreferences sp = prefs();
        assertFalse(sp.getBoolean("ad_block", true));
        assertTrue(sp.getBoolean("no_picture", false));
        assertTrue(sp.getBoolean("location_access", false));
        assertTrue(sp.getBoolean("restore_tabs", false));
        // The tab opened before the change already blocks network images, so the no-picture switch
        // reaches existing web views, not only new ones.
        assertTrue(open.getSettings().getBlockNetworkImage());

        // Item 1 of each pick list maps to the values asserted next: the label shown in the row
        // and the stored string, which for text size is the zoom percent "150" rather than the
        // label.
        pick(b, s, R.id.search_engine_layout, 1);
        pick(b, s, R.id.user_agent_layout, 1);
        pick(b, s, R.id.text_size_layout, 1);
        assertEquals("Bing", text(s, R.id.cur_search_engine));
        assertEquals("iPhone", text(s, R.id.cur_user_agent));
        assertEquals("Large", text(s, R.id.cur_text_size));
        assertEquals("Bing", sp.getString("search_engine", null));
        assertEquals("iPhone", sp.getString("user_agent", null));
        assertEquals("150", sp.getString("text_zoom_size", null));
        // The three picks together reload the already-open tab exactly once.
        assertEquals(1, shadowOf(open).getReloadInvocations());

        // A tab added now builds its web view with the stored settings.
        click(s, R.id.common_topbar_back);
        // The tab manager is opened from the current tab's bottom bar, and its add button creates
        // the tab whose settings are checked below.
        click(tab(b).getView(), R.id.fl_bt_tabs);
        click(b.getSupportFragmentManager().findFragmentByTag("TAB_MANAGE_FRAGMENT").getView(), R.id.tabs_add);
        WebSettings fresh = visit(b, "https://b.example.com/", "B").getSettings();
        assertEquals(150, fresh.getTextZoom());
        assertTrue(fresh.getUserAgentString().contains("iPhone"));
        assertTrue(fresh.getBlockNetworkImage());
        // The cast is needed because WebSettings has a setter for geolocation but no getter; the
        // Robolectric fake records the value.
        assertTrue(((RoboWebSettings) fresh).getGeolocationEnabled());
    }

    @Test
    public void theBackKeyClosesSettings() throws Exception {
        MainActivity b = openBrowser();
        settings(b);
        // A back press is a down event followed by an up event; both are sent, and idle is called
        // before checking that the settings_fragment tag no longer resolves.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(b.getSupportFragmentManager().findFragmentByTag("settings_fragment"));
    }

    @Test
    public void desktopModeWinsOverTheChosenDevice() throws Exception {
        // commit writes synchronously, so the three values are stored before openBrowser builds
        // the web view. The asserts show desktop mode replacing the stored device's agent, while
        // the stored zoom string "75" still applies as 75.
        prefs().edit().putBoolean("desktop_mode", true).putString("user_agent", "iPad")
                .putString("text_zoom_size", "75").commit();
        MainActivity b = openBrowser();
        WebSettings ws = visit(b, "https://a.example.com/", "A").getSettings();
        assertTrue(ws.getUserAgentString().contains("Macintosh"));
        assertEquals(75, ws.getTextZoom());
    }

    @Test
    public void feedbackOpensAMailAppOnlyWhenThereIsOne() throws Exception {
        MainActivity b = openBrowser();
        View s = settings(b);
        // Earlier starts are cleared so that the null check below concerns only this click, made
        // while no app handles the mail intent.
        shadowOf(b).clearNextStartedActivities();
        click(s, R.id.feedback_layout);
        assertNull(shadowOf(b).getNextStartedActivity());

        // Once a component is registered for ACTION_SENDTO with the mailto scheme, the same click
        // starts the mail intent with its address and subject.
        installHandler("com.example.mail/.Compose", Intent.ACTION_SENDTO, "mailto");
        click(s, R.id.feedback_layout);
        Intent sent = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:feedback@browser.example", sent.getDataString());
        assertEquals("Browser Feedback", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void clearDataRemovesHistoryInputHistoryAndCookies() throws Exception {
        seedHistoryAndCookie();
        MainActivity b = openBrowser();
        View c = clearData(b);
        // All three boxes are checked, then the button with id clear_history clears every checked
        // item. The asserts show that the history box empties both the History and InputHistory
        // tables, and that the cookie for the seeded host is gone.
        click(c, R.id.checkbox_clear_history);
        click(c, R.id.checkbox_clear_cookies);
        click(c, R.id.checkbox_clear_cache);
        click(c, R.id.clear_history);
        assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LitePal.findAll(History.class).size());
        assertEquals(0, LitePal.findAll(InputHistory.class).size());
        assertNull(CookieManager.getInstance().getCookie("https://a.example.com/"));
    }

    @Test
    public void clearDataWithNothingCheckedOnlyHints() throws Exception {
        seedHistoryAndCookie();
        MainActivity b = openBrowser();
        // With no box checked, the button only shows a hint, and the single seeded History and
        // InputHistory rows survive.
        click(clearData(b), R.id.clear_history);
        assertEquals("Check at least one item", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.findAll(History.class).size());
        assertEquals(1, LitePal.findAll(InputHistory.class).size());
    }

    /**
     * Seeds one History row, one InputHistory row and one cookie for the same host, so the counts
     * asserted in the clear-data tests are 1 before clearing and 0 after.
     */
    private static void seedHistoryAndCookie() {
        History h = new History();
        h.setUrl("https://a.example.com/");
        h.setCreatedAt(new Date());
        h.save();
        InputHistory typed = new InputHistory();
        typed.setUrl("https://a.example.com");
        typed.setCreatedAt(new Date());
        typed.save();
        CookieManager.getInstance().setCookie("https://a.example.com/", "k=v");
    }

    private static SharedPreferences prefs() {
        // Opens the private browser_prefs file, where the asserts show the settings screen storing
        // its values.
        return RuntimeEnvironment.getApplication().getSharedPreferences("browser_prefs", Context.MODE_PRIVATE);
    }

    private static View settings(MainActivity b) {
        // Menu entry 3 opens settings; its view is then reached through the fragment tagged
        // settings_fragment.
        menu(b, 3);
        return b.getSupportFragmentManager().findFragmentByTag("settings_fragment").getView();
    }

    private static View clearData(MainActivity b) {
        // The clear-data screen is reached from a row of the settings screen, so settings runs
        // first.
        click(settings(b), R.id.clear_data_layout);
        return b.getSupportFragmentManager().findFragmentByTag("clear_data_fragment").getView();
    }

    /** Opens the pick list behind row and picks its item at position. */
    private static void pick(MainActivity b, View settings, int row, int position) {
        click(settings, row);
        // The pick list is a dialog fragment tagged check_list_dialog. Its list is clicked at
        // position with a null view, passing the position as the id too, and idle follows so the
        // choice is applied before the caller reads it.
        ListView list = ((DialogFragment) b.getSupportFragmentManager().findFragmentByTag("check_list_dialog"))
                .getView().findViewById(R.id.check_list);
        list.performItemClick(null, position, position);
        idle();
    }
}
