// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * App-wide web view switches: debugging, disk cache and cookies.
 */
public final class AgentWebConfig {

    private AgentWebConfig() {
    }

    /** Lets the app's web views be inspected from a desktop debugger. */
    public static void debug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    /** Clears the disk cache that all of the app's web views share. */
    public static synchronized void clearDiskCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }

    public static void removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
