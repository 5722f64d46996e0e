package com.calvalio.fastbrowser.utils;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;

/**
 * Sorts downloaded files by MIME type and opens them in another app.
 */
public class OpenFileUtils {

    /**
     * Returns "apk", "mht", "audio", "image", "video" or "doc" for the MIME type, and "unknown"
     * for anything else, null included. Never returns null.
     */
    public static String getFileType(String mimeType) {
        if (mimeType == null) {
            return "unknown";
        }
        String type = mimeType.toLowerCase();
        if (type.startsWith("application/vnd.android.package-archive")) {
            return "apk";
        } else if (type.startsWith("message/rfc822") || type.startsWith("multipart/related")) {
            return "mht";
        } else if (type.startsWith("audio/")) {
            return "audio";
        } else if (type.startsWith("image/")) {
            return "image";
        } else if (type.startsWith("video/")) {
            return "video";
        } else if (type.startsWith("text/") || type.startsWith("application/pdf")
                || type.startsWith("application/msword")
                || type.startsWith("application/vnd.ms-")
                || type.startsWith("application/vnd.openxmlformats-officedocument")) {
            return "doc";
        }
        return "unknown";
    }

    /**
     * Opens the file at the absolute path in an app that views the given MIME type.
     */
    public static void openAndroidFile(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(AndPermission.getFileUri(context, new File(path)), mimeType);
        context.startActivity(intent);
    }
}
