/*
 * Tests browsing in one tab: loading, titles, back, forward, reload, home, the rules for what
 * enters history, find on page, full screen, image long press and links that leave the browser. A
 * page load is simulated by BrowsingTestBase.load, which pushes the URL onto the shadow web view's
 * history and calls the clients' start, title and finish callbacks. link() adds the client's
 * choice between taking a tapped link and leaving it to the web view. Results are checked in the
 * tab's views and in the History, InputHistory and Tab rows the browser saves through LitePal.
 */
package com.calvalio.fastbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvalio.fastbrowser.fragments.BrowserFragment;
import com.calvalio.fastbrowser.models.History;
import com.calvalio.fastbrowser.models.InputHistory;
import com.calvalio.fastbrowser.models.Tab;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browsing in a tab. */
public class BrowsingTest extends BrowsingTestBase {

    /** A link tapped in the page: the tab's client decides, else the web view goes there itself. */
    private static boolean link(BrowserFragment tab, String url) {
        WebView web = web(tab);
        // Asks the tab's WebViewClient first, as a real web view does for a tapped link; true
        // means the app took the link itself, false means the page should load it.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(url));
        // The shadow web view loads nothing on its own, so a declined link is loaded here to keep
        // the last loaded URL as a real one would.
        if (!handled) web.loadUrl(url);
        idle();
        return handled;
    }

    /** What the bottom menu sends the activity for one of its entries. */
    private static void menu(MainActivity browser, String action) {
        Bundle b = new Bundle();
        // The from key marks the bundle as coming from the bottom menu, and action names the
        // entry, such as go_home or find_on_page.
        b.putString("from", "bottom_dialog_fragment");
        b.putString("action", action);
        browser.onFragmentInteraction(b);
        idle();
    }

