package com.calvalio.fastbrowser;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Small static helpers for the start page and the custom-tab intents.
 */
public class DataMAin {

    /**
     * Returns the colour int of a colour resource, as the custom-tab toolbar colour extra needs.
     */
    public static int getColor(Context ctx, int colorRes) {
        return ContextCompat.getColor(ctx, colorRes);
    }
}
