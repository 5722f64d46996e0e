package com.calvalio.fastbrowser.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.calvalio.fastbrowser.R;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.IAgentWebSettings;

/**
 * Settings for each new tab's web view: the AgentWeb defaults, then the stored browser
 * preferences (no pictures, location, text size, user agent, desktop mode).
 */
public class WebSettings extends AbsAgentWebSettings {

    /** The same desktop agent that MainActivity's desktop-mode toggle gives open tabs. */
    private static final String DESKTOP_UA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";
    private static final String IPHONE_UA = "Mozilla/5.0 (iPhone; CPU iPhone OS 13_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.5 Mobile/15E148 Safari/604.1";
    private static final String IPAD_UA = "Mozilla/5.0 (iPad; CPU OS 13_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.5 Mobile/15E148 Safari/604.1";
    private static final String PC_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";

    private final Context mCtx;

    public WebSettings(Context context) {
        mCtx = context;
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        super.toSetting(webView);
        SharedPreferences sp = mCtx.getSharedPreferences(mCtx.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        android.webkit.WebSettings settings = getWebSettings();
        settings.setBlockNetworkImage(sp.getBoolean(mCtx.getString(R.string.pref_key_no_picture), false));
        settings.setGeolocationEnabled(sp.getBoolean(mCtx.getString(R.string.pref_key_location_access), false));
        settings.setTextZoom(Integer.parseInt(sp.getString(mCtx.getString(R.string.pref_key_text_zoom_size), "100")));

        // Desktop mode wins over the chosen device; "Android" keeps the web view's own agent.
        String ua;
        if (sp.getBoolean(mCtx.getString(R.string.pref_key_desktop), false)) {
            ua = DESKTOP_UA;
        } else {
            ua = userAgentFor(sp.getString(mCtx.getString(R.string.pref_key_user_agent), "Android"));
        }
        if (ua != null) {
            settings.setUserAgentString(ua);
        }
        return this;
    }

    /** The agent for a user-agent choice ("Android", "iPhone", "iPad", "PC"); null keeps the default. */
    private static String userAgentFor(String device) {
        if (device.equalsIgnoreCase("iPhone")) {
            return IPHONE_UA;
        } else if (device.equalsIgnoreCase("iPad")) {
            return IPAD_UA;
        } else if (device.equalsIgnoreCase("PC")) {
            return PC_UA;
        }
        return null;
    }
}
