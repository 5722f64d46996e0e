package com.calvalio.fastbrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvalio.fastbrowser.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Bitmap conversions, the night-mode flag and size formatting.
 */
public class Utils {

    /**
     * Encodes the bitmap as PNG bytes.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes image bytes into a bitmap.
     */
    public static Bitmap Bytes2Bitmap(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Reads the night-mode flag from the app's preference file.
     */
    public static boolean isNightMode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getString(R.string.pref_file_name),
                Context.MODE_PRIVATE);
        return sp.getBoolean(ctx.getString(R.string.pref_key_night_mode), false);
    }

    /**
     * Formats a byte count as B, KB, MB or GB, e.g. "512B", "1.50MB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        if (value < 1024) {
            return String.format(Locale.US, "%.2fKB", value);
        }
        value = value / 1024;
        if (value < 1024) {
            return String.format(Locale.US, "%.2fMB", value);
        }
        return String.format(Locale.US, "%.2fGB", value / 1024);
    }
}
