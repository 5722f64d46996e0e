/*
 * Drives address entry as a user does, using BrowsingTestBase's openInput, enter and popup
 * helpers, and reads each outcome from the URL the current tab last loaded. Input history rows are
 * written straight to LitePal with rising creation times. list lays out a ListView so that tapRow
 * and long presses can reach its rows. The last test calls UrlUtils directly, without the UI.
 */
package com.calvalio.fastbrowser;

import android.content.ClipboardManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calvalio.fastbrowser.controllers.BookmarkController;
import com.calvalio.fastbrowser.models.History;
import com.calvalio.fastbrowser.models.InputHistory;
import com.calvalio.fastbrowser.utils.UrlUtils;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Address entry (InputUrlFragment), opened by tapping the home page's input hint; UrlUtils. */
public class AddressEntryTest extends BrowsingTestBase {

    /**
     * Reads the last URL the current tab's WebView was asked to load, as Robolectric's shadow
     * records it.
     */
    private static String loaded(MainActivity browser) {
        return shadowOf(web(tab(browser))).getLastLoadedUrl();
    }

    private static void inputHistory(String... urls) {
        for (int i = 0; i < urls.length; i++) {
            InputHistory row = new InputHistory();
            row.setTitle(urls[i]);
            row.setUrl(urls[i]);
            // Times rise with argument order, 1000 ms for the first and 2000 ms for the second, so
            // the last URL given is the newest and is listed first.
            row.setCreatedAt(new Date(1000L * (i + 1)));
            row.save();
        }
    }

    /** The list, laid out so that its rows exist. */
    private static ListView list(View root, int id) {
        ListView list = root.findViewById(id);
        // measure(0, 0) is an unspecified measure, and the fixed 1000 by 2000 layout then makes
        // the ListView create its visible rows. Without this, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void tapRow(ListView list, int position) {
        // The row's position also serves as its id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void aTypedUrlOpensNormalisedInTheCurrentTab() throws Exception {
        MainActivity browser = openBrowser();
        enter(browser, "  example.com/news ");
        assertEquals("http://example.com/news", loaded(browser));
        assertTrue(tab(browser).isVisible());
        assertFalse(tab(browser).getIsHome());
    }

    /** The engine picked in address entry's engine list gives the search URL, the text encoded. */
    @Test
    public void otherTextOpensASearchOfTheChosenEngine() throws Exception {
        MainActivity browser = openBrowser();
        View input = openInput(browser);
        // The search icon opens the engine list popup; row 3 is the engine whose host is asserted
        // below.
        click(input, R.id.input_search_icon);
        tapRow(list(popup(), R.id.search_engine_list), 3);
        ((EditText) input.findViewById(R.id.edt_url)).setText("c# & c++");
        click(input, R.id.ll_search);
        // The q parameter must decode back to the same text, so the '#' and '&' were encoded
        // rather than ending or splitting the query.
        Uri search = Uri.parse(loaded(browser));
        assertEquals("duckduckgo.com", search.getHost());
        assertEquals("c# & c++", search.getQueryParameter("q"));
    }

    @Test
    public void typingSuggestsBookmarksThenHistory() throws Exception {
        MainActivity browser = openBrowser();
        new BookmarkController().add("Docs", "https://docs.example.com/");
        // other.net does not contain the typed text. The docs URL is both a bookmark and a visit,
        // yet the list has only 2 rows: the bookmark first, then the example.org visit at row 1.
        for (String url : new String[] {"https://docs.example.com/", "https://example.org/h", "https://other.net/"}) {
            History h = new History();
            h.setUrl(url);
            h.save();
        }
        View input = openInput(browser);
        ((EditText) input.findViewById(R.id.edt_url)).setText("example");
        // While text is typed, the input history is hidden and the completion list is shown in its
        // place.
        assertEquals(View.GONE, input.findViewById(R.id.input_url_history).getVisibility());
        ListView complete = list(input, R.id.complete_list);
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(2, complete.getAdapter().getCount());
        tapRow(complete, 1);
        assertEquals("https://example.org/h", loaded(browser));
    }

    @Test
    public void inputHistoryOpensNewestFirst() throws Exception {
        MainActivity browser = openBrowser();
        inputHistory("https://old.example.com", "https://new.example.com");
        // Rows are newest first, so row 0 is the second URL saved.
        tapRow(list(openInput(browser), R.id.input_url_history), 0);
        assertEquals("https://new.example.com", loaded(browser));
    }

