// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * Told by {@link AgentWeb} when the main frame of a page fails to load.
 */
public abstract class AbsAgentWebUIController {

    public abstract void onMainFrameError(WebView view, int errorCode, String description, String failingUrl);
}
