package com.calvalio.fastbrowser;

import com.calvalio.fastbrowser.ApiCalling.AppOpenManager;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.stub.AdConfigServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The ad config's rule for a config entry without one of its keys: the fields before it are
 * assigned, the rest keep their values and no AppOpenManager is made. The test's Application starts after
 * {@code @BeforeClass}, so it fetches the config changed there.
 */
public class AdConfigMissingKeyTest extends AppTestBase {
    private static final String PKG = "com.calvalio.fastbrowser";
    private static final String PRIVACY = "https://example.com/fastbrowser/privacy";
    private static final String CHANGED = "https://example.com/changed";

    @BeforeClass
    public static void serveAnEntryWithoutDownloadIsInter() throws Exception {
        if (TestApp.server == null) { // as TestApp does when this class runs first
            TestApp.server = new AdConfigServer();
            FilesVariableData.BASE_URL = TestApp.server.start();
        }
        TestApp.server.setConfigValue(PKG, "PrivacyPolicy", CHANGED);
        TestApp.server.setConfigValue(PKG, "download_is_Inter", null); // removes the key
        FilesVariableData.settings_facebook_inter_id = "old"; // the last field before the key
        FilesVariableData.ad_mode_download = "old"; // the field after it
    }

    @AfterClass
    public static void serveTheFullEntryAgain() throws Exception {
        TestApp.server.setConfigValue(PKG, "PrivacyPolicy", PRIVACY);
        TestApp.server.setConfigValue(PKG, "download_is_Inter", false);
    }

    @Test
    public void fieldsBeforeTheMissingKeyAreSetTheRestKeptAndNoAppOpenManager() throws Exception {
        until(() -> CHANGED.equals(FilesVariableData.PrivacyPolicy)); // the config's callback
        assertEquals(CHANGED, FilesVariableData.PrivacyPolicy);
        assertEquals("IMG_16_9_APP_INSTALL#fastbrowser_settings_inter", FilesVariableData.settings_facebook_inter_id);
        assertEquals("old", FilesVariableData.ad_mode_download);
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        for (Object callback : callbacks) {
            assertFalse(callback instanceof AppOpenManager);
        }
    }
}
