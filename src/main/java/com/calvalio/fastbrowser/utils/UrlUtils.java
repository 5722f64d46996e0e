package com.calvalio.fastbrowser.utils;

import java.util.regex.Pattern;

/**
 * Tells typed text that is an address from search words, and builds search URLs.
 */
public class UrlUtils {

    /**
     * A scheme followed by "://", e.g. http://, https://, ftp://.
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");

    /**
     * A bare address: localhost, an IPv4 address or a dotted host name ending in a letter-only
     * top-level domain, then an optional port and an optional path, query or fragment.
     */
    private static final Pattern HOST_LIKE = Pattern.compile(
            "^(localhost|\\d{1,3}(\\.\\d{1,3}){3}|([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,})"
                    + "(:\\d{1,5})?([/?#]\\S*)?$");

    private static final Pattern HAS_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

    /**
     * True for text with a scheme ("https://...") or for host-like text such as "www.x.com",
     * "example.com/path", "localhost:8080" or an IP address; false for null and for words with
     * spaces.
     */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        return SCHEME.matcher(s).matches() || HOST_LIKE.matcher(s).matches();
    }

    /**
     * Returns the address with "http://" put in front when it has no scheme.
     */
    public static String checkUrl(String url) {
        String s = url.trim();
        if (HAS_SCHEME.matcher(s).matches()) {
            return s;
        }
        return "http://" + s;
    }

    /**
     * Returns the search URL prefix of the named engine (case ignored); the caller appends the
     * query. Unknown names give Google.
     */
    public static String getSearchUrl(String engine) {
        String name = engine == null ? "" : engine.toLowerCase();
        switch (name) {
            case "bing":
                return "https://www.bing.com/search?q=";
            case "yahoo":
                return "https://search.yahoo.com/search?p=";
            case "duckduckgo":
                return "https://duckduckgo.com/?q=";
            case "baidu":
                return "https://www.baidu.com/s?wd=";
            case "yandex":
                return "https://yandex.ru/search/?text=";
            default:
                return "https://www.google.com/search?q=";
        }
    }
}
