package com.calvalio.fastbrowser.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Blocks requests to the ad hosts listed in assets/adhosts.txt (one host a line, '#' starts a
 * comment line). isAd is called from the web view's background thread, so the host set is
 * thread-safe; before init it is empty and nothing is blocked.
 */
public class AdBlocker {

    private static final String AD_HOSTS_FILE = "adhosts.txt";

    private static final Set<String> AD_HOSTS =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private static boolean loaded = false;

    /**
     * Reads the host list on the first call; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(AD_HOSTS_FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    AD_HOSTS.add(line.toLowerCase());
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e("AdBlocker", "cannot read " + AD_HOSTS_FILE, e);
        }
    }

    /**
     * True when the URL's host, or one of its parent domains, is a listed ad host.
     */
    public static boolean isAd(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        while (true) {
            if (AD_HOSTS.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    /**
     * An empty response to return instead of an ad request.
     */
    public static WebResourceResponse createEmptyResource() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
