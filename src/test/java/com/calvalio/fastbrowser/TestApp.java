package com.calvalio.fastbrowser;

import android.os.Looper;

import com.calvalio.fastbrowser.ApiCalling.AppClass;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.stub.AdConfigServer;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's AppClass as the start and the tests run it: before AppClass starts, the stand-in
 * ad-config server is started on this machine and FilesVariableData.BASE_URL points at it.
 */
public class TestApp extends AppClass {
    public static AdConfigServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = new AdConfigServer();
            try {
                FilesVariableData.BASE_URL = server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // FilesVariableData is static and outlives the Application of the test before: what
        // this Application fetches must not land on the last test's values.
        FilesVariableData.models.clear();
        FilesVariableData.imageModels.clear();
        FilesVariableData.Ad_Status = "";
        super.onCreate();
    }

    /** Runs the main looper until the config and the icon list have reached FilesVariableData. */
    public static void awaitConfig() throws InterruptedException {
        for (int i = 0; i < 200 && !("1".equals(FilesVariableData.Ad_Status)
                && !FilesVariableData.models.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
