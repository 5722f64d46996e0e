/*
 * Tests the home page's shortcut grid, whose entries are Shortcut rows in LitePal, exposed as
 * browser.getShortcuts() and followed by one add entry. A tap on a site loads it in the current
 * tab, and a tap on the add entry opens the shortcut dialog. A long press opens a popup to edit or
 * delete, and a click on home_layout toggles delete mode. The site, tap, longPress and badge
 * helpers index grid children, which match adapter positions only while the grid is unscrolled;
 * the scrolled-grid test maps positions itself.
 */
package com.calvalio.fastbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.calvalio.fastbrowser.adapters.ShortcutAdapter;
import com.calvalio.fastbrowser.controllers.ShortcutController;
import com.calvalio.fastbrowser.models.Shortcut;
import com.calvalio.fastbrowser.utils.Utils;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home page's shortcuts. */
public class ShortcutTest extends BrowsingTestBase {

    private static View site(MainActivity browser, int position) {
        // getChildAt counts laid-out children from the first visible one, so position means an
        // adapter position only when the grid shows its top.
        return ((GridView) tab(browser).getView().findViewById(R.id.sites_grid)).getChildAt(position);
    }

    private static void tap(MainActivity browser, int position) {
        ((GridView) tab(browser).getView().findViewById(R.id.sites_grid)).performItemClick(site(browser, position), position, 0);
        idle();
    }

    private static void longPress(MainActivity browser, int position) {
        // performLongClick returns true only when a listener consumed the press, so the assert
        // fails if no long-press handler is set.
        assertTrue(site(browser, position).performLongClick());
        idle();
    }

    private static int badge(MainActivity browser, int position) {
        // Returns a visibility constant, so callers compare it with View.VISIBLE or View.GONE.
        return site(browser, position).findViewById(R.id.delete_site).getVisibility();
    }

