/*
 * Checks ad blocking through the tab's web view client with the ad_block flag on and off, and
 * checks AdBlocker.isAd's host rules directly.
 */
package com.calvalio.fastbrowser;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvalio.fastbrowser.utils.AdBlocker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Ad blocking in the tab's web view client, and AdBlocker's host rules. */
public class AdBlockTest extends BrowsingTestBase {

    @Test
    public void listedAdHostsGetAnEmptyResponseWhileAdBlockIsOn() throws Exception {
        MainActivity browser = openBrowser();
        enter(browser, "example.com");
        WebView web = web(tab(browser));
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceResponse blocked = client.shouldInterceptRequest(web, request("https://stats.g.doubleclick.net/a.js"));
        // A read() of -1 means the body is empty, like createEmptyResource's zero-byte stream;
        // null below lets the web view load the request itself.
        assertEquals(-1, blocked.getData().read());
        assertNull(client.shouldInterceptRequest(web, request("https://example.com/app.js")));
        flag(browser, "ad_block", false);
        assertNull(client.shouldInterceptRequest(web, request("https://stats.g.doubleclick.net/a.js")));
        assertNull(client.shouldInterceptRequest(web, request("https://cdn.taboola.com/x.js")));
    }

    @Test
    public void hostsMatchThemselvesAndTheirSubdomainsOnly() {
        AdBlocker.init(RuntimeEnvironment.getApplication());
        assertTrue(AdBlocker.isAd("https://taboola.com/"));
        // isAd lowercases the host, and Uri drops the port, path and query, so this tries
        // cdn.taboola.com and then taboola.com, which matches.
        assertTrue(AdBlocker.isAd("HTTPS://CDN.Taboola.COM:443/x.js?a=b"));
        assertTrue(AdBlocker.isAd("https://adservice.google.com/"));
        assertFalse(AdBlocker.isAd("https://nottaboola.com/"));
        // Each step strips only the leading label, so this tries com.example.net, example.net and
        // net, and never taboola.com.
        assertFalse(AdBlocker.isAd("https://taboola.com.example.net/"));
        assertFalse("a listed host does not block its parent", AdBlocker.isAd("https://www.google.com/"));
        assertFalse(AdBlocker.isAd("not a url"));
        assertFalse(AdBlocker.isAd("about:blank"));
    }
}
