package com.calvalio.fastbrowser;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calvalio.fastbrowser.fragments.BrowserFragment;
import com.calvalio.fastbrowser.fragments.InputUrlFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of tabs, address entry, shortcuts and ad blocking share. */
public abstract class BrowsingTestBase extends AppTestBase {

    protected static WebView web(BrowserFragment tab) {
        assertNotNull("the tab has no web view yet", tab.getAgentWeb());
        return tab.getAgentWeb().getWebCreator().getWebView();
    }

    /** The page at url loads (into the web view's history) and finishes with this title. */
    protected static void load(BrowserFragment tab, String url, String title) {
        WebView web = web(tab);
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** Opens address entry by tapping the current tab's input hint; returns its view. */
    protected static View openInput(MainActivity browser) {
        click(tab(browser).getView(), R.id.input_hint);
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (f instanceof InputUrlFragment && f.isVisible()) return f.getView();
        }
        throw new AssertionError("address entry did not open");
    }

    /** Types text into address entry and taps its search button. */
    protected static void enter(MainActivity browser, String text) {
        View input = openInput(browser);
        ((EditText) input.findViewById(R.id.edt_url)).setText(text);
        click(input, R.id.ll_search);
    }

    protected static void flag(Activity browser, String key, boolean on) {
        browser.getSharedPreferences("browser_prefs", 0).edit().putBoolean(key, on).commit();
    }

    /** A main-frame GET request for url, as the web view hands it to its client. */
    protected static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
