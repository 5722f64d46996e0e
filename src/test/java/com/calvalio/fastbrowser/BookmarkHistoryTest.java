/*
 * Checks the bookmark and history screens reached from the bottom menu. Data comes either from
 * visiting pages in the current tab or from LitePal rows saved before the browser opens. menu
 * opens the bottom menu dialog and taps grid entries: entry 0 bookmarks the current page, and
 * entry 1 opens the screen tagged history_bookmark, whose TabLayout holds the history and bookmark
 * lists as child fragments. openList finds that child, titles and row read its RecyclerView, and
 * deleteChecked, clearAll and confirm go through selection mode and the delete dialog. menu,
 * webView and visit are package-visible for the other tests.
 */
package com.calvalio.fastbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.fastbrowser.adapters.BookmarkAdapter;
import com.calvalio.fastbrowser.adapters.DownloadAdapter;
import com.calvalio.fastbrowser.controllers.BookmarkController;
import com.calvalio.fastbrowser.fragments.BookmarkFragment;
import com.calvalio.fastbrowser.fragments.HistoryFragment;
import com.calvalio.fastbrowser.models.Bookmark;
import com.calvalio.fastbrowser.models.DownloadFile;
import com.calvalio.fastbrowser.models.History;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks and history, reached from the bottom menu. */
public class BookmarkHistoryTest extends AppTestBase {

