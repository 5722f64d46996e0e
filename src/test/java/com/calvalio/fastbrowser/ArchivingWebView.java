package com.calvalio.fastbrowser;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/**
 * For DownloadTest: Robolectric's web view writes no web archive; this one writes a small file and
 * reports its path. A top-level class, so that surefire's scan does not load it.
 */
@Implements(WebView.class)
public class ArchivingWebView extends ShadowWebView {
    @Implementation
    protected void saveWebArchive(String path, boolean autoname, ValueCallback<String> done) {
        DownloadTest.write(new File(path));
        done.onReceiveValue(path);
    }
}
