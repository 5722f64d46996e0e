// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * UI controller that does nothing itself; {@link AgentWeb} already shows the error view.
 * Subclasses override what they want to react to.
 */
public class AgentWebUIControllerImplBase extends AbsAgentWebUIController {

    @Override
    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
