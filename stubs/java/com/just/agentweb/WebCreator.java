// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * Gives access to the web view an {@link AgentWeb} created or was given.
 */
public interface WebCreator {

    WebView getWebView();
}
