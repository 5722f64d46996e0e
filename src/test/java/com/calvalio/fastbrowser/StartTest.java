package com.calvalio.fastbrowser;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Start page, start button, browser home. */
public class StartTest extends AppTestBase {

    @Test
    public void startButtonOpensTheBrowserHomeWithTheRecommendedSites() throws Exception {
        MainActivity browser = openBrowser();
        View home = tab(browser).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_layout).getVisibility());
        GridView sites = home.findViewById(R.id.sites_grid);
        // Five recommended sites and the "add" entry.
        assertEquals(6, sites.getAdapter().getCount());
    }
}
