// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Puts a web view into a parent layout, applies a settings object and the web clients to it,
 * and loads addresses. A failing main frame shows the error layout over the page, and tells the
 * UI controller.
 */
public class AgentWeb {

    /** Accepted for the caller; this stand-in makes no security checks of its own. */
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity mActivity;
    private final FrameLayout mFrame;
    private final WebView mWebView;
    private final IAgentWebSettings mSettings;
    private final WebChromeClient mChromeClient;
    private final WebViewClient mWebViewClient;
    private final AbsAgentWebUIController mUIController;
    private final int mErrorLayout;
    private final int mErrorClickId;
    private View mErrorView;
    /** True from a main-frame error until the end of that load. */
    private boolean mErrorThisLoad;
    private boolean mReady;

    private final WebCreator mWebCreator = new WebCreator() {
        @Override
        public WebView getWebView() {
            return mWebView;
        }
    };

    /** An empty address loads about:blank, so the page shown so far is replaced. */
    private final IUrlLoader mUrlLoader = new IUrlLoader() {
        @Override
        public void loadUrl(String url) {
            hideErrorView();
            mWebView.loadUrl(TextUtils.isEmpty(url) ? "about:blank" : url);
        }
    };

    private final WebLifeCycle mWebLifeCycle = new WebLifeCycle() {
        @Override
        public void onResume() {
            mWebView.onResume();
        }

        @Override
        public void onPause() {
            mWebView.onPause();
        }

        @Override
        public void onDestroy() {
            mWebView.stopLoading();
            ViewGroup parent = (ViewGroup) mFrame.getParent();
            if (parent != null) {
                parent.removeView(mFrame);
            }
            mFrame.removeView(mWebView);
            mWebView.destroy();
        }
    };

    /**
     * The web view sits in a frame of its own, which goes into the parent with the given layout
     * params at the given index; the error layout is later laid over the web view in that frame.
     */
    private AgentWeb(AgentBuilder b) {
        mActivity = b.activity;
        mWebView = b.webView != null ? b.webView : new WebView(mActivity);
        mSettings = b.settings != null ? b.settings : new AbsAgentWebSettings() { };
        mChromeClient = b.chromeClient != null ? b.chromeClient : new WebChromeClient();
        mWebViewClient = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        mUIController = b.uiController;
        mErrorLayout = b.errorLayout;
        mErrorClickId = b.errorClickId;
        mFrame = new FrameLayout(mActivity);
        mFrame.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.layoutParams != null) {
            b.parent.addView(mFrame, b.index, b.layoutParams);
        } else {
            b.parent.addView(mFrame, b.index);
        }
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    /** Applies the settings and the clients to the web view, once. */
    private void ready() {
        if (mReady) {
            return;
        }
        mReady = true;
        mSettings.toSetting(mWebView);
        mWebViewClient.agentWeb = this;
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mChromeClient);
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public IUrlLoader getUrlLoader() {
        return mUrlLoader;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return mSettings;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    /** Steps back in the web view's history; false when there is nothing to go back to. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /** The back key steps back in the page history; other keys are not handled. */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        return false;
    }

    /** Called by {@link WebViewClient} when the main frame of a page fails. */
    void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
        mErrorThisLoad = true;
        showErrorView();
        if (mUIController != null) {
            mUIController.onMainFrameError(view, errorCode, description, failingUrl);
        }
    }

    /** Called by {@link WebViewClient}; a load that finished without an error hides the error view. */
    void onPageFinished() {
        if (!mErrorThisLoad) {
            hideErrorView();
        }
        mErrorThisLoad = false;
    }

    private void showErrorView() {
        if (mErrorLayout == 0 || mErrorLayout == -1) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mActivity).inflate(mErrorLayout, mFrame, false);
            View clickView = mErrorClickId == -1 ? mErrorView : mErrorView.findViewById(mErrorClickId);
            if (clickView != null) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideErrorView();
                        mWebView.reload();
                    }
                });
            }
            mFrame.addView(mErrorView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    /** First step: the activity whose web view this is. */
    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams layoutParams;
        private IAgentWebSettings settings;
        private WebView webView;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;
        private AbsAgentWebUIController uiController;
        private int errorLayout;
        private int errorClickId = -1;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The web view goes into parent at index (-1: last) with these layout params. */
        public IndicatorBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = lp;
            return new IndicatorBuilder(this);
        }
    }

    /** Second step: the progress indicator. This stand-in draws none. */
    public static final class IndicatorBuilder {
        private final AgentBuilder builder;

        IndicatorBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder useDefaultIndicator() {
            return new CommonBuilder(builder);
        }
    }

    /** Last step: the optional parts, then {@link #createAgentWeb()}. */
    public static final class CommonBuilder {
        private final AgentBuilder builder;

        CommonBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            builder.settings = settings;
            return this;
        }

        public CommonBuilder setWebView(WebView webView) {
            builder.webView = webView;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            builder.chromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            builder.webViewClient = client;
            return this;
        }

        /** Accepted for the caller; this stand-in asks no permissions for pages. */
        public CommonBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            return this;
        }

        /** Accepted for the caller; see {@link SecurityType}. */
        public CommonBuilder setSecurityType(SecurityType type) {
            return this;
        }

        /** The layout shown over a page whose main frame failed; a tap on clickId (-1: anywhere) reloads. */
        public CommonBuilder setMainFrameErrorView(int layoutRes, int clickId) {
            builder.errorLayout = layoutRes;
            builder.errorClickId = clickId;
            return this;
        }

        public CommonBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            builder.uiController = controller;
            return this;
        }

        /** Accepted for the caller; see {@link DefaultWebClient.OpenOtherPageWays}. */
        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /** Puts the web view into its parent. */
        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(builder));
        }
    }

    /** A built AgentWeb that has not loaded anything yet. */
    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Applies the settings and the clients to the web view. */
        public PreAgentWeb ready() {
            agentWeb.ready();
            return this;
        }

        /** Loads url (an empty one loads about:blank) and hands over the AgentWeb. */
        public AgentWeb go(String url) {
            agentWeb.ready();
            agentWeb.mUrlLoader.loadUrl(url);
            return agentWeb;
        }
    }
}
