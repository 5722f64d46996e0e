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
    private static int answeredBefore;

    static {
        // Retrofit picks its platform from the VM's name, once per class loader. Picked as on a
        // device, it hands the app's callbacks to the main looper, so each one runs whole when a
        // test runs the looper.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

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
        answeredBefore = server.answered();
        super.onCreate();
    }

    /**
     * Waits until the four requests of this start (config, icons, slider, install ping) are
     * answered and runs their callbacks, so that none of them lands in the next test.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 200 && server.answered() < answeredBefore + 4; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100); // the answers reach the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the config and the icon list have reached FilesVariableData. */
    public static void awaitConfig() throws InterruptedException {
        for (int i = 0; i < 200 && (FilesVariableData.Ad_Status.isEmpty()
                || FilesVariableData.models.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
