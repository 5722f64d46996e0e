/*
 * Tests tabs through the tab manager, opened from the bottom bar. Each tab is a BrowserFragment
 * held in browser.getBrowserFragmentList(), saved as a LitePal Tab row and counted in the bottom
 * bar's txt_bt_tab_num. manager reopens the manager from the current tab each time it is called,
 * and add goes through it, so the helpers can be chained. threeTabs builds the shared state of
 * three tabs with the middle one current.
 */
package com.calvalio.fastbrowser;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.fastbrowser.fragments.BrowserFragment;
import com.calvalio.fastbrowser.models.Tab;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tabs and the tab manager (TabManageFragment), opened from the bottom bar. */
public class TabsTest extends BrowsingTestBase {

    /** Opens the tab manager from the current tab's bottom bar; returns its list of tabs. */
    private static RecyclerView manager(MainActivity browser) {
        // The tab button is taken from the current tab, so the manager can be reopened after every
        // switch.
        click(tab(browser).getView(), R.id.fl_bt_tabs);
        View view = browser.getSupportFragmentManager().findFragmentByTag("TAB_MANAGE_FRAGMENT").getView();
        assertTrue(view.isShown());
        return view.findViewById(R.id.tab_list);
    }

    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // helper suits on-screen positions only.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so the list holds the titles of the rows on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tab_item_title)).getText().toString());
        }
        return titles;
    }

    private static String count(MainActivity browser) {
        return ((TextView) tab(browser).getView().findViewById(R.id.txt_bt_tab_num)).getText().toString();
    }

    private static void add(MainActivity browser) {
        // The add button lives outside the list, so it is found from the list's root view.
        click(manager(browser).getRootView(), R.id.tabs_add);
    }

    /** Three tabs, the middle one current, the tab manager open. */
    private static RecyclerView threeTabs(MainActivity browser) {
        add(browser);
        add(browser);
        // After two adds the third tab is current; clicking row 1 makes the middle tab current,
        // and the manager is opened again for the caller.
        row(manager(browser), 1).performClick();
        idle();
        return manager(browser);
    }

    @Test
    public void listSwitchAddAndCount() throws Exception {
        MainActivity browser = openBrowser();
        BrowserFragment first = tab(browser);
        enter(browser, "example.com");
        load(first, "http://example.com/", "Example");
        add(browser);
        // The added tab is a new fragment, made current and visible, and both tabs are stored.
        assertNotSame(first, tab(browser));
        assertTrue(tab(browser).isVisible());
        assertEquals("2", count(browser));
        assertEquals(2, LitePal.findAll(Tab.class).size());

        RecyclerView rows = manager(browser);
        // The first tab shows the loaded page's title and the new one its default title.
        assertEquals(List.of("Example", "New tab"), titles(rows));
        row(rows, 0).performClick();
        idle();
        // Choosing row 0 returns to the very same fragment instance, not a rebuilt one, and adds
        // no tab.
        assertSame(first, tab(browser));
        assertTrue(first.isVisible());
        assertEquals("2", count(browser));
    }

    /** Closing a tab after the current one keeps it; closing the current one picks the last. */
    @Test
    public void closeByX() throws Exception {
        MainActivity browser = openBrowser();
        RecyclerView rows = threeTabs(browser);
        // The list is copied first because closing tabs shrinks the browser's own list.
        List<BrowserFragment> tabs = new ArrayList<>(browser.getBrowserFragmentList());
        // Row 2 comes after the current row 1, so closing it keeps tab 1 current.
        click(row(rows, 2), R.id.tab_item_remove);
        assertSame(tabs.get(1), tab(browser));
        assertEquals(2, titles(rows).size());
        // Closing the current tab, now row 1 of two, switches to the last remaining tab, tab 0.
        click(row(rows, 1), R.id.tab_item_remove);
        assertSame(tabs.get(0), tab(browser));
        assertEquals(1, LitePal.findAll(Tab.class).size());
        // tabs_back closes the manager and shows the current tab again.
        click(rows.getRootView(), R.id.tabs_back);
        assertTrue(tabs.get(0).isVisible());
        assertEquals("1", count(browser));
    }

    @Test
    public void swipeClosesATab() throws Exception {
        MainActivity browser = openBrowser();
        RecyclerView rows = threeTabs(browser);
        BrowserFragment current = tab(browser);
        View row = row(rows, 2);
        // The gesture starts at the centre of row 2 and moves 60 px right in each of ten steps,
        // 600 px in all, then lifts at that point.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x + i * 60, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x + 600, y, 0));
        // Advancing the main looper by one second lets the swipe-out finish before the counts are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, browser.getBrowserFragmentList().size());
        assertSame(current, tab(browser));
        assertEquals(2, LitePal.findAll(Tab.class).size());
    }

    @Test
    public void clearAllAndClosingTheLastTabLeaveOneNewTab() throws Exception {
        MainActivity browser = openBrowser();
        // tabs_trash replaces all three tabs with one new tab on its home page.
        click(threeTabs(browser).getRootView(), R.id.tabs_trash);
        assertEquals(1, browser.getBrowserFragmentList().size());
        assertTrue(tab(browser).isVisible());
        assertTrue(tab(browser).getIsHome());
        assertEquals("1", count(browser));
        BrowserFragment only = tab(browser);
        click(row(manager(browser), 0), R.id.tab_item_remove);
        // Closing the only tab leaves a new one, not the same fragment, and a single stored row.
        assertNotSame(only, tab(browser));
        assertEquals(1, LitePal.findAll(Tab.class).size());
    }

    @Test
    public void tabsComeBackAfterARestartWhenTheSettingIsOn() throws Exception {
        MainActivity browser = openBrowser();
        enter(browser, "example.com");
        load(tab(browser), "http://example.com/", "Example");
        add(browser);
        // With restore_tabs on, a freshly built activity reopens both stored tabs: the first
        // reloads its URL and the second is on its home page.
        flag(browser, "restore_tabs", true);
        List<BrowserFragment> tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getBrowserFragmentList();
        idle();
        assertEquals(2, tabs.size());
        assertEquals("http://example.com/", shadowOf(web(tabs.get(0))).getLastLoadedUrl());
        assertTrue(tabs.get(1).getIsHome());

        // With the setting off, a new activity starts with one tab, and the stored rows are cut
        // down to that one.
        flag(browser, "restore_tabs", false);
        assertEquals(1, Robolectric.buildActivity(MainActivity.class).setup().get().getBrowserFragmentList().size());
        assertEquals(1, LitePal.findAll(Tab.class).size());
    }
}