    private static List<History> history() {
        // Ordered by id, so index 0 is the first page saved and index 1 the next.
        return LitePal.order("id").find(History.class);
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void loadTitleBackForwardRefreshAndHome() throws Exception {
        MainActivity browser = openBrowser();
        BrowserFragment tab = tab(browser);
        View view = tab.getView();
        click(view, R.id.rl_bt_back);
        // Back on a fresh tab must be harmless, since the web view is only made once the first
        // address is entered.
        assertNull("a fresh tab has no web view yet", tab.getAgentWeb());
        enter(browser, "example.com");
        load(tab, "http://example.com/", "Example");
        assertEquals("Example", ((TextView) view.findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("Example", LitePal.find(Tab.class, tab.getTabId()).getTitle());
        assertFalse(link(tab, "https://example.org/next"));
        // The tab row already holds the link's URL before the page finishes, since load() has not
        // been called for it yet.
        assertEquals("https://example.org/next", LitePal.find(Tab.class, tab.getTabId()).getUrl());
        load(tab, "https://example.org/next", "Next");
        assertEquals(2, history().size());
        assertEquals("Next", history().get(1).getTitle());

        ShadowWebView web = shadowOf(web(tab));
        click(view, R.id.rl_bt_back);
        // Each button maps to one call on the web view, so every count stays at 1.
        assertEquals(1, web.getGoBackInvocations());
        click(view, R.id.rl_bt_forward);
        assertEquals(1, web.getGoForwardInvocations());
        click(view, R.id.browser_refresh);
        assertEquals(1, web.getReloadInvocations());
        load(tab, "https://example.org/next", "Next again");
        // The count stays at 2 even though the title differs.
        assertEquals("a reload adds no row", 2, history().size());

        click(view, R.id.rl_bt_home);
        assertTrue(tab.getIsHome());
        // Going home blanks the web view with about:blank rather than dropping it, and resets the
        // tab row to the home title and an empty URL.
        assertEquals("about:blank", web.getLastLoadedUrl());
        Tab row = LitePal.find(Tab.class, tab.getTabId());
        assertEquals(browser.getString(R.string.home), row.getTitle());
        assertEquals("", row.getUrl());
        enter(browser, "example.com");
        menu(browser, "go_home");
        // The go_home action ends on the home page with the same tab fragment still added.
        assertTrue(tab.isAdded());
        assertTrue(tab.getIsHome());
    }

    @Test
    public void noHistoryAfterAnErrorNorInIncognito() throws Exception {
        MainActivity browser = openBrowser();
        BrowserFragment tab = tab(browser);
        enter(browser, "example.com");
        WebView web = web(tab);
        // An error reported for the URL before it finishes marks that load as failed, so its
        // finished page is kept out of history.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "http://example.com/");
        load(tab, "http://example.com/", "Error");
        assertTrue(history().isEmpty());
        flag(browser, "incognito_mode", true);
        load(tab, "http://example.com/", "Example");
        assertTrue(history().isEmpty());
        flag(browser, "incognito_mode", false);
        // Once incognito is off a plain load saves one row, showing the error only affected its
        // own load.
        load(tab, "http://example.com/", "Example");
        assertEquals(1, history().size());
    }

    /** A typed address goes to no input history, but the pages its links lead to do. */
    @Test
    public void linkPagesAfterATypedUrlGoToInputHistory() throws Exception {
        MainActivity browser = openBrowser();
        BrowserFragment tab = tab(browser);
        enter(browser, "example.com");
        load(tab, "http://example.com/", "Example");
        // The address typed by hand makes no input history row.
        assertTrue(LitePal.findAll(InputHistory.class).isEmpty());
        link(tab, "https://news.example.org:8080/today");
        load(tab, "https://news.example.org:8080/today", "News");
        assertEquals("News", LitePal.where("url=?", "https://news.example.org:8080").findFirst(InputHistory.class).getTitle());
    }

    /** Search result pages go to no input history, but the pages their links lead to do. */
    @Test
    public void linkPagesAfterASearchGoToInputHistory() throws Exception {
        MainActivity browser = openBrowser();
        BrowserFragment tab = tab(browser);
        enter(browser, "news");
        load(tab, "https://www.google.com/search?q=news", "news - Google Search");
        link(tab, "https://news.example.org/");
        load(tab, "https://news.example.org/", "News");
        assertNotNull(LitePal.where("url=?", "https://news.example.org").findFirst(InputHistory.class));
    }

    @Test
    public void findOnPageAndFullScreen() throws Exception {
        MainActivity browser = openBrowser();
        View view = tab(browser).getView();
        menu(browser, "find_on_page");
        assertEquals("not on the home page", View.GONE, shown(view, R.id.find_on_page_layout));
        enter(browser, "example.com");
        menu(browser, "find_on_page");
        // Once a page is open, the same action opens the find bar.
        assertEquals(View.VISIBLE, shown(view, R.id.find_on_page_layout));
        ((EditText) view.findViewById(R.id.edt_find)).setText("fox");
        click(view, R.id.close_find_on_page);
        assertEquals(View.GONE, shown(view, R.id.find_on_page_layout));
        // Closing the bar also clears the search text typed into it.
        assertEquals("", ((EditText) view.findViewById(R.id.edt_find)).getText().toString());

        menu(browser, "open_full_mode");
        // Full screen hides both bars until the floating button brings them back.
        assertEquals(View.GONE, shown(view, R.id.bottom_bar));
        assertEquals(View.GONE, shown(view, R.id.appbar));
        click(view, R.id.float_full);
        assertEquals(View.VISIBLE, shown(view, R.id.bottom_bar));
        assertEquals(View.VISIBLE, shown(view, R.id.appbar));
    }

    @Test
    public void longPressOnAnImageOffersToViewIt() throws Exception {
        MainActivity browser = openBrowser();
        enter(browser, "example.com");
        WebView web = web(tab(browser));
        String image = "http://127.0.0.1:1/cat.jpg?size=2";
        // The hit test result tells the browser the press is on an image with this URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // A down event comes first, as a finger would give before a long press.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // A real web view's long press ends in View.performLongClick, which calls this listener.
        View.OnLongClickListener longPress = shadowOf(web).getOnLongClickListener();
        assertTrue(longPress.onLongClick(web));
        // The view-image entry of the popup loads the image URL into the same web view.
        click(popup(), R.id.popup_view_img);
        assertEquals(image, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void nonHttpLinksGoOutAsIntents() throws Exception {
        MainActivity browser = openBrowser();
        BrowserFragment tab = tab(browser);
        enter(browser, "example.com");
        // A mailto link is taken by the client and sent out as an intent with the browsable
        // category.
        assertTrue(link(tab, "mailto:me@example.com"));
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:me@example.com"), mail.getData());
        assertTrue(mail.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(link(tab, "intent://scan/#Intent;scheme=zxing;component=com.other/.Secret;end"));
        Intent app = shadowOf(browser).getNextStartedActivity();
        assertEquals("zxing", app.getScheme());
        assertNull("a page may not pick the component", app.getComponent());
        // Neither link changed the page: the web view still shows the address entered first.
        assertEquals("http://example.com", shadowOf(web(tab)).getLastLoadedUrl());
    }
}
