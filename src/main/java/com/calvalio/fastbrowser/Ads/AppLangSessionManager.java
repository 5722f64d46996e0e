package com.calvalio.fastbrowser.Ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's language in its own SharedPreferences file. AppClass only creates it, which
 * opens the file.
 */
public class AppLangSessionManager {
    private static final String PREF_NAME = "app_lang_session";
    SharedPreferences pref;

    public AppLangSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
