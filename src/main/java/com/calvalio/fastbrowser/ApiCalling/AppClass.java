/*
 * Sets up the process when Android creates the Application. It enqueues up to four Retrofit calls
 * to FilesVariableData.BASE_URL and initializes the ad SDKs, LitePal, Fragmentation,
 * FileDownloader and the skin library. The ad-config reply goes through parseAdConfig, which
 * copies the matching entry into the static fields of FilesVariableData and then creates the
 * AppOpenManager and initializes AdMob and Audience Network. The app-list and slider replies
 * append items to FilesVariableData.models and imageModels, and the install-count call runs only
 * on a fresh install. onCreate waits for none of these replies, and they arrive in no fixed order,
 * so readers of those fields and lists may first see defaults or empty lists.
 */
package com.calvalio.fastbrowser.ApiCalling;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.calvalio.fastbrowser.Ads.AppLangSessionManager;
import com.calvalio.fastbrowser.Ads.ImageModel;
import com.calvalio.fastbrowser.Ads.icDatas;
import com.calvalio.fastbrowser.R;

import java.util.Locale;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.helper.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import skin.support.SkinCompatManager;
import skin.support.app.SkinCardViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;

public class AppClass extends Application {
    public static final String mypreference = "myprefadmob";
    private static AppClass instance;
    /**
     * Set in onCreate and never cleared. getInstance and getContext read it, so both give null if
     * called before onCreate has run.
     */
    public static AppClass appClass;
    AppLangSessionManager appLangSessionManager;
    /**
     * Assigned by parseAdConfig only after a reply parses without error, and null until then.
     */
    private static AppOpenManager appOpenManager;
    /**
     * Preference key of the first-run flag that checkNewInstall stores in the preference file
     * named after the package.
     */
    private static String INSTALL_PREF = "new_install";
    /**
     * Application context wrapped with R.style.AppTheme and assigned in onCreate, so code without
     * an Activity can resolve theme attributes. It is null before onCreate.
     */
    public static Context sContext;
    /**
     * Returns whether the flag was already stored, and stores it when it was not. On a fresh
     * install the first call returns false and every later call returns true, across restarts too,
     * because commit writes the file before returning. A second call during that first run
     * therefore already returns true.
     */
    public static boolean checkNewInstall(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean installedBefore = pref.getBoolean(INSTALL_PREF, false);
        if (!installedBefore) {
            pref.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return installedBefore;
    }
    /**
     * An empty tag falls back to "en", and a null tag throws at equals. The locale is written only
     * into this Application's Resources configuration and is not persisted here, so it must be
     * applied again after each process start.
     */
    public void setLocale(String lang) {
        if (lang.equals("")) {
            lang = "en";
        }
        Log.d("Support", "" + lang);
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }
    public static AppClass getInstance() {
        return appClass;
    }
    @Override
    public void onCreate() {
        // Only enqueues the request. parseAdConfig runs later, when the reply arrives, so nothing
        // further down can rely on the remote ad settings.
        fetchAdConfig();
        super.onCreate();
        sContext = new ContextThemeWrapper(this, R.style.AppTheme);
        appClass = this;
        MultiDex.install(this);
        // Both replies append to shared lists in FilesVariableData, and onCreate does not wait for
        // either of them.
        fetchAppList();
        fetchSlider();

        // The completion callback is empty, so start-up goes on without waiting. parseAdConfig
        // initializes AdMob a second time after the remote settings are applied.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // checkNewInstall returns false only on the first run after install, or after the app's
        // data is cleared. The count is therefore posted once for that install.
        if (!checkNewInstall(this)) {
            postInstallCount();
        }
        appLangSessionManager = new AppLangSessionManager(getApplicationContext());
        instance = this;
        LitePal.initialize(this);
        // The exception handler body is empty, so exceptions that Fragmentation passes to it go no
        // further.
        Fragmentation.builder()
                .stackViewMode(Fragmentation.NONE)
                .debug(true)
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                    }
                })
                .install();
        // Downloads open URL connections with 15-second connect and read timeouts (the values are
        // in milliseconds), and commit applies the configuration.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
        // The returned SharedPreferences is not kept. The call only makes the file named by
        // R.string.pref_file_name load now.
        getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        // Registers skinning for the whole app. The extra inflaters let Material, ConstraintLayout
        // and CardView widgets be reskinned, and the status-bar colour follows the skin.
        SkinCompatManager.withoutActivity(this)
                .addInflater(new SkinMaterialViewInflater())
                .addInflater(new SkinConstraintViewInflater())
                .addInflater(new SkinCardViewInflater())
                .setSkinStatusBarColorEnable(true)
                .loadSkin();
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    /**
     * Posts the package name as the form field packagename. The reply body is only logged and a
     * failure is dropped. Because checkNewInstall has already stored the first-run flag, a lost
     * request is not sent again on a later start.
     */
    private void postInstallCount() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FilesVariableData.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        CallUrls callUrls = retrofit.create(CallUrls.class);
        Call<String> call = callUrls.postInstallCount(getPackageName());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Logged before the success check. For a non-2xx reply Retrofit leaves body()
                // null, so this prints "null".
                Log.e("Respone1232", String.valueOf(response.body()));
                if (!response.isSuccessful()) {
                    return;
                }
                if (response.body() != null) {
                    Log.i("onSuccess", response.body());
                } else {
                    Log.i("onEmptyResponse", "Returned empty response");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
    /**
     * Requests the slider ads and appends one ImageModel per entry to
     * FilesVariableData.imageModels without clearing it. The reply must be a JSON object keyed
     * "0", "1" and so on up to length minus one, with each entry holding ad_image and ad_link;
     * {"0":{…},"1":{…}} yields two items. Unlike parseAppList, each entry has its own try, so a
     * missing entry or field skips only that entry.
     */
    private void fetchSlider() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FilesVariableData.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        CallUrls callUrls = retrofit.create(CallUrls.class);
        Call<String> call = callUrls.getslider();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (!response.isSuccessful()) {
                    return;
                }
                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        // Keys are expected to run consecutively from 0. With keys "0" and "2",
                        // length is 2: "0" is read, "1" fails and is skipped, and "2" is never
                        // tried.
                        for (int i = 0; i < object.length(); i++) {
                            try {
                                ImageModel imageModel = new ImageModel();
                                imageModel.setImage(object.getJSONObject(String.valueOf(i)).getString("ad_image"));
                                imageModel.setLink(object.getJSONObject(String.valueOf(i)).getString("ad_link"));
                                FilesVariableData.imageModels.add(imageModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i("onEmptyResponse", "Returned empty response");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
    /**
     * The reply must be an object whose "array" holds one entry per app, and only entries whose
     * PackageName equals this package are copied into FilesVariableData. Every key is read with
     * getString or getBoolean, which throw when the key is absent, so one missing key ends the
     * parse. Fields assigned before it keep their new values, the rest keep their defaults, and
     * the AppOpenManager and SDK setup after the loop is skipped. When no entry matches, nothing
     * is copied but that setup still runs.
     */
    private void parseAdConfig(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("array");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // The loop continues after a match, so if several entries carry this package, the
                // values of the last one win.
                if (object.getString("PackageName").equals(getPackageName())) {
                    Log.e("ddd", String.valueOf(jsonArray));
                    FilesVariableData.App_id = object.getString("App_id");
                    // getBoolean accepts a JSON boolean or the strings "true" and "false" in any
                    // case. A value such as 1 throws and ends the parse here.
                    FilesVariableData.qureka_visible = object.getBoolean("qureka_visible");
                    FilesVariableData.Ad_Status = object.getString("Ad_Status");
                    FilesVariableData.PrivacyPolicy = object.getString("PrivacyPolicy");
                    FilesVariableData.More_Apps = object.getString("More_Apps");
                    FilesVariableData.quera_link = object.getString("qureka_link");
                    FilesVariableData.game_zop = object.getString("gamezop");
                    FilesVariableData.ad_open = object.getString("ad_open");


                    // first_page is read after the general fields and before the per-screen
                    // groups, so a missing key earlier in the entry leaves it at its default of
                    // true.
                    FilesVariableData.first_page = object.getBoolean("first_page");
                    FilesVariableData.splash_is_Inter = object.getBoolean("splash_is_Inter");
                    FilesVariableData.ad_mode_splash = object.getString("ad_mode_splash");
                    FilesVariableData.splash_admob_inter_id = object.getString("splash_admob_inter_id");
                    FilesVariableData.splash_facebook_inter_id = object.getString("splash_facebook_inter_id");


                    FilesVariableData.first_is_Inter = object.getBoolean("first_is_Inter");
                    FilesVariableData.ad_mode_first = object.getString("ad_mode_first");
                    FilesVariableData.first_admob_inter_id = object.getString("first_admob_inter_id");
                    FilesVariableData.first_facebook_inter_id = object.getString("first_facebook_inter_id");



                    FilesVariableData.second_is_Inter = object.getBoolean("second_is_Inter");
                    FilesVariableData.ad_mode_second = object.getString("ad_mode_second");
                    FilesVariableData.second_admob_inter_id = object.getString("second_admob_inter_id");
                    FilesVariableData.second_facebook_inter_id = object.getString("second_facebook_inter_id");



                    FilesVariableData.settings_is_Inter = object.getBoolean("settings_is_Inter");
                    FilesVariableData.ad_mode_settings = object.getString("ad_mode_settings");
                    FilesVariableData.settings_admob_inter_id = object.getString("settings_admob_inter_id");
                    FilesVariableData.settings_facebook_inter_id = object.getString("settings_facebook_inter_id");


                    FilesVariableData.download_is_Inter = object.getBoolean("download_is_Inter");
                    FilesVariableData.ad_mode_download = object.getString("ad_mode_download");
                    FilesVariableData.download_admob_inter_id = object.getString("download_admob_inter_id");
                    FilesVariableData.download_facebook_inter_id = object.getString("download_facebook_inter_id");



                    FilesVariableData.show_bookmark_is_Inter = object.getBoolean("show_bookmark_is_Inter");
                    FilesVariableData.ad_mode_show_bookmark = object.getString("ad_mode_show_bookmark");
                    FilesVariableData.show_bookmark_admob_inter_id = object.getString("show_bookmark_admob_inter_id");
                    FilesVariableData.show_bookmark_facebook_inter_id = object.getString("show_bookmark_facebook_inter_id");


                    FilesVariableData.exit_is_Inter = object.getBoolean("exit_is_Inter");
                    FilesVariableData.ad_mode_exit = object.getString("ad_mode_exit");
                    FilesVariableData.exit_admob_inter_id = object.getString("exit_admob_inter_id");
                    FilesVariableData.exit_facebook_inter_id = object.getString("exit_facebook_inter_id");


                    //////////////////////////////////////// native set
                    FilesVariableData.start_native_display = object.getBoolean("start_native_display");
                    FilesVariableData.ad_mode_native_start = object.getString("ad_mode_native_start");
                    FilesVariableData.start_admob_native_id = object.getString("start_admob_native_id");
                    FilesVariableData.start_facebook_native_id = object.getString("start_facebook_native_id");



                    FilesVariableData.BrowserFragment_native_display = object.getBoolean("BrowserFragment_native_display");
                    FilesVariableData.ad_mode_native_BrowserFragment = object.getString("ad_mode_native_BrowserFragment");
                    FilesVariableData.BrowserFragment_admob_native_id = object.getString("BrowserFragment_admob_native_id");
                    FilesVariableData.BrowserFragment_facebook_native_id = object.getString("BrowserFragment_facebook_native_id");


                    FilesVariableData.SettingsFragment_native_display = object.getBoolean("SettingsFragment_native_display");
                    FilesVariableData.ad_mode_native_SettingsFragment = object.getString("ad_mode_native_SettingsFragment");
                    FilesVariableData.SettingsFragment_admob_native_id = object.getString("SettingsFragment_admob_native_id");
                    FilesVariableData.SettingsFragment_facebook_native_id = object.getString("SettingsFragment_facebook_native_id");


                    // These keys begin with a capital "Exit" while the fields use "exit", so a
                    // reply that sends lower-case keys throws here.
                    FilesVariableData.exit_native_display = object.getBoolean("Exit_native_display");
                    FilesVariableData.ad_mode_native_exit = object.getString("ad_mode_native_Exit");
                    FilesVariableData.exit_admob_native_id = object.getString("Exit_admob_native_id");
                    FilesVariableData.exit_facebook_native_id = object.getString("Exit_facebook_native_id");


                    FilesVariableData.thamkyou_native_display = object.getBoolean("thamkyou_native_display");
                    FilesVariableData.ad_mode_native_thamkyou = object.getString("ad_mode_native_thamkyou");
                    FilesVariableData.thamkyou_admob_native_id = object.getString("thamkyou_admob_native_id");
                    FilesVariableData.thamkyou_facebook_native_id = object.getString("thamkyou_facebook_native_id");



                    //#####################Banner SET

                    FilesVariableData.TabManage_banner_display = object.getBoolean("TabManage_banner_display");
                    FilesVariableData.ad_mode_banner_TabManage = object.getString("ad_mode_banner_TabManage");
                    FilesVariableData.TabManage_admob_baneer_id = object.getString("TabManage_admob_baneer_id");
                    FilesVariableData.TabManage_facebook_banner_id = object.getString("TabManage_facebook_banner_id");



                    FilesVariableData.SecondPage_banner_display = object.getBoolean("SecondPage_banner_display");
                    FilesVariableData.ad_mode_banner_SecondPage = object.getString("ad_mode_banner_SecondPage");
                    FilesVariableData.SecondPage_admob_baneer_id = object.getString("SecondPage_admob_baneer_id");
                    FilesVariableData.SecondPage_facebook_banner_id = object.getString("SecondPage_facebook_banner_id");


                    // Read last, so any missing key earlier in the entry leaves Ad_open_Check
                    // false.
                    FilesVariableData.Ad_open_Check = object.getBoolean("Ad_open_Check");


                }
            }
            // Reached only when nothing above threw, even if no entry matched. Each such parse
            // creates a new AppOpenManager and replaces the previous one in this field.
            appOpenManager = new AppOpenManager(AppClass.this);
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // Within this class Audience Network is initialized only here. It stays uninitialized
            // when the ad-config request fails or its parse throws.
            AudienceNetworkAds.initialize(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads keys "0" to "n-1", as fetchSlider does. A single try covers the loop, so the first bad
     * entry stops it and keeps the items already added.
     */
    private void parseAppList(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject item = jsonObject.getJSONObject(String.valueOf(i));
                String app_name = item.getString("tapp_name");
                String app_icon = item.getString("tapp_icon");
                String app_package = item.getString("tapp_package");
                Log.e("Respo", app_name);
                icDatas appData = new icDatas();
                appData.setApp_icon(app_icon);
                appData.setApp_name(app_name);
                appData.setPackage_name(app_package);
                // Appends to the shared list without clearing it, so items from an earlier reply
                // stay.
                FilesVariableData.models.add(appData);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the app list for this package with request_for "trads" and passes a non-null 2xx
     * body to parseAppList. Other replies are only logged.
     */
    private void fetchAppList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FilesVariableData.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        CallUrls callUrls = retrofit.create(CallUrls.class);

        Call<String> call = callUrls.getdata(getPackageName(),"trads");



        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                Log.i("Responsestringddd" , String.valueOf(response.body()));

                if(!response.isSuccessful()) {
                    return;
                }
                if(response.body()!=null){

                    Log.i("onSuccess" , response.body());
                    parseAppList(response.body());

                }else{
                    Log.i("onEmptyResponse" ,"Returned empty response");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("WEEE",t.getMessage());
            }
        });
    }
    /**
     * Fetches the ad configuration. Only a 2xx reply with a non-null body reaches parseAdConfig.
     * Failures leave every FilesVariableData default in place.
     */
    private void fetchAdConfig() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FilesVariableData.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        CallUrls callUrls = retrofit.create(CallUrls.class);
        Call<String> call = callUrls.getad(getPackageName());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if(!response.isSuccessful()) {
                    return;
                }
                if(response.body()!=null){
                    Log.i("onSuccess" , response.body());
                    parseAdConfig(response.body());
                }else{
                    Log.i("onEmptyResponse" ,"Returned empty response");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
    /**
     * Gives null until onCreate has assigned appClass. After that it gives the plain application
     * context, not the themed sContext.
     */
    public static Context getContext() {
        return appClass != null ? appClass.getApplicationContext() : null;
    }
}