    @Test
    public void bookmarkPagesThenListNewestFirstAndOpenOne() throws Exception {
        MainActivity b = openBrowser();
        visit(b, "https://a.example.com/", "Alpha");
        menu(b, 0);
        // A second press on the same page is refused with its own toast.
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        menu(b, 0);
        assertEquals("This page is already bookmarked", ShadowToast.getTextOfLatestToast());
        // The 5 ms sleep gives the second bookmark a later creation time, so newest-first order is
        // Beta then Alpha rather than a tie.
        Thread.sleep(5);
        visit(b, "https://b.example.com/", "Beta");
        menu(b, 0);

        BookmarkFragment list = openList(b, BookmarkFragment.class);
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(list));
        // Tapping row 1, Alpha, closes the whole screen and loads its URL in the current tab.
        row(list, 1).performClick();
        idle();
        assertNull(b.getSupportFragmentManager().findFragmentByTag("history_bookmark"));
        assertEquals("https://a.example.com/", shadowOf(webView(b)).getLastLoadedUrl());
    }

    @Test
    public void bookmarkingTheHomePageDoesNothing() throws Exception {
        MainActivity b = openBrowser();
        // On the home page, entry 0 shows no toast and saves no row.
        menu(b, 0);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
    }

    @Test
    public void editBookmarkSavesNameAndNormalisedUrl() throws Exception {
        MainActivity b = openBrowser();
        visit(b, "https://a.example.com/", "Alpha");
        menu(b, 0);
        BookmarkFragment list = openList(b, BookmarkFragment.class);
        // The long press turns on selection mode, which shows each row's edit control.
        row(list, 0).performLongClick();
        idle();
        click(row(list, 0), R.id.bookmark_edit);
        View edit = ((DialogFragment) b.getSupportFragmentManager()
                .findFragmentByTag("edit_bookmark_fragment")).getView();
        ((TextView) edit.findViewById(R.id.edt_site_name)).setText("News");
        ((TextView) edit.findViewById(R.id.edt_site_url)).setText("news.example.org");
        click(edit, R.id.confirm);

        Bookmark saved = LitePal.findAll(Bookmark.class).get(0);
        assertEquals("News", saved.getTitle());
        assertEquals("http://news.example.org", saved.getUrl());
        assertEquals(Arrays.asList("News"), titles(list));
        // The save ends selection mode.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void deleteCheckedBookmarksThenClearTheRest() throws Exception {
        String[] names = {"One", "Two", "Three"};
        for (int i = 0; i < 3; i++) {
            Bookmark bm = new Bookmark();
            bm.setTitle(names[i]);
            bm.setUrl("https://" + names[i] + ".example.com/");
            // Creation times of 0, 1000 and 2000 ms put Three first and One last.
            bm.setCreatedAt(new Date(1000L * i));
            bm.save();
        }
        MainActivity b = openBrowser();
        BookmarkFragment list = openList(b, BookmarkFragment.class);
        assertEquals(Arrays.asList("Three", "Two", "One"), titles(list));
        // Rows 0 and 2 are Three and One, so only Two is left.
        deleteChecked(b, list, 0, 2);
        assertEquals(Arrays.asList("Two"), titles(list));
        assertEquals("Two", LitePal.findAll(Bookmark.class).get(0).getTitle());

        clearAll(b, list);
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void historyListsVisitsNewestFirstAndOpensOne() throws Exception {
        MainActivity b = openBrowser();
        visit(b, "https://a.example.com/", "Alpha");
        Thread.sleep(5);
        visit(b, "https://b.example.com/", "Beta");
        HistoryFragment list = openList(b, HistoryFragment.class);
        // The day row's text is the visit's date in yyyy-MM-dd. It is taken from the stored row,
        // so the test does not depend on when it runs.
        String day = new SimpleDateFormat("yyyy-MM-dd")
                .format(LitePal.findAll(History.class).get(0).getCreatedAt());
        assertEquals(Arrays.asList(day, "Beta", "Alpha"), titles(list));
        // Row 0 is the day row, so row 2 is Alpha.
        row(list, 2).performClick();
        idle();
        assertNull(b.getSupportFragmentManager().findFragmentByTag("history_bookmark"));
        assertEquals("https://a.example.com/", shadowOf(webView(b)).getLastLoadedUrl());
    }

    @Test
    public void deletingADaysLastVisitDropsItsDayTitleThenClearEmptiesHistory() throws Exception {
        // The deprecated Date constructor counts years from 1900 and months from 0, so (124, 4, 7)
        // is 7 May 2024.
        history("Old", new Date(124, 4, 7, 12, 0));
        history("B", new Date(124, 4, 10, 12, 0));
        history("C", new Date(124, 4, 10, 12, 1));
        MainActivity b = openBrowser();
        HistoryFragment list = openList(b, HistoryFragment.class);
        assertEquals(Arrays.asList("2024-05-10", "C", "B", "2024-05-07", "Old"), titles(list));
        // Row 4 is Old, the only visit on 2024-05-07, so its day row goes with it.
        deleteChecked(b, list, 4);
        assertEquals(Arrays.asList("2024-05-10", "C", "B"), titles(list));
        assertEquals(2, LitePal.findAll(History.class).size());

        clearAll(b, list);
        assertEquals(0, LitePal.findAll(History.class).size());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void refreshShowsNewBookmarksAndClosingTakesThePagesAlong() throws Exception {
        MainActivity b = openBrowser();
        BookmarkFragment list = openList(b, BookmarkFragment.class);
        new BookmarkController().add("New", "https://new.example.com/");
        // The bookmark added after the list opened appears only after refreshData.
        list.refreshData();
        idle();
        assertEquals(Arrays.asList("New"), titles(list));
        // Closing with the top bar back must remove the list fragments too, not only the host
        // screen.
        click(b.getSupportFragmentManager().findFragmentByTag("history_bookmark").getView(), R.id.common_topbar_back);
        for (Fragment f : b.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof BookmarkFragment || f instanceof HistoryFragment);
        }
    }

    /** The day-grouped mode, shown again after a hide, and a tap with no bookmark/history screen. */
    @Test
    public void dayGroupedListShownAgainHoldsEachRowOnce() throws Exception {
        new BookmarkController().add("One", "https://one.example.com/");
        MainActivity b = openBrowser();
        // The bookmark list is added straight to main_container, with no history_bookmark screen
        // around it. In this mode the one bookmark gives a day row plus its own row.
        BookmarkFragment list = BookmarkFragment.newInstance("history");
        FragmentManager fm = b.getSupportFragmentManager();
        fm.beginTransaction().add(R.id.main_container, list).commitNow();
        fm.beginTransaction().hide(list).commitNow();
        fm.beginTransaction().show(list).commitNow();
        idle();
        // After the hide and show there are still 2 rows. Row 1 is then tapped with no host screen
        // present.
        assertEquals(2, titles(list).size());
        row(list, 1).performClick();
    }

    /** A row rebound in selection mode to another bookmark or download keeps the first one's check. */
    @Test
    public void reboundRowsKeepTheOtherRowsCheck() {
        Context c = RuntimeEnvironment.getApplication();
        Bookmark bookmark = new Bookmark();
        bookmark.setChecked(true);
        // Only the first item is checked.
        BookmarkAdapter bookmarks = new BookmarkAdapter(Arrays.asList(bookmark, new Bookmark()), c);
        bookmarks.setEditing(true);
        BookmarkAdapter.ViewHolder row = bookmarks.onCreateViewHolder(new FrameLayout(c), 1);
        // One holder is bound to item 0 and then rebound to item 1. The check on item 0's model
        // must survive the rebind, and the same holds for downloads below.
        bookmarks.onBindViewHolder(row, 0);
        bookmarks.onBindViewHolder(row, 1);
        DownloadFile download = new DownloadFile();
        download.setChecked(true);
        DownloadAdapter downloads = new DownloadAdapter(Arrays.asList(download, new DownloadFile()), c,
                new Handler());
        downloads.setEditing(true);
        DownloadAdapter.ViewHolder item = downloads.onCreateViewHolder(new FrameLayout(c), 0);
        downloads.onBindViewHolder(item, 0);
        downloads.onBindViewHolder(item, 1);
        assertTrue(bookmark.isChecked() && download.isChecked());
    }

    /**
     * Seeds a history row whose URL is built from its title.
     */
    private static void history(String title, Date time) {
        History h = new History();
        h.setTitle(title);
        h.setUrl("https://" + title + ".example.com/");
        h.setCreatedAt(time);
        h.save();
    }

    /** Long-presses, checks the rows, deletes them and leaves selection mode. */
    private static void deleteChecked(MainActivity b, Fragment list, int... rows) {
        // The long press only enters selection mode. Each row, the first included, is then checked
        // through its checkbox, so the toolbar shows the number of rows given.
        row(list, rows[0]).performLongClick();
        idle();
        for (int r : rows) {
            click(row(list, r), R.id.checkbox);
        }
        View host = b.getSupportFragmentManager().findFragmentByTag("history_bookmark").getView();
        assertEquals(rows.length + " selected",
                ((TextView) host.findViewById(R.id.common_toolbar_title)).getText().toString());
        confirm(list);
        // After the delete nothing is checked, so the button reads Delete all again; back then
        // leaves selection mode.
        assertEquals("Delete all", DownloadTest.text(list.getView(), R.id.delete_bookmark));
        click(host, R.id.common_topbar_back);
    }

    private static void clearAll(MainActivity b, Fragment list) {
        // With nothing checked the button reads Delete all, and confirming it deletes every row.
        assertEquals("Delete all",
                ((TextView) list.getView().findViewById(R.id.delete_bookmark)).getText().toString());
        confirm(list);
    }

    private static void confirm(Fragment list) {
        // Taps delete, then the positive button of the newest AlertDialog.
        click(list.getView(), R.id.delete_bookmark);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
    }

    /** Opens bookmarks/history from the bottom menu on the tab of the given list. */
    private static <T extends Fragment> T openList(MainActivity b, Class<T> type) {
        menu(b, 1);
        Fragment screen = b.getSupportFragmentManager().findFragmentByTag("history_bookmark");
        View host = screen.getView();
        ((TabLayout) host.findViewById(R.id.bookmark_tab))
                .getTabAt(type == HistoryFragment.class ? 0 : 1).select();
        idle();
        T found = null;
        // The last child fragment of the type wins, and the result is null if none is attached.
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        return found;
    }

    /** Each row's title, or the day of a day row. */
    private static List<String> titles(Fragment list) {
        RecyclerView rv = list.getView().findViewById(R.id.bookmark_list);
        List<String> out = new ArrayList<>();
        // Only rows the RecyclerView has laid out as children are read. Day rows have no
        // bookmark_title, so their section_title is used instead.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.bookmark_title);
            if (t == null) t = rv.getChildAt(i).findViewById(R.id.section_title);
            out.add(t.getText().toString());
        }
        return out;
    }

    private static View row(Fragment list, int position) {
        RecyclerView rv = list.getView().findViewById(R.id.bookmark_list);
        // Throws NullPointerException when the position has no laid-out holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the bottom menu and taps the given entries in turn; returns the menu grid. */
    static GridView menu(MainActivity b, int... items) {
        click(tab(b).getView(), R.id.rl_bt_list);
        GridView grid = ((DialogFragment) b.getSupportFragmentManager().findFragmentByTag("dialog"))
                .getDialog().findViewById(R.id.bt_menu_grid);
        for (int i : items) {
            // Each entry is tapped by position with a null view, and the looper runs after each
            // tap so its action completes before the next one.
            grid.performItemClick(null, i, i);
            idle();
        }
        return grid;
    }

    static WebView webView(MainActivity b) {
        // Reads the WebView through the tab's AgentWeb, so a tab without one makes this throw.
        return tab(b).getAgentWeb().getWebCreator().getWebView();
    }

    /** Loads url in the current tab, which reports its title and its end. */
    static WebView visit(MainActivity b, String url, String title) {
        // Robolectric's WebView does not call the clients by itself, so the title and
        // page-finished callbacks are fired here by hand on the clients the tab registered. The
        // bookmark and history tests read their titles from these callbacks.
        tab(b).goUrl(url, false);
        idle();
        WebView wv = webView(b);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        idle();
        return wv;
    }
}
