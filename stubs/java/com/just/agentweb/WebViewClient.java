// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * Web view client base that the project's clients extend. It tells its {@link AgentWeb} about
 * main-frame errors and finished pages, so the error view is shown and hidden; subclasses must
 * call super for that.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    /** Set when the AgentWeb is built. */
    AgentWeb agentWeb;

    /**
     * The platform's newer onReceivedError(WebView, WebResourceRequest, WebResourceError) calls
     * this one for main-frame errors only, so this is the one place they arrive.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (agentWeb != null) {
            agentWeb.onMainFrameError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (agentWeb != null) {
            agentWeb.onPageFinished();
        }
    }
}