    /** The shortcut dialog's view, showing after a tap on "add" or on "edit". */
    private static View dialog(MainActivity browser) {
        // The shortcut dialog fragment is registered under the tag "lose".
        return ((DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("lose")).getView();
    }

    private static void fillAndConfirm(View dialog, String name, String url) {
        ((EditText) dialog.findViewById(R.id.edt_site_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_site_url)).setText(url);
        click(dialog, R.id.confirm);
    }

    private static List<String> stored() {
        List<String> urls = new ArrayList<>();
        // Ordering by createdat returns URLs in insertion order, which the seeded-site and
        // deletion asserts rely on.
        for (Shortcut s : LitePal.order("createdat").find(Shortcut.class)) urls.add(s.getUrl());
        return urls;
    }

    private static String loaded(MainActivity browser) {
        return shadowOf(web(tab(browser))).getLastLoadedUrl();
    }

    @Test
    public void aRecycledCellOfASiteWithoutIconShowsNoOldIcon() {
        Context c = RuntimeEnvironment.getApplication();
        Shortcut withIcon = new Shortcut();
        withIcon.setIcon(Utils.Bitmap2Bytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        ShortcutAdapter adapter = new ShortcutAdapter(c, List.of(withIcon, new Shortcut()));
        // The cell is first bound to the shortcut with a 4x4 icon, then rebound as a recycled view
        // to one without an icon. A null drawable shows that binding clears the old image rather
        // than leaving it.
        View cell = adapter.getView(0, null, new FrameLayout(c));
        adapter.getView(1, cell, new FrameLayout(c));
        assertNull(((ImageView) cell.findViewById(R.id.site_icon)).getDrawable());
    }

    @Test
    public void firstRunShowsFiveSitesAndATapOpensOne() throws Exception {
        MainActivity browser = openBrowser();
        // A first run stores five sites in this order, so grid position 1 is the second URL.
        assertEquals(List.of("https://youtube.com", "https://facebook.com", "https://twitter.com",
                "https://reddit.com", "http://793.win.qureka.com"), stored());
        tap(browser, 1);
        assertEquals("https://facebook.com", loaded(browser));
        // Opening a site takes the tab off its home page.
        assertFalse(tab(browser).getIsHome());
    }

    @Test
    public void anAddedSiteGetsItsIconFromTheHiddenWebView() throws Exception {
        MainActivity browser = openBrowser();
        // With five sites, position 5 is the add entry.
        tap(browser, 5);
        fillAndConfirm(dialog(browser), "Example", "example.com/news");
        assertEquals("http://example.com/news", browser.getShortcuts().get(5).getUrl());
        assertTrue(browser.getShortcuts().get(6).getAddBtn());

        ViewGroup hidden = browser.findViewById(R.id.hidden_webview);
        // The hidden_webview container holds a view whose first child is the web view that loads
        // the new site to get its icon.
        WebView web = (WebView) ((ViewGroup) hidden.getChildAt(0)).getChildAt(0);
        assertEquals("http://example.com/news", shadowOf(web).getLastLoadedUrl());
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // A red icon fed to that web view's chrome client is stored as bytes on the row with the
        // same URL. Decoding it and reading pixel (1,1) proves the stored image is the one
        // received.
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, icon);
        byte[] saved = LitePal.where("url=?", "http://example.com/news").findFirst(Shortcut.class).getIcon();
        assertEquals(Color.RED, Utils.Bytes2Bitmap(saved).getPixel(1, 1));
    }

    /** Empty fields are refused, a known URL only toasts, other text becomes a search. */
    @Test
    public void theDialogChecksWhatItAdds() throws Exception {
        MainActivity browser = openBrowser();
        // The engine name is stored in upper case here; the search URL asserted at the end follows
        // from it.
        browser.getSharedPreferences("browser_prefs", 0).edit().putString("search_engine", "BING").commit();
        tap(browser, 5);
        View dialog = dialog(browser);
        fillAndConfirm(dialog, "", "");
        assertEquals("Name and Url is required", ShadowToast.getTextOfLatestToast());
        // A URL that is already stored only toasts the shortcut_added text, and the row count
        // stays at the five seeded sites.
        fillAndConfirm(dialog, "Tube", "https://youtube.com");
        assertEquals(browser.getString(R.string.shortcut_added), ShadowToast.getTextOfLatestToast());
        assertEquals(5, stored().size());
        tap(browser, 5);
        // Text that is not a URL becomes a search with the chosen engine, "cats" giving q=cats,
        // and is stored as the sixth row.
        fillAndConfirm(dialog(browser), "Cats", "cats");
        assertEquals("https://www.bing.com/search?q=cats", stored().get(5));
    }

    @Test
    public void editFromTheLongPressPopup() throws Exception {
        MainActivity browser = openBrowser();
        longPress(browser, 2);
        click(popup(), R.id.edit_shortcut);
        View dialog = dialog(browser);
        // The edit dialog opens prefilled with the site's current URL.
        assertEquals("https://twitter.com", ((EditText) dialog.findViewById(R.id.edt_site_url)).getText().toString());
        fillAndConfirm(dialog, "X", "x.com");
        assertTrue(stored().contains("http://x.com"));
        assertFalse(stored().contains("https://twitter.com"));
        tap(browser, 2);
        assertEquals("http://x.com", loaded(browser));
    }

    @Test
    public void deleteFromThePopupAndFromDeleteMode() throws Exception {
        MainActivity browser = openBrowser();
        longPress(browser, 0);
        click(popup(), R.id.delete_shortcut);
        assertFalse(stored().contains("https://youtube.com"));
        // Four sites remain plus the add entry, hence 5.
        assertEquals(5, browser.getShortcuts().size());

        // A click on home_layout enters delete mode, which shows the delete badge on site cells.
        click(tab(browser).getView(), R.id.home_layout);
        assertEquals(View.VISIBLE, badge(browser, 0));
        click(site(browser, 0), R.id.delete_site);
        // The badge at cell 0, now the second seeded site, removes it and leaves three sites;
        // getShortcuts holds those plus the add entry.
        assertEquals(List.of("https://twitter.com", "https://reddit.com", "http://793.win.qureka.com"), stored());
        assertEquals(4, browser.getShortcuts().size());
    }

    /** A tap on a site below the grid's first screenful opens that site. */
    @Test
    public void aTapInTheScrolledGridOpensThatSite() throws Exception {
        ShortcutController controller = new ShortcutController(RuntimeEnvironment.getApplication());
        // Forty sites are added before the browser opens, making 45 sites plus the add entry, 46
        // entries in all and far more than one screenful.
        for (int i = 0; i < 40; i++) controller.add("", "https://site" + i + ".example.org", null);
        MainActivity browser = openBrowser();
        GridView grid = tab(browser).getView().findViewById(R.id.sites_grid);
        // The add entry is last, so size - 2 is the last site: 46 - 2 = 44.
        int last = browser.getShortcuts().size() - 2;
        grid.setSelection(last);
        idle();
        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        // After scrolling, the child for adapter position last sits at index last - first among
        // the visible children.
        grid.performItemClick(grid.getChildAt(last - first), last, 0);
        idle();
        assertEquals(browser.getShortcuts().get(last).getUrl(), loaded(browser));
    }

    /** The add entry gets no delete badge; a second tap on the home page leaves delete mode. */
    @Test
    public void deleteModeSparesTheAddEntryAndCanBeLeft() throws Exception {
        MainActivity browser = openBrowser();
        click(tab(browser).getView(), R.id.home_layout);
        // Position 5 is the add entry, which shows no badge in delete mode.
        assertEquals(View.GONE, badge(browser, 5));
        tap(browser, 0);
        assertNull("a tap in delete mode opens nothing", tab(browser).getAgentWeb());
        click(tab(browser).getView(), R.id.home_layout);
        // The second click leaves delete mode and hides the badge, so the same tap now opens the
        // first site.
        assertEquals(View.GONE, badge(browser, 0));
        tap(browser, 0);
        assertEquals("https://youtube.com", loaded(browser));
    }
}
