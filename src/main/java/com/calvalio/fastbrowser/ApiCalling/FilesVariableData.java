/*
 * Process-wide state kept in public static fields: the server base URL, the lists AppClass fills
 * from the app-list and slider replies, and the ad settings that parseAdConfig copies from the
 * remote configuration. Each setting keeps its default (empty string or false, with first_page
 * true) until a matching config entry is parsed, so readers must handle defaults at any time. The
 * lists are plain ArrayLists with no locking and are appended to from network callbacks.
 */
package com.calvalio.fastbrowser.ApiCalling;

import com.calvalio.fastbrowser.Ads.ImageModel;
import com.calvalio.fastbrowser.Ads.icDatas;

import java.util.ArrayList;

public class FilesVariableData {
    /**
     * Holds one icDatas per app-list entry, appended by AppClass.parseAppList. AppClass never
     * clears it.
     */
    public static ArrayList<icDatas> models = new ArrayList<>();
    /**
     * Holds one ImageModel per slider entry, appended by AppClass.fetchSlider.
     */
    public static ArrayList<ImageModel> imageModels = new ArrayList<>();
    /**
     * Base for every Retrofit builder in AppClass. Retrofit rejects a base URL that does not end
     * in "/".
     */
    public static String BASE_URL="https://ads.example/";
    public static String PREF_NAME="PREF_PROFILE";
    public static String App_id="";
    /**
     * The only setting that defaults to true, so it stays true when the config never arrives or
     * the parse throws before reaching it.
     */
    public static Boolean first_page=true;
    public static String Ad_Status="";
    public static String PrivacyPolicy="";
    public static boolean Ad_open_Check=false;
    public static String More_Apps="";
    public static String quera_link="";
    public static String game_zop="";
    public static String ad_open="";
    public static boolean qureka_visible=false;
    /**
     * Each interstitial group (splash, first, second, settings, download, show_bookmark, exit) has
     * an is_Inter flag, a mode string, and one AdMob and one Facebook unit ID. All four are filled
     * together from one config entry.
     */
    public static Boolean splash_is_Inter=false;
    public static String ad_mode_splash="";

    public static String splash_admob_inter_id="";
    public static String splash_facebook_inter_id="";
    public static Boolean first_is_Inter=false;
    public static String ad_mode_first="";

    public static String first_admob_inter_id="";
    public static String first_facebook_inter_id="";
    public static Boolean second_is_Inter=false;
    public static String ad_mode_second="";

    public static String second_admob_inter_id="";
    public static String second_facebook_inter_id="";
    public static Boolean settings_is_Inter=false;
    public static String ad_mode_settings="";

    public static String settings_admob_inter_id="";
    public static String settings_facebook_inter_id="";
    public static Boolean download_is_Inter=false;
    public static String ad_mode_download="";

    public static String download_admob_inter_id="";
    public static String download_facebook_inter_id="";

    public static Boolean show_bookmark_is_Inter=false;
    public static String ad_mode_show_bookmark="";

    public static String show_bookmark_admob_inter_id="";
    public static String show_bookmark_facebook_inter_id="";
    public static Boolean exit_is_Inter=false;
    public static String ad_mode_exit="";

    public static String exit_admob_inter_id="";
    public static String exit_facebook_inter_id="";


    //#######################native
    public static Boolean start_native_display=false;
    /**
     * Native groups (start, BrowserFragment, SettingsFragment, exit, thamkyou) use the same shape,
     * with a display flag in place of is_Inter.
     */
    public static String ad_mode_native_start="";

    public static String start_admob_native_id="";
    public static String start_facebook_native_id="";


    public static Boolean BrowserFragment_native_display=false;
    public static String ad_mode_native_BrowserFragment="";

    public static String BrowserFragment_admob_native_id="";
    public static String BrowserFragment_facebook_native_id="";


    public static Boolean SettingsFragment_native_display=false;
    public static String ad_mode_native_SettingsFragment="";

    public static String SettingsFragment_admob_native_id="";
    public static String SettingsFragment_facebook_native_id="";



    /**
     * parseAdConfig fills this group from keys that begin with a capital "Exit_".
     */
    public static Boolean exit_native_display=false;
    public static String ad_mode_native_exit="";

    public static String exit_admob_native_id="";
    public static String exit_facebook_native_id="";

    public static Boolean thamkyou_native_display=false;
    public static String ad_mode_native_thamkyou="";

    public static String thamkyou_admob_native_id="";
    public static String thamkyou_facebook_native_id="";


    //################banner ad

    public static Boolean TabManage_banner_display=false;
    /**
     * Banner groups (TabManage, SecondPage) follow the same shape.
     */
    public static String ad_mode_banner_TabManage="";

    public static String TabManage_admob_baneer_id="";
    public static String TabManage_facebook_banner_id="";


    public static Boolean SecondPage_banner_display=false;
    public static String ad_mode_banner_SecondPage="";

    public static String SecondPage_admob_baneer_id="";
    public static String SecondPage_facebook_banner_id="";


}