    @Test
    public void inputHistoryCopyDeleteAndClear() throws Exception {
        MainActivity browser = openBrowser();
        inputHistory("https://a.example.com", "https://b.example.com", "https://c.example.com");
        View input = openInput(browser);
        ListView history = list(input, R.id.input_url_history);
        // Times of 1000, 2000 and 3000 ms list c, b, a, so row 1 is b. Its long press opens the
        // popup with copy and delete.
        assertTrue(history.getChildAt(1).performLongClick());
        click(popup(), R.id.popup_copy_link);
        ClipboardManager clipboard = browser.getSystemService(ClipboardManager.class);
        assertEquals(Uri.parse("https://b.example.com"), clipboard.getPrimaryClip().getItemAt(0).getUri());
        assertEquals(browser.getString(R.string.copy_link_success), ShadowToast.getTextOfLatestToast());

        assertTrue(history.getChildAt(1).performLongClick());
        click(popup(), R.id.popup_delete);
        // Delete removes the row from both the database and the list, leaving 2 rows.
        assertNull(LitePal.where("url=?", "https://b.example.com").findFirst(InputHistory.class));
        assertEquals(2, history.getAdapter().getCount());

        // Clearing empties the table and the list, and hides the clear control itself.
        click(input, R.id.input_url_clear_history);
        assertTrue(LitePal.findAll(InputHistory.class).isEmpty());
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, input.findViewById(R.id.input_url_clear_layout).getVisibility());
    }

    @Test
    public void inputHistoryIsListedAgainAfterAHideAndShow() throws Exception {
        MainActivity browser = openBrowser();
        inputHistory("https://a.example.com", "https://b.example.com");
        View input = openInput(browser);
        Fragment entry = browser.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // commitNow runs the hide and the show at once. The list must still hold exactly the two
        // rows afterwards, neither fewer nor a second copy.
        browser.getSupportFragmentManager().beginTransaction().hide(entry).commitNow();
        browser.getSupportFragmentManager().beginTransaction().show(entry).commitNow();
        ListView history = list(input, R.id.input_url_history);
        assertEquals(2, history.getAdapter().getCount());
    }

    @Test
    public void cancelAndBackReturnToTheTabWithoutLoading() throws Exception {
        MainActivity browser = openBrowser();
        // Both ways out are tried, ll_back first and then the back key, each from a fresh
        // openInput.
        click(openInput(browser), R.id.ll_back);
        assertTrue(tab(browser).isVisible());
        openInput(browser);
        browser.onBackPressed();
        idle();
        assertTrue(tab(browser).isVisible());
        // The tab still has no AgentWeb, just as on the home page before any load.
        assertNull(tab(browser).getAgentWeb());
    }

    @Test
    public void urlRules() {
        // Accepted: a full URL, a bare domain, a padded www address with a query and a fragment, a
        // host with a port, an IP address with a path, and an ftp URL.
        for (String url : new String[] {"https://x.org/a?b=c", "example.com", " www.example.co.uk/p?q=1#f ",
                "localhost:8080", "192.168.1.10/admin", "ftp://files.example.net"}) {
            assertTrue(url, UrlUtils.isUrl(url));
        }
        // Rejected: null, empty text, text with a space, a word with no dot, a path with a space,
        // a scheme with nothing after it, and x.y.
        for (String text : new String[] {null, "", "hello world", "example", "example.com/a b", "http://", "x.y"}) {
            assertFalse(text, UrlUtils.isUrl(text));
        }
        assertEquals("http://example.com", UrlUtils.checkUrl(" example.com "));
        assertEquals("HTTPS://Example.com/", UrlUtils.checkUrl("HTTPS://Example.com/"));
        // Engine names match in any case. A name it does not map, such as Ask, and null both fall
        // back to Google's search URL.
        assertEquals("https://www.bing.com/search?q=", UrlUtils.getSearchUrl("BING"));
        assertEquals("https://yandex.ru/search/?text=", UrlUtils.getSearchUrl("Yandex"));
        assertEquals("https://www.google.com/search?q=", UrlUtils.getSearchUrl("Ask"));
        assertEquals("https://www.google.com/search?q=", UrlUtils.getSearchUrl(null));
    }
}
