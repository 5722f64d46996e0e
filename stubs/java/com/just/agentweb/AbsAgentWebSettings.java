// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * Base settings object: keeps the web view's live settings and turns on what ordinary pages need
 * (JavaScript, DOM storage, zoom, wide viewport). Subclasses call super and add their own.
 */
public abstract class AbsAgentWebSettings implements IAgentWebSettings<android.webkit.WebSettings> {

    private android.webkit.WebSettings mWebSettings;

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        return this;
    }

    @Override
    public android.webkit.WebSettings getWebSettings() {
        return mWebSettings;
    }
}
