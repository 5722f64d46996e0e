// Stand-in for skin-support (not served by any registry here), written for this project.
// A plain stand-in: it keeps the settings and the current skin name but re-skins nothing, since a
// skinning engine would outgrow its callers (the app's own code applies its night colours).
package skin.support;

import android.app.Application;

import skin.support.app.SkinLayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the skin settings of the application and the name of the current skin ("" = default).
 */
public class SkinCompatManager {

    private static SkinCompatManager instance;

    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private boolean skinStatusBarColorEnable;
    private String skinName = "";

    private SkinCompatManager() {
    }

    /** Creates the instance for the application. */
    public static SkinCompatManager withoutActivity(Application application) {
        instance = new SkinCompatManager();
        return instance;
    }

    /** The instance made by {@link #withoutActivity(Application)}. */
    public static SkinCompatManager getInstance() {
        return instance;
    }

    /** Adds a view inflater. */
    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    /** Sets whether the skin also colours the status bar. */
    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        this.skinStatusBarColorEnable = enable;
        return this;
    }

    /** Loads the current skin again. */
    public void loadSkin() {
        loadSkin(skinName, null, 0);
    }

    /**
     * Makes the named skin current and tells the listener, if any, once it is loaded.
     *
     * @param strategy how the skin's resources are found (1 = the app's own "_name" resources)
     */
    public void loadSkin(String name, SkinLoaderListener listener, int strategy) {
        skinName = name == null ? "" : name;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Goes back to the default skin. */
    public void restoreDefaultTheme() {
        loadSkin("", null, 0);
    }

    /**
     * Told when a skin has been loaded.
     */
    public interface SkinLoaderListener {

        /** The skin is loaded. */
        void onSuccess();
    }
}
