package com.calvalio.fastbrowser;

import android.app.Application;
import android.os.Handler;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.fastbrowser.Ads.icDatas;
import com.calvalio.fastbrowser.ApiCalling.AppClass;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.stub.AdConfigServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AppClass fills FilesVariableData from the ad-config server; the strip; the install ping. */
public class AdConfigTest extends AppTestBase {

    @Test
    public void configFillsTheFieldsAndTheStripShowsTheIcons() throws Exception {
        SecondPage page = openStartPage();
        // Values of stubs/server/data/config.json.
        assertEquals("https://example.com/fastbrowser/privacy", FilesVariableData.PrivacyPolicy);
        assertEquals("IMG_16_9_APP_INSTALL#fastbrowser_second_inter", FilesVariableData.second_facebook_inter_id);
        assertEquals("ca-app-pub-3940256099942544/3419835294", FilesVariableData.ad_open);
        RecyclerView strip = page.findViewById(R.id.gridView1);
        assertTrue(strip.getAdapter().getItemCount() > 0);
        icDatas first = FilesVariableData.models.get(0);
        assertEquals(first.getApp_name(), ((TextView) strip.getChildAt(0).findViewById(R.id.lr_name)).getText());
        strip.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + first.getPackage_name(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The strip's scrolling, posted on the page's handler, ends when the page is destroyed. */
    @Test
    public void stripStopsScrollingWhenThePageIsDestroyed() throws Exception {
        TestApp.awaitConfig();
        ActivityController<SecondPage> page = Robolectric.buildActivity(SecondPage.class).setup();
        Field field = SecondPage.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler scrolling = (Handler) field.get(page.get());
        assertTrue(scrolling.hasMessages(0));
        page.destroy();
        assertFalse(scrolling.hasMessages(0));
    }

    /** The server sends the icon list keyed "0".."n-1"; every icon belongs in the strip. */
    @Test
    public void iconListHoldsEveryIconTheServerSends() throws Exception {
        TestApp.awaitConfig();
        JSONObject icons = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/icons.json")), "UTF-8")).getJSONObject("trads");
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < icons.length(); i++) {
            sent.add(icons.getJSONObject(String.valueOf(i)).getString("tapp_package"));
        }
        List<String> got = new ArrayList<>();
        for (icDatas icon : FilesVariableData.models) {
            got.add(icon.getPackage_name());
        }
        assertEquals(sent, got);
    }

    @Test
    public void stripIsLeftOutUnlessAdStatusIs1() throws Exception {
        TestApp.awaitConfig();
        FilesVariableData.Ad_Status = "0";
        assertNull(((RecyclerView) openStartPage().findViewById(R.id.gridView1)).getAdapter());
    }

    /** A restart sends no ping; a new install (data cleared) sends one. */
    @Test
    public void installPingIsSentOncePerInstall() throws Exception {
        TestApp.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        // A server of its own, so that no ping of another test's start is counted.
        AdConfigServer server = new AdConfigServer();
        String base = FilesVariableData.BASE_URL;
        FilesVariableData.BASE_URL = server.start();
        try {
            int icons = FilesVariableData.models.size();
            start(app);
            until(() -> FilesVariableData.models.size() == 2 * icons);
            app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
            start(app);
            until(() -> FilesVariableData.models.size() == 3 * icons && server.installPings() > 0);
            // A ping of the restart would have left with its answered requests, before this one.
            assertEquals(1, server.installPings());
        } finally {
            FilesVariableData.BASE_URL = base;
            server.stop();
        }
    }

    /** The Application starting again in a new process, on the same app data. */
    private static void start(Application app) {
        AppClass again = new AppClass();
        again.attachBaseContext(app.getBaseContext());
        again.onCreate();
    }
}
