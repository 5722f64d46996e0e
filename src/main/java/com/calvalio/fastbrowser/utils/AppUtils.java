package com.calvalio.fastbrowser.utils;

import android.content.Context;

/**
 * Facts about the installed app.
 */
public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
