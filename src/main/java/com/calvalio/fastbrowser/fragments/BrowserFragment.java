/*
 * Hosts one browser tab: a home page with a shortcut grid, a search-engine picker and an ad slot,
 * plus an AgentWeb view that is built on first use and then loads pages, records history, blocks
 * ad requests and offers downloads. Navigation enters through goUrl, which shows the web layout
 * and either loads into the existing AgentWeb or builds it and attaches download, long-press and
 * touch listeners; showHome and goHome switch back to the home layout. The web and chrome clients
 * share state with the fragment through mUrl, pageTitle, pageError and the history field, and keep
 * the stored Tab row in step when tabId is positive. Actions the fragment cannot finish itself go
 * to the host activity as a Bundle with "from" and "action" keys. onAttach must run before
 * onCreate and onViewCreated, since both read mCtx, and openNightMode or closeNightMode must run
 * before refreshBackForward so the icon ids are set.
 */
package com.calvalio.fastbrowser.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.NativeAdLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.just.agentweb.AbsAgentWebUIController;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.NestedScrollAgentWebView;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.liulishuo.filedownloader.FileDownloader;
import com.calvalio.fastbrowser.Ads.DesingAdmobTemplte;
import com.calvalio.fastbrowser.Ads.icFullAd;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.ApiCalling.TemplateAds;
import com.calvalio.fastbrowser.ApiCalling.icFullAdFacebook;
import com.calvalio.fastbrowser.DataMAin;
import com.calvalio.fastbrowser.FragmentKeyDown;
import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.ScanActivity;
import com.calvalio.fastbrowser.adapters.SearchEnginesAdapter;
import com.calvalio.fastbrowser.adapters.ShortcutAdapter;
import com.calvalio.fastbrowser.controllers.HistoryController;
import com.calvalio.fastbrowser.controllers.InputHistoryController;
import com.calvalio.fastbrowser.controllers.ShortcutController;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.DownloadFile;
import com.calvalio.fastbrowser.models.DownloadMessage;
import com.calvalio.fastbrowser.models.History;
import com.calvalio.fastbrowser.models.InputHistory;
import com.calvalio.fastbrowser.models.SearchEngineItem;
import com.calvalio.fastbrowser.models.Shortcut;
import com.calvalio.fastbrowser.models.Tab;
import com.calvalio.fastbrowser.settings.WebSettings;
import com.calvalio.fastbrowser.utils.AdBlocker;
import com.calvalio.fastbrowser.utils.DensityUtils;
import com.calvalio.fastbrowser.utils.UrlUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BrowserFragment extends SupportFragment implements FragmentKeyDown {

    /**
     * Exposes the stored Tab id read from the arguments in onCreate; 0 means no Tab row is kept in
     * step.
     */
    public long getTabId() {
        return tabId;
    }

    /**
     * Request code passed to startActivityForResult for ScanActivity and matched in
     * onActivityResult; REQUEST_CODE_PHOTO is not matched there.
     */
    public static final int REQUEST_CODE_SCAN = 1;
    public static final int REQUEST_CODE_PHOTO = 2;

    /**
     * Bundle keys written by newInstance and read back in onCreate; the two sides must use the
     * same keys or the arguments are lost.
     */
    private static final String ARG_URL = "param1";
    private static final String ARG_TITLE = "param2";
    private static final String ARG_TAB_ID = "tabId";

    private ImageView imgBtTabs;
    private RelativeLayout rlBtBack;
    private RelativeLayout rlBtForward;
    private RelativeLayout rlBtHome;
    private RelativeLayout rlBtList;
    private ShortcutAdapter shortcutAdapter;
    private boolean firstOpen = true;
    /**
     * Last history row written by onPageFinished; a later finish for the same URL updates this
     * row's title instead of adding a new row.
     */
    private History history;
    private HistoryController historyController;
    private InputHistoryController inputHistoryController;
    private ShortcutController shortcutController;
    private Context mCtx;

    /**
     * Current page URL, set by goUrl, by both shouldOverrideUrlLoading overloads and by
     * onPageFinished; empty or "about:blank" means no page, which getUrl, getThumbnail and
     * onBackPressedSupport all check.
     */
    private String mUrl;
    private String mUrlBak;
    private String pageTitle;
    private long tabId;
    /**
     * Set by goUrl from its caller; while true, the next titled page is not written to input
     * history, and onReceivedTitle clears it afterwards.
     */
    private boolean fromInput = false;
    /**
     * Kept so that showBrowser leaves the app bar hidden while full-screen mode is on.
     */
    private boolean fullMode = false;
    private OnFragmentInteractionListener mListener;
    private CoordinatorLayout mWebLayout;
    AgentWeb mAgentWeb;
    private Bitmap mThumbnail;
    private ImageView mRefresh;
    private RelativeLayout homeLayout;
    private TextView mInputHint;
    private TextView mPageTitle;
    private TextView txtTabNum;
    private ImageView imgHome;
    private ImageView imgList;
    private LinearLayout bottomBarLayout;
    private LinearLayout homeTopBarLayout;
    private LinearLayout browserTopBarLayout;
    private EditText edtFind;
    private RelativeLayout rlFindNext;
    private RelativeLayout rlFindPrev;
    private ImageView imgCloseFind;
    private LinearLayout lyFindOnPageLayout;
    private AppBarLayout appBarLayout;
    private FrameLayout flTabLayout;
    private FrameLayout flAdPlaceHolder;
    private GridView sitesGrid;
    private List<Shortcut> shortcuts;
    /**
     * Copy of the last ACTION_DOWN on the web view, kept so showPopupWindow can place the image
     * popup at the touch point.
     */
    private MotionEvent mEvent;
    private PopupWindow mPopupWindow;
    private PopupWindow mShortcutPopupWindow;
    private PopupWindow mSearchPopupWindow;
    private ImageView imgSearchIcon;
    private ImageView imgSearchIcon2;
    /**
     * Base64 form of the raw night style sheet, embedded in nightModeCode and decoded inside the
     * page with window.atob.
     */
    private String css;
    private String nightModeCode;
    /**
     * Drawable ids for the back and forward buttons, swapped between the day and night sets by
     * closeNightMode and openNightMode and applied by refreshBackForward.
     */
    private int backResId;
    private int backDisabledResId;
    private int forwardResId;
    private int forwardDisabledResId;
    private ImageView imgBack;
    private ImageView imgForward;
    private ImageView floatFullBtn;
    private SharedPreferences sp;
    private RelativeLayout rlQrcode;

    /**
     * pageError is raised by the error callbacks and consumed by onPageFinished, which sets
     * pageSuccess only when no error came first and then clears pageError.
     */
    private boolean pageError = false;
    private boolean pageSuccess = false;

    public void setUrl(String url) {
        mUrl = url;
    }

    public AgentWeb getAgentWeb() {
        return mAgentWeb;
    }

    public String getUrl() {
        // Hides the placeholders: both null and "about:blank" come back as an empty string.
        return mUrl != null && !mUrl.equals("about:blank") ? mUrl : "";
    }

    /**
     * url is the start URL, title the title and tabId the stored Tab id, or 0 for none.
     */
    public static BrowserFragment newInstance(String url, String title, long tabId) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putLong(ARG_TAB_ID, tabId);
        fragment.setArguments(args);
        Log.d("tab", "newinstance tabid=" + tabId);
        return fragment;
    }

    public BrowserFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrlBak = mUrl = getArguments().getString(ARG_URL);
            pageTitle = getArguments().getString(ARG_TITLE);
            tabId = getArguments().getLong(ARG_TAB_ID);
        }
        Log.d("tab", "tabId=" + tabId);
        // Replaces any title from the arguments with the new-tab string; the real title arrives
        // later through onReceivedTitle.
        pageTitle = getResources().getString(R.string.new_tab);
        // mCtx is already set here because onAttach runs before onCreate; sp is read by most of
        // the methods below.
        sp = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    View rootView;
    RelativeLayout hscrollContainer;
    FrameLayout admob_native;
    ShimmerFrameLayout shimmer_view_container;
    RelativeLayout settings_layout;
    NativeAdLayout nativeAdLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        imgBack = view.findViewById(R.id.img_bt_back);
        imgForward = view.findViewById(R.id.img_bt_forward);
        // The controllers are created with the view, so they exist before any page load makes the
        // web clients call them.
        historyController = new HistoryController();
        inputHistoryController = new InputHistoryController();
        shortcutController = new ShortcutController(mCtx);
        homeTopBarLayout = view.findViewById(R.id.home_top_bar_layout);

        settings_layout = rootView.findViewById(R.id.settings_layout);
        browserTopBarLayout = view.findViewById(R.id.browser_top_bar_layout);
        sitesGrid = view.findViewById(R.id.sites_grid);
        hscrollContainer = view.findViewById(R.id.hscrollContainer);
        admob_native = view.findViewById(R.id.admob_native);
        nativeAdLayout = view.findViewById(R.id.fb_native);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        rlQrcode = view.findViewById(R.id.qrcode_scan);
        imgSearchIcon = view.findViewById(R.id.search_icon);
        imgSearchIcon2 = view.findViewById(R.id.search_icon2);
        // Needs sp from onCreate and both icon views found just above.
        setSearchIcon();
        floatFullBtn = view.findViewById(R.id.float_full);
        lyFindOnPageLayout = view.findViewById(R.id.find_on_page_layout);
        edtFind = view.findViewById(R.id.edt_find);
        imgCloseFind = view.findViewById(R.id.close_find_on_page);
        rlFindNext = view.findViewById(R.id.rl_find_on_page_next);
        rlFindPrev = view.findViewById(R.id.rl_find_on_page_prev);
        // Every branch ends by sending the same show_settings_fragment request; when an
        // interstitial is enabled and the device is online, the request waits for the ad helper's
        // callbackCall instead of going out at once.
        settings_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FilesVariableData.settings_is_Inter) {
                    if (FilesVariableData.ad_mode_settings.equalsIgnoreCase("admob")) {
                        if (icFullAd.isInternetOn(getActivity())) {
                            // The navigation sits inside the callback, so settings open only after
                            // the interstitial flow calls back.
                            icFullAd.getInstance().loadInterstitialAd(getActivity(), FilesVariableData.settings_admob_inter_id, new icFullAd.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    Bundle data = new Bundle();
                                    data.putString("from", "bottom_dialog_fragment");
                                    data.putString("action", "show_settings_fragment");
                                    mListener.onFragmentInteraction(data);
                                }
                            });
                        } else {
                            Bundle data = new Bundle();
                            data.putString("from", "bottom_dialog_fragment");
                            data.putString("action", "show_settings_fragment");
                            mListener.onFragmentInteraction(data);
                        }
                    } else if (FilesVariableData.ad_mode_settings.equalsIgnoreCase("qureka")) {
                        Bundle data = new Bundle();
                        data.putString("from", "bottom_dialog_fragment");
                        data.putString("action", "show_settings_fragment");
                        mListener.onFragmentInteraction(data);
                    } else {
                        if (icFullAdFacebook.isInternetOn(getActivity())) {
                            icFullAdFacebook.getInstance().loadInterstitialAd(getActivity(), FilesVariableData.settings_facebook_inter_id, new icFullAdFacebook.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    Bundle data = new Bundle();
                                    data.putString("from", "bottom_dialog_fragment");
                                    data.putString("action", "show_settings_fragment");
                                    mListener.onFragmentInteraction(data);
                                }
                            });
                        } else {
                            Bundle data = new Bundle();
                            data.putString("from", "bottom_dialog_fragment");
                            data.putString("action", "show_settings_fragment");
                            mListener.onFragmentInteraction(data);
                        }
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putString("from", "bottom_dialog_fragment");
                    data.putString("action", "show_settings_fragment");
                    mListener.onFragmentInteraction(data);
                }
            }
        });
        floatFullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFullMode(false);
            }
        });

        rlQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the camera permission at runtime; the scanner starts only once it is
                // granted, and a denial does nothing.
                AndPermission.with(mCtx)
                        .runtime()
                        .permission(Manifest.permission.CAMERA)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent intent = new Intent(mCtx, ScanActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {

                            }
                        }).start();
            }

        });

        // Opens quera_link with Custom Tabs extras aimed at one fixed browser package; if that
        // launch throws, the same intent is sent again without the package so any handler can take
        // it.
        shimmer_view_container.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Bundle extras = new Bundle();
                // A null session binder under this key still marks the intent as a Custom Tabs
                // request.
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(extras);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR",
                        DataMAin.getColor(getContext(), R.color.colorPrimary));
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.setPackage("com.android.chrome");
                intent.setData(Uri.parse(FilesVariableData.quera_link));
                startActivity(intent, extras);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(extras);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR",
                        DataMAin.getColor(getContext(), R.color.colorPrimary));
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.setData(Uri.parse(FilesVariableData.quera_link));
                startActivity(intent, extras);
            }
        });


        // The native ad slot is filled only when enabled, and the mode string chooses the loader;
        // the "qureka" mode just reveals the shimmer view, whose click handler is set above.
        if (FilesVariableData.BrowserFragment_native_display) {
            if (FilesVariableData.ad_mode_native_BrowserFragment.equalsIgnoreCase("admob")) {
                DesingAdmobTemplte.loadAdmobNative(getContext(), admob_native, FilesVariableData.BrowserFragment_admob_native_id);
            } else if (FilesVariableData.ad_mode_native_BrowserFragment.equalsIgnoreCase("qureka")) {
                shimmer_view_container.setVisibility(View.VISIBLE);
            } else {
                hscrollContainer.setBackgroundResource(R.drawable.blackborder);
                TemplateAds.loadNativeAd(getContext(), nativeAdLayout, FilesVariableData.BrowserFragment_facebook_native_id);


            }
        }


        // The list comes from MainActivity and is shared, so deletions made there show up here
        // after notifyDataSetChanged.
        shortcuts = ((MainActivity) mCtx).getShortcuts();
        shortcutAdapter = new ShortcutAdapter(mCtx, shortcuts);
        sitesGrid.setAdapter(shortcutAdapter);
        sitesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While delete mode shows the item's delete button, a tap on the tile itself is
                // ignored so that only the button acts.
                View delBtn = view.findViewById(R.id.delete_site);
                if (delBtn.getVisibility() != View.GONE) {
                    return;
                }
                // The add tile opens an empty ShortcutFragment; any other tile with a non-empty
                // URL is loaded as a normal navigation.
                if (shortcuts.get(position).getAddBtn()) {
                    ShortcutFragment shortcutFragment = new ShortcutFragment();
                    shortcutFragment.show(getFragmentManager(), "lose");
                } else {
                    if (!shortcuts.get(position).getUrl().equals("")) {
                        goUrl(shortcuts.get(position).getUrl(), false);
                    }
                }
            }
        });
        // Deletion is delegated to MainActivity, which holds the list; the adapter is then told to
        // redraw.
        shortcutAdapter.setOnItemDeleteClickListener(new ShortcutAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                Shortcut shortcut = shortcuts.get(position);
                if (shortcut != null) {
                    ((MainActivity) mCtx).deleteShortcut(shortcut);
                    shortcutAdapter.notifyDataSetChanged();
                }
            }
        });
        sitesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup position comes from the tile's own box: x is the tile's left edge plus
                // 5 dp, y is its bottom plus its height plus 15 dp.
                int bottom = view.getBottom();
                int left = view.getLeft();
                // The last grid item gets no popup, so with 5 items only positions 0 to 3 open it.
                if (position < shortcuts.size() - 1) {
                    showShortcutPopupWindow(left + DensityUtils.dip2px(mCtx, 5),
                            bottom + view.getMeasuredHeight() + DensityUtils.dip2px(mCtx, 15),
                            position);
                }
                // Returning true consumes the long press so the item click above does not fire as
                // well.
                parent.setClickable(false);
                return true;
            }
        });

        pageTitle = mCtx.getString(R.string.new_tab);
        mWebLayout = view.findViewById(R.id.web_layout);
        appBarLayout = view.findViewById(R.id.appbar);
        mPageTitle = view.findViewById(R.id.txt_page_title);

        // Tapping the page title asks the activity to open URL input prefilled with mUrl; the
        // input hint below sends the same action without a URL.
        mPageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("from", "browser_fragment");
                data.putString("action", "input_url");
                data.putString("url", mUrl);
                mListener.onFragmentInteraction(data);
            }
        });
        // Default thumbnail that getThumbnail returns until a capture succeeds.
        mThumbnail = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.home);
        mRefresh = view.findViewById(R.id.browser_refresh);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh does nothing until goUrl has built mAgentWeb.
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().reload();
                }
            }
        });

        homeLayout = view.findViewById(R.id.home_layout);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space on the home page switches the grid into delete mode and back.
                shortcutAdapter.setShowDelete(!shortcutAdapter.isShowDelete());
                shortcutAdapter.notifyDataSetChanged();
            }
        });
        mInputHint = view.findViewById(R.id.input_hint);
        mInputHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Debug", "i need send msg to activity");
                Bundle data = new Bundle();
                data.putString("from", "browser_fragment");
                data.putString("action", "input_url");
                mListener.onFragmentInteraction(data);


            }
        });
        txtTabNum = view.findViewById(R.id.txt_bt_tab_num);
        updateTabNum();
        imgHome = view.findViewById(R.id.img_bt_home);
        imgList = view.findViewById(R.id.img_bt_list);
        rlBtList = view.findViewById(R.id.rl_bt_list);
        rlBtList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("from", "browser_fragment");
                data.putString("action", "pop_bottom_menu");
                mListener.onFragmentInteraction(data);

            }
        });
        imgBtTabs = view.findViewById(R.id.img_bt_tabs);
        flTabLayout = view.findViewById(R.id.fl_bt_tabs);
        flTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("from", "browser_fragment");
                data.putString("action", "show_tab_manage_fragment");
                mListener.onFragmentInteraction(data);

            }
        });

        rlBtBack = view.findViewById(R.id.rl_bt_back);
        rlBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a debuggable build, AgentWeb debug logging is switched on before stepping
                // back.
                if ((mCtx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) AgentWebConfig.debug();
                goBack();
            }
        });
        rlBtForward = view.findViewById(R.id.rl_bt_forward);
        rlBtForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forward button is ignored when there is no web view yet or no forward entry.
                if (mAgentWeb == null || !mAgentWeb.getWebCreator().getWebView().canGoForward()) return;
                mAgentWeb.getWebCreator().getWebView().goForward();
                refreshBackForward();
            }
        });
        rlBtHome = view.findViewById(R.id.rl_bt_home);
        rlBtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });


        bottomBarLayout = view.findViewById(R.id.bottom_bar);

        // load the css for night mode
        InputStream inputStream = mCtx.getResources().openRawResource(R.raw.night);
        byte[] byteArray = new byte[0];
        try {
            // available() sizes the buffer from the raw resource; on an IOException the array
            // stays empty or partly filled, and the style is built from whatever bytes are there.
            byteArray = new byte[inputStream.available()];
            inputStream.read(byteArray);
        } catch (IOException e) {
            Log.e("io exception", e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("io exception", e.getMessage());
            }
        }
        // NO_WRAP keeps the Base64 text on one line so it can sit inside the single-quoted
        // JavaScript string below.
        css = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        // The script first looks for an element with id __night and stops if it exists, so the
        // repeated injections from the clients below add only one style element; closeNightMode
        // removes that element by the same id.
        nightModeCode = "javascript:(function() {" +
                "if(document.getElementById('__night') != null ){return false;} var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.id='__night';" +
                "style.type = 'text/css';" +
                "style.innerHTML = window.atob('" + css + "');" +
                "parent.appendChild(style)" +
                "})();";
        // Sets the back and forward icon ids before any refreshBackForward call; while mAgentWeb
        // is still null, only the icons change.
        if (sp.getBoolean(getString(R.string.pref_key_night_mode), false)) {
            openNightMode();
        } else {
            closeNightMode();
        }
        // A start URL from the arguments is loaded at once; an empty one or "about:blank" leaves
        // the home layout showing.
        if (!TextUtils.isEmpty(mUrl) && !mUrl.equals("about:blank")) {
            goUrl(mUrl, false);
        }

        // Both search icons open the same engine list at a fixed offset of 15 dp by 70 dp.
        imgSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEnginesPopupWindow(DensityUtils.dip2px(mCtx, 15),
                        DensityUtils.dip2px(mCtx, 70));
            }
        });
        imgSearchIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEnginesPopupWindow(DensityUtils.dip2px(mCtx, 15),
                        DensityUtils.dip2px(mCtx, 70));
            }
        });
        imgCloseFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFindOnPage(false);
            }
        });
        // Each edit reruns the search over the whole page, so clearing the field in
        // switchFindOnPage also searches for an empty string.
        edtFind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().findAllAsync(edtFind.getText().toString());
                }
            }
        });
        // findNext(false) moves to the previous match and findNext(true) to the next, cycling
        // through the results found by findAllAsync.
        rlFindPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().findNext(false);
                }
            }
        });
        rlFindNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().findNext(true);
                }
            }
        });

    }

    /**
     * Full mode hides both bars, shows the floating exit button and drops the bottom margins that
     * reserve room for the bottom bar; leaving full mode restores them.
     */
    public void switchFullMode(boolean isFull) {
        fullMode = isFull;
        if (isFull) {
            //进入全屏模式
            floatFullBtn.setVisibility(View.VISIBLE);
            //底部导航隐藏
            bottomBarLayout.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams webLp =
                    (CoordinatorLayout.LayoutParams) mWebLayout.getLayoutParams();
            webLp.bottomMargin = 0;
            mWebLayout.setLayoutParams(webLp);
            // When the app bar is fully expanded (y of 0), the web layout is shifted up by the
            // bar's height so no gap is left where the bar was; for a 56 px bar the shift is -56.
            if (appBarLayout.getY() == 0) {
                //顶部导航隐藏
                mWebLayout.setTranslationY(-appBarLayout.getHeight());
            }
            appBarLayout.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams homeLp =
                    (CoordinatorLayout.LayoutParams) homeLayout.getLayoutParams();
            homeLp.bottomMargin = 0;
            homeLayout.setLayoutParams(homeLp);
        } else {
            //退出全屏模式
            floatFullBtn.setVisibility(View.GONE);
            //底部导航显示
            bottomBarLayout.setVisibility(View.VISIBLE);
            // The app bar comes back only over the web view; on the home layout it stays hidden.
            if (homeLayout.getVisibility() == View.GONE) {
                //顶部导航显示
                appBarLayout.setVisibility(View.VISIBLE);
            }
            CoordinatorLayout.LayoutParams webLp =
                    (CoordinatorLayout.LayoutParams) mWebLayout.getLayoutParams();
            // The margin is the bar's current measured height, so the space reserved matches the
            // bar as laid out.
            webLp.bottomMargin = bottomBarLayout.getHeight();
            mWebLayout.setLayoutParams(webLp);
            // Undoes the upward shift applied when entering full mode.
            mWebLayout.setTranslationY(0);
            CoordinatorLayout.LayoutParams homeLp =
                    (CoordinatorLayout.LayoutParams) homeLayout.getLayoutParams();
            homeLp.bottomMargin = bottomBarLayout.getHeight();
            homeLayout.setLayoutParams(homeLp);
        }
    }

    public void downloadPage() {
        // Nothing is saved on the home layout or before a page has been loaded.
        if (mAgentWeb == null || getIsHome()) return;
        // The title becomes the file name through toFileName, so a title "A/B" is saved as
        // "A_B.mht"; a null title gives "null.mht" through String.valueOf.
        final String pageFileName = toFileName(String.valueOf(pageTitle)) + ".mht";
        String filename = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DOWNLOADS + File.separator + pageFileName;
        // With autoname false the archive is written to exactly this path, and the callback
        // receives the saved path or null.
        mAgentWeb.getWebCreator().getWebView().saveWebArchive(filename, false, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                DownloadFile downloadFile = new DownloadFile();
                downloadFile.setUrl(mUrl);
                downloadFile.setMimeType("message/rfc822");
                downloadFile.setFileName(pageFileName);
                // Sizes are recorded only when a file really exists at the returned path;
                // otherwise they stay unset.
                File file = new File(value);
                if (file.exists() && file.isFile()) {
                    downloadFile.setSavedSize(file.length());
                    downloadFile.setFileSize(file.length());
                }
                // The record is stored as already finished (status 2), unlike downloadFile, which
                // starts at -1, because the archive is written before this callback runs.
                downloadFile.setStatus(2);
                downloadFile.setFileType("mht");
                Date now = new Date();
                downloadFile.setDownloadDate(now);
                // The task id is the current time in whole seconds since the epoch, parsed into an
                // Integer, since no downloader task exists for a saved page.
                downloadFile.setTaskId(Integer.valueOf(String.valueOf(now.getTime() / 1000)));
                downloadFile.save();
                Toast.makeText(requireContext(), getString(R.string.dl_page_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The preference holds an engine title such as "Bing", saved by showSearchEnginesPopupWindow;
     * lowercased to "bing", it is looked up as a drawable name, and the default names ic_search.
     */
    private void setSearchIcon() {
        String searchEngine = sp.getString(getString(R.string.pref_key_search_engine),
                "ic_search");
        Log.d("ABC", "search icon =" + searchEngine);
        int iconId = mCtx.getResources().getIdentifier(searchEngine.toLowerCase(),
                "drawable", mCtx.getPackageName());
        imgSearchIcon.setImageResource(iconId);
        imgSearchIcon2.setImageResource(iconId);
    }

    /**
     * Redraws the shortcut grid after the shared list changes elsewhere.
     */
    public void refreshUI() {
        shortcutAdapter.notifyDataSetChanged();
    }


    /**
     * Removes the injected style by its id and switches the navigation icons to the day set; the
     * tab icon also follows the incognito preference here.
     */
    public void closeNightMode() {

        if (mAgentWeb != null && mAgentWeb.getWebCreator().getWebView() != null) {
            // evaluateJavascript exists from KitKat on; older versions run the same code as a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAgentWeb.getWebCreator().getWebView().evaluateJavascript("var __night = document.getElementById('__night'); __night && __night.remove();", null);
            } else {
                mAgentWeb.getWebCreator().getWebView().loadUrl("javascript:(function(){var __night = document.getElementById('__night'); __night && __night.remove();" +
                        "})();");
            }
        }
        backDisabledResId = R.drawable.ic_back_disabled;
        backResId = R.drawable.ic_back;
        forwardDisabledResId = R.drawable.ic_forward_disabled;
        forwardResId = R.drawable.ic_forward;
        if (sp.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
            imgBtTabs.setImageResource(R.drawable.ic_incognito_tabs);
        } else {
            imgBtTabs.setImageResource(R.drawable.ic_tabs);
        }
        // Without a web view there is no history, so both buttons show as disabled.
        if (mAgentWeb != null) {
            refreshBackForward();
        } else {
            imgBack.setImageResource(backDisabledResId);
            imgForward.setImageResource(forwardDisabledResId);
        }
    }

    /**
     * Injects the night style into the current page and switches the icon ids to the night set;
     * later pages get the style again from the web clients.
     */
    public void openNightMode() {
        if (mAgentWeb != null && mAgentWeb.getWebCreator().getWebView() != null) {
            mAgentWeb.getWebCreator().getWebView().loadUrl(nightModeCode);
        }
        backDisabledResId = R.drawable.ic_back_disabled_night;
        backResId = R.drawable.ic_back_night;
        forwardDisabledResId = R.drawable.ic_forward_disabled_night;
        forwardResId = R.drawable.ic_forward_night;
        if (mAgentWeb != null) {
            refreshBackForward();
        } else {
            imgBack.setImageResource(R.drawable.ic_back_disabled_night);
            imgForward.setImageResource(forwardDisabledResId);
        }
    }

    public void updateSite() {
        shortcutAdapter.notifyDataSetChanged();
    }

    /**
     * Guarded because it can run while detached; the count is the number of BrowserFragment tabs
     * MainActivity holds.
     */
    public void updateTabNum() {
        if (mCtx != null) {
            txtTabNum.setText(((MainActivity) mCtx).getBrowserFragmentList().size() + "");
        }
    }

    /**
     * Shows the incognito or the normal tabs icon according to the preference.
     */
    public void updateTabBg() {
        if (sp.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
            imgBtTabs.setImageResource(R.drawable.ic_incognito_tabs);
        } else {
            imgBtTabs.setImageResource(R.drawable.ic_tabs);
        }
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Captures whichever layout is showing through the drawing cache and crops it to a square at
     * the top-left corner; for a 1080 by 1920 capture, x stays 1080 and y becomes 1080. Without a
     * capture a white background is used, and with neither home nor a loaded page the previous
     * thumbnail is returned.
     */
    public Bitmap getThumbnail() {
        if (homeLayout != null && homeLayout.getVisibility() == View.VISIBLE) {
            homeLayout.setDrawingCacheEnabled(true);
            homeLayout.buildDrawingCache();
            Bitmap bitmap = homeLayout.getDrawingCache();
            if (bitmap != null) {
                int x = bitmap.getWidth();
                int y = bitmap.getHeight();
                if (x > y) {
                    x = y;
                } else {
                    y = x;
                }
                mThumbnail = Bitmap.createBitmap(bitmap, 0, 0, x, y, null, false);
                bitmap.recycle();
            } else {
                mThumbnail = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.white_bg);
            }
            // The drawing cache is turned off again so the view does not keep the cached bitmap
            // around.
            homeLayout.setDrawingCacheEnabled(false);
        } else if (!TextUtils.isEmpty(mUrl) && !mUrl.equals("about:blank")) {
            mAgentWeb.getWebCreator().getWebView().setDrawingCacheEnabled(true);
            mAgentWeb.getWebCreator().getWebView().buildDrawingCache();
            Bitmap bitmap = mAgentWeb.getWebCreator().getWebView().getDrawingCache();
            if (bitmap != null) {
                int x = bitmap.getWidth();
                int y = bitmap.getHeight();
                if (x > y) {
                    x = y;
                } else {
                    y = x;
                }
                mThumbnail = Bitmap.createBitmap(bitmap, 0, 0, x, y, null, false);
                bitmap.recycle();
            } else {
                mThumbnail = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.white_bg);
            }
            mAgentWeb.getWebCreator().getWebView().setDrawingCacheEnabled(false);
        }
        return mThumbnail;
    }

    /**
     * Logs each permission request and returns false, leaving it to AgentWeb's own handling.
     */
    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {

        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            Log.i("Test", "mUrl:" + url + "  permission:" + permissions.toString() + " action:" + action);
            return false;
        }
    };

    /**
     * A new controller is returned on each call; its main-frame error hook flags the page so
     * onPageFinished skips writing history for it.
     */
    public AgentWebUIControllerImplBase getAgentWebUIController() {
        return new AgentWebUIControllerImplBase() {
            @Override
            public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i("abc", description);
                pageSuccess = false;
                pageError = true;
            }
        };
    }


    /**
     * Chrome client: reinjects night mode while the page loads and stores titles into the Tab row
     * and input history.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Injecting on every progress step reaches the page early; the __night guard in the
            // script keeps it to one style element.
            if (sp.getBoolean("night_mode", false)) {
                mAgentWeb.getWebCreator().getWebView().loadUrl(nightModeCode);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mPageTitle != null) {
                mPageTitle.setText(title);
            }
            pageTitle = title;
            // Only a positive tabId has a stored Tab row to update with the title and current URL.
            if (tabId > 0) {
                Tab tab = LitePal.find(Tab.class, tabId);
                if (tab != null) {
                    tab.setTitle(title);
                    tab.setUrl(view.getUrl());
                    tab.save();
                }
            }
            // An empty title or the new-tab placeholder is not treated as a real page and writes
            // no input history; incognito mode also returns before any write.
            if (!TextUtils.isEmpty(title) && !title.equals(getString(R.string.new_tab))) {
                //到了这里就是有效网页了
                if (sp.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                    return;
                }

                try {
                    // A malformed mUrl throws MalformedURLException, a subclass of IOException,
                    // and the catch below skips the input-history write.
                    URL targetUrl = new URL(mUrl);
                    String host = targetUrl.getHost();
                    // Pages on the listed search-engine hosts are not recorded; a pending
                    // fromInput is cleared so the flag does not carry over to the next page.
                    if (host.indexOf("google.com") != -1 || host.indexOf("bing.com") != -1 ||
                            host.indexOf("baidu.com") != -1 || host.indexOf("yahoo.com") != -1 || host.indexOf("yandex.ru") != -1 ||
                            host.indexOf("duckduckgo") != -1) {
                        if(fromInput) {
                            fromInput = false;
                        }
                        return;
                    }
                    String siteRoot = targetUrl.getProtocol() + "://" + targetUrl.getHost();
                    if (targetUrl.getPort() != -1) {
                        siteRoot = siteRoot + ":" + targetUrl.getPort();
                    }

                    // A page reached from typed input is not recorded again; otherwise the site
                    // root is added, or its stored title is updated.
                    if (!fromInput) {
                        InputHistory inputHistory = inputHistoryController.queryByUrl(siteRoot);
                        if (inputHistory == null) {
                            //找不到，就新建一个
                            inputHistory = new InputHistory();
                            inputHistory.setTitle(title);
                            inputHistory.setUrl(siteRoot);
                            inputHistoryController.add(inputHistory);
                        } else {
                            //找到了，更新title
                            inputHistory.setTitle(title);
                            inputHistoryController.update(inputHistory);
                        }
                    }
                    // Cleared after each handled title, so only the first page after a typed
                    // navigation is skipped.
                    fromInput = false;
                } catch (IOException e) {

                }
            }

        }

        // Only logs a missing favicon before the base handling.
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (icon == null) {
                Log.i("icon", "is null");
            }
            super.onReceivedIcon(view, icon);
        }
    };


    /**
     * View client: blocks ad requests, hands non-http links to other apps, keeps mUrl and the Tab
     * row current, and writes history when a page finishes.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        // Caches each URL's AdBlocker verdict so repeated requests skip the check; the map is
        // synchronized because WebView calls shouldInterceptRequest off the UI thread.
        private Map<String, Boolean> loadedUrls = Collections.synchronizedMap(new HashMap<String, Boolean>());

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            pageSuccess = false;
            pageError = true;
            Log.d("browser", "onReceivedError");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Ad blocking is on unless the preference is explicitly false.
            if (!sp.getBoolean(getString(R.string.pref_key_ad_block), true)) {
                return super.shouldInterceptRequest(view, url);
            }
            boolean ad;
            if (!loadedUrls.containsKey(url)) {
                ad = AdBlocker.isAd(url);
                loadedUrls.put(url, ad);
            } else {
                ad = loadedUrls.get(url);
            }
            // Ad URLs get the empty response from AdBlocker instead of the network request.
            return ad ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptRequest(view, url);
        }

        // Same cache logic for the request-based overload, keyed by the string form of the request
        // URL.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (!sp.getBoolean(getString(R.string.pref_key_ad_block), true)) {
                return super.shouldInterceptRequest(view, request);
            }
            boolean ad;
            if (!loadedUrls.containsKey(request.getUrl().toString())) {
                ad = AdBlocker.isAd(request.getUrl().toString());
                loadedUrls.put(request.getUrl().toString(), ad);
            } else {
                ad = loadedUrls.get(request.getUrl().toString());
            }
            return ad ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only records the URL; returning false lets the web view load it itself.
            mUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean isIntercepted = true;
            String url = request.getUrl().toString();
            Log.d("br2", request.getUrl().toString());
            boolean isHttp = url.startsWith("http://") || url.startsWith("https://");
            // Non-http links, such as intent: or mailto:, are parsed as intent URIs and handed to
            // another app instead of being loaded here.
            if (!isHttp) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // web links may only open browsable activities, not a chosen component
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (ActivityNotFoundException ane) {

                } catch (URISyntaxException e) {
                    // A link that cannot be parsed returns false, so the web view tries to load
                    // it; a missing target app is ignored and the link is still consumed.
                    isIntercepted = false;
                }
                return isIntercepted;
            }
            mUrl = url;
            mUrlBak = url;
            // Keeps the stored Tab row's URL in step with the navigation.
            if (tabId > 0) {
                Tab tab = LitePal.find(Tab.class, tabId);
                if (tab != null) {
                    tab.setUrl(url);
                    tab.save();
                }
            }
            // http and https loads are left to the base client.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The style is injected at page start too, so it can apply before the page finishes.
            if (sp.getBoolean(getString(R.string.pref_key_night_mode), false)) {
                mAgentWeb.getWebCreator().getWebView().loadUrl(nightModeCode);
            }
            // refreshBackForward's precondition holds here because this client is attached only to
            // the built mAgentWeb.
            refreshBackForward();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The night style is applied once more on finish, when the full document exists;
            // versions before KitKat skip this step.
            if (sp.getBoolean(getString(R.string.pref_key_night_mode), false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAgentWeb.getWebCreator().getWebView().loadUrl(nightModeCode);
                }
            }
            super.onPageFinished(view, url);
            Log.d("br2", "on page finished");
            mUrl = url;

            // History is written only for a real URL, when no error was flagged since the last
            // finish, and outside incognito mode.
            if (!mUrl.equals("") && !mUrl.equals("about:blank") && !pageError && !sp.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                // A finish for the same URL as the last row, such as a reload, updates that row's
                // title; any other URL adds a new row, which then becomes history.
                if(history!=null && history.getUrl().equals(mUrl)){
                    history.setTitle(pageTitle);
                    historyController.update(history);
                    Log.d("history", "update");
                } else {
                    //新网址，新建一个
                    history = new History();
                    history.setTitle(pageTitle);
                    history.setUrl(mUrl);
                    historyController.add(history);
                    Log.d("history", "null new it");
                }
            }
            // pageError is reset on every finish, so an error affects only the load it happened
            // in.
            if (!pageError) {
                pageSuccess = true;
            }
            pageError = false;
            refreshBackForward();

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        public void onMainFrameError(AbsAgentWebUIController agentWebUIController, WebView view, int errorCode, String description, String failingUrl) {
            Log.i("Debug3", "AgentWebFragment onMainFrameError == " + failingUrl);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying data is handled; the scan text either loads as a URL
        // or, when it is not one, is encoded and sent as a query to a fixed product-search
        // address.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == REQUEST_CODE_SCAN) {
                String scan_result = data.getStringExtra("SCAN_RESULT");
                if (UrlUtils.isUrl(scan_result)) {
                    // checkUrl normalises the scanned text before loading; fromInput is false, so
                    // the page is recorded in input history.
                    goUrl(UrlUtils.checkUrl(scan_result), false);
                } else {
                    goUrl("https://www.google.com/m/products?q=" + Uri.encode(scan_result), false);
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host fails at
        // attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Set after the listener check and read by onCreate and onViewCreated, which run later.
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // All three are cleared, so after a later attach goUrl builds a new AgentWeb.
        mListener = null;
        mCtx = null;
        mAgentWeb = null;
    }

    @Override
    public void onDestroyView() {
        // Destroys the web view through AgentWeb's lifecycle before the view tree goes away.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroyView();
        Log.d("browser debug","on destroy");
    }

    @Override
    public void onResume() {
        // Resume goes through AgentWeb's lifecycle, while onPause and onHiddenChanged pause only
        // the WebView itself.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().onPause();//暂停网页中正在播放的视频
        }
        super.onPause();
        Log.d("browser debug","onPause1");
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        // Tabs are kept as hidden fragments: hiding pauses the page, and showing again refreshes
        // the tab count and resumes it.
        if(hidden) {
            if (mAgentWeb != null) {
                mAgentWeb.getWebCreator().getWebView().onPause();//暂停网页中正在播放的视频
                Log.d("browser debug","onPause");
            }
        } else {
            updateTabNum();
            if (mAgentWeb != null) {
                mAgentWeb.getWebCreator().getWebView().onResume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Every navigation passes through here; fromInput marks typed input so that onReceivedTitle
     * skips its input-history write.
     */
    public void goUrl(String url, boolean frominput) {
        fromInput = frominput;
        // The browser layout is shown first, so when showHome calls this with an empty URL it
        // switches back to home afterwards.
        showBrowser();
        mUrl = url;
        mUrlBak = url;
        if (mAgentWeb != null) {
            mAgentWeb.getUrlLoader().loadUrl(mUrl);
        } else {
            // The web view is built lazily on the first goUrl and reused afterwards. The listeners
            // below are therefore attached once per AgentWeb instance. ScrollingViewBehavior lets the
            // page scroll under the AppBarLayout.
            NestedScrollAgentWebView nestedScrollAgentWebView = new NestedScrollAgentWebView(mCtx);
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            // STRICT_CHECK, the error page layout and the ASK mode for other apps are set once
            // here and apply to every later load in this AgentWeb.
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(mWebLayout, -1, params)
                    .useDefaultIndicator()
                    .setAgentWebWebSettings(new WebSettings(mCtx))
                    .setWebView(nestedScrollAgentWebView)
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setPermissionInterceptor(mPermissionInterceptor)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setMainFrameErrorView(R.layout.web_error_page, -1)
                    .setAgentWebUIController(getAgentWebUIController())
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .createAgentWeb()
                    .ready()
                    .go(mUrl);
            // The download listener works out a file name before showing DownloadConfirmDialog,
            // which starts the actual download.
            mAgentWeb.getWebCreator().getWebView().setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Without a Content-Disposition value, the URL is fetched once with redirects
                    // followed to read its length, type and file name from the response headers;
                    // only the headers are used and the response is then closed.
                    if(TextUtils.isEmpty(contentDisposition)) {
                        OkHttpClient client =new OkHttpClient.Builder().followRedirects(true).build();
                        Request request =new Request.Builder().url(url).get().build();

                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //下载失败监听
                                Log.d("br2", "onFailure: ");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String contentLength = response.header("content-length");
                                // A missing content-length gives 0; a header of "2048" gives 2048.
                                long fileLength = contentLength == null ? 0 : Long.valueOf(contentLength);
                                String fileType = response.header("content-type");
                                String fileNameHeader = response.header("content-disposition");
                                String fileName = "";
                                if(!TextUtils.isEmpty(fileNameHeader)) {
                                    // After splitting on ';', a part such as filename="a.pdf"
                                    // yields the text after its first '=' with the quotes removed,
                                    // so a.pdf; a later match overwrites an earlier one.
                                    String[] headerParts = fileNameHeader.split(";");
                                    for(int i = 0; i<headerParts.length; i++) {
                                        if(!TextUtils.isEmpty(headerParts[i]) && headerParts[i].indexOf("filename=")!=-1) {
                                            fileName = headerParts[i].substring(headerParts[i].indexOf("=")+1).replace("\"","");
                                        }
                                    }
                                } else {
                                    // No disposition header, so the name comes from the URL path.
                                    fileName = getFileName(url);
                                }

                                DownloadConfirmDialog downloadConfirmDialog = DownloadConfirmDialog.newInstance(fileName, fileLength, url, fileType);
                                FragmentManager fragmentManager = BrowserFragment.this.getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                // commitAllowingStateLoss lets the dialog be added even if this
                                // response arrives after the fragment's state was saved.
                                fragmentTransaction.add(downloadConfirmDialog, "dl_confirm").commitAllowingStateLoss();
                                response.close();
                            }
                        });
                    } else {
                        // Same filename= parsing on the value the web view passed; if no part
                        // matches, the URL path supplies the name.
                        String[] cds = contentDisposition.split(";");
                        String fileName = "";
                        for(int i = 0; i<cds.length; i++) {
                            if(cds[i].indexOf("filename=")!=-1) {
                                fileName = cds[i].substring(cds[i].indexOf("=")+1).replace("\"", "");
                            }
                        }
                        if(TextUtils.isEmpty(fileName)) {
                            fileName = getFileName(url);
                        }

                        // The web view's contentLength and mimetype are passed on as given.
                        DownloadConfirmDialog downloadConfirmDialog = DownloadConfirmDialog.newInstance(fileName, contentLength, url, mimetype);
                        FragmentManager fragmentManager = BrowserFragment.this.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(downloadConfirmDialog, "dl_confirm").commitAllowingStateLoss();
                    }

                }
            });
            mAgentWeb.getWebCreator().getWebView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only long presses on images open the popup; returning false for anything
                    // else keeps the web view's default long-press handling.
                    WebView.HitTestResult result = mAgentWeb.getWebCreator().getWebView().getHitTestResult();
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        String imageUrl = result.getExtra();
                        showPopupWindow(imageUrl);
                        return true;
                    }
                    return false;
                }
            });
            mAgentWeb.getWebCreator().getWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keeps a copy of each ACTION_DOWN because the event object is reused after
                    // dispatch; returning false lets the web view handle the touch as usual.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mEvent = MotionEvent.obtain(event);
                    }
                    return false;
                }

            });
        }
        // mAgentWeb is non-null on both branches here, as refreshBackForward requires.
        refreshBackForward();
        // The address shows in the title bar until onReceivedTitle replaces it.
        mPageTitle.setText(mUrl);
        Log.d("UA", mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString());

    }

    /**
     * Precondition: mAgentWeb must be non-null. The icon ids come from openNightMode or
     * closeNightMode, so one of them must run first.
     */
    private void refreshBackForward() {
        // Each button shows its enabled or disabled icon from the ids currently set for day or
        // night mode.
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            imgBack.setImageResource(backResId);
        } else {
            imgBack.setImageResource(backDisabledResId);
        }
        if (mAgentWeb.getWebCreator().getWebView().canGoForward()) {
            imgForward.setImageResource(forwardResId);
        } else {
            imgForward.setImageResource(forwardDisabledResId);
        }
    }

    /**
     * Takes the last path segment before any query and URL-decodes it: a/b/my%20file.pdf?x=1 gives
     * my file.pdf, and a URL ending in '/' gives an empty name.
     */
    private String getFileName(String url) {
        int queryStart = url.indexOf("?");
        // Only a '?' after position 0 counts, so this strip never empties the string.
        if(queryStart>0) {
            url = url.substring(0, queryStart);
        }
        return URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
    }

    /**
     * Replaces every '/' so a name cannot add directories, and turns "." and ".." into "_" and
     * "__"; "a/b.txt" becomes "a_b.txt".
     */
    private static String toFileName(String name) {
        String base = name.replace('/', '_');
        if (base.equals(".") || base.equals("..")) {
            return base.replace('.', '_');
        }
        return base;
    }

    /**
     * Starts a background download into the public Downloads folder and stores a DownloadFile row
     * with status -1 and 0 bytes saved, whose progress MainActivity's download listener then
     * follows.
     */
    public void downloadFile(String fileName, String url, String mimetype, long fileSize) {
        if(TextUtils.isEmpty(fileName)) {
            fileName = getFileName(url);
        }
        // A leftover query is stripped from the name, so img.jpg?w=200 becomes img.jpg.
        int queryStart = fileName.indexOf("?");
        if(queryStart>0) {
            fileName = fileName.substring(0, queryStart);
        }
        fileName = toFileName(fileName);
        String extension = "";
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // Without a MIME type the extension is everything after the first dot, so archive.tar.gz
        // gives tar.gz and a name with no dot gives the whole name; otherwise MimeTypeMap maps the
        // type, which returns null for types it does not know.
        if(mimetype == null || mimetype.equals("")) {
            extension = fileName.substring(fileName.indexOf(".")+1);
        } else {
            extension = map.getExtensionFromMimeType(mimetype);
        }
        // Nothing is started or stored while detached, since the listener comes from MainActivity.
        if(mCtx!=null) {
            int taskId =FileDownloader.getImpl().create(url)
                    .setPath(Environment.getExternalStorageDirectory() + File.separator +
                            Environment.DIRECTORY_DOWNLOADS + File.separator + fileName)
                    .addHeader("Connection", "close")
                    .setListener(((MainActivity) mCtx).getDownloadListener())
                    .start();

            DownloadFile downloadFile = new DownloadFile();
            downloadFile.setUrl(url);
            downloadFile.setMimeType(mimetype);
            downloadFile.setFileName(fileName);

            // An unknown size (0 or less) leaves the file size unset.
            if (fileSize > 0) {
                downloadFile.setFileSize(fileSize);
            }
            downloadFile.setSavedSize(0);
            downloadFile.setStatus(-1);
            downloadFile.setFileType(extension);
            Date now = new Date();
            downloadFile.setDownloadDate(now);
            downloadFile.setTaskId(taskId);
            downloadFile.save();
            // The event is posted only when some subscriber listens for DownloadMessage, so an
            // open download list can add the row at once.
            if(EventBus.getDefault().hasSubscriberForEvent(DownloadMessage.class)) {
                EventBus.getDefault().post(new DownloadMessage(downloadFile));
            }
        }
    }

    /**
     * Same camera-permission flow as the scan button in onViewCreated, for callers outside this
     * fragment.
     */
    public void scan() {
        AndPermission.with(mCtx)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(mCtx, ScanActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                }).start();
    }

    /**
     * Also sets the stored Tab row to the home title with an empty URL, so the tab list shows it
     * as home.
     */
    public void showHome() {
        goUrl("", false);
        // These lines undo the showBrowser call made inside goUrl.
        homeLayout.setVisibility(View.VISIBLE);
        mWebLayout.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        if (tabId > 0) {
            Tab tab = LitePal.find(Tab.class, tabId);
            if (tab != null) {
                tab.setTitle(getString(R.string.home));
                tab.setUrl("");
                tab.save();
            }
        }
    }

    /**
     * The app bar stays hidden in full mode; otherwise the web layout and app bar are shown
     * together.
     */
    public void showBrowser() {
        homeLayout.setVisibility(View.GONE);
        mWebLayout.setVisibility(View.VISIBLE);
        if (fullMode) {
            appBarLayout.setVisibility(View.GONE);
        } else {
            appBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears mUrl after showHome, so back handling and getUrl treat the tab as empty, and resets
     * the title to the new-tab string.
     */
    public void goHome() {
        showHome();

        mUrl = "";
        pageTitle = getResources().getString(R.string.new_tab);
    }

    private void showSearchEnginesPopupWindow(final int x, final int y) {
        // A window that is already showing is not opened again.
        if (mSearchPopupWindow == null || !mSearchPopupWindow.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = inflater.inflate(R.layout.search_engines_popup_window, null, false);
            // a fragment has no own window view to anchor to, so inflate one for showAtLocation
            View parent = LayoutInflater.from(mCtx).inflate(R.layout.fragment_browser, null);
            mSearchPopupWindow = new PopupWindow(popupWindowView, DensityUtils.dip2px(mCtx, 150), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that outside touches can dismiss the popup.
            mSearchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mSearchPopupWindow.setOutsideTouchable(true);
            mSearchPopupWindow.setFocusable(true);
            mSearchPopupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, x, y);

            ListView listView = popupWindowView.findViewById(R.id.search_engine_list);
            ArrayList<SearchEngineItem> list = new ArrayList<>();
            list.add(new SearchEngineItem("Google", R.drawable.google));
            list.add(new SearchEngineItem("Bing", R.drawable.bing));
            list.add(new SearchEngineItem("Yahoo", R.drawable.yahoo));
            list.add(new SearchEngineItem("DuckDuckGo", R.drawable.duckduckgo));
            list.add(new SearchEngineItem("Baidu", R.drawable.baidu));
            list.add(new SearchEngineItem("Yandex", R.drawable.yandex));
            listView.setAdapter(new SearchEnginesAdapter(mCtx, list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The chosen engine's title is saved as the preference that setSearchIcon
                    // lowercases into a drawable name on the next view creation.
                    SearchEngineItem item = list.get(position);
                    imgSearchIcon.setImageResource(item.getIcon());
                    imgSearchIcon2.setImageResource(item.getIcon());
                    SharedPreferences sp = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(getString(R.string.pref_key_search_engine), item.getTitle());
                    editor.apply();
                    mSearchPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Closing find-on-page takes the place of a back step. The icons are refreshed either way once
     * a page has made mAgentWeb.
     */
    public void goBack() {
        if(lyFindOnPageLayout.getVisibility() == View.VISIBLE) {
            switchFindOnPage(false);
        } else if (mAgentWeb != null && mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.back();
        }
        if (mAgentWeb != null) refreshBackForward();
    }

    /**
     * position is captured by both button handlers, so edit and delete act on the long-pressed
     * tile.
     */
    private void showShortcutPopupWindow(final int x, final int y, final int position) {
        if (mShortcutPopupWindow == null || !mShortcutPopupWindow.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = inflater.inflate(R.layout.shortcut_popup_window, null, false);
            View parent = LayoutInflater.from(mCtx).inflate(R.layout.fragment_browser, null);
            mShortcutPopupWindow = new PopupWindow(popupWindowView, DensityUtils.dip2px(mCtx, 110), DensityUtils.dip2px(mCtx, 70));
            mShortcutPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mShortcutPopupWindow.setOutsideTouchable(true);
            mShortcutPopupWindow.setFocusable(true);
            mShortcutPopupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, x, y);

            LinearLayout editBtn = popupWindowView.findViewById(R.id.edit_shortcut);
            // Edit opens ShortcutFragment prefilled with the tile; delete goes through
            // MainActivity like the grid's own delete button.
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Shortcut item = shortcuts.get(position);
                    if (item != null) {
                        ShortcutFragment fragment = ShortcutFragment.newInstance(item);
                        fragment.show(getFragmentManager(), "lose");
                    }
                    mShortcutPopupWindow.dismiss();
                }
            });

            LinearLayout deleteBtn = popupWindowView.findViewById(R.id.delete_shortcut);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Shortcut item = shortcuts.get(position);
                    if (item != null) {
                        ((MainActivity) mCtx).deleteShortcut(item);
                        shortcutAdapter.notifyDataSetChanged();
                    }
                    mShortcutPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * True while the home layout is visible; downloadPage and switchFindOnPage do nothing then.
     */
    public boolean getIsHome() {
        if (homeLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a touch recorded by the web view's touch listener; without one the popup is not shown.
     */
    private void showPopupWindow(final String url) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            if (mEvent == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = inflater.inflate(R.layout.long_click_popup_window, null, false);
            View parent = LayoutInflater.from(mCtx).inflate(R.layout.fragment_browser, null);
            mPopupWindow = new PopupWindow(popupWindowView, DensityUtils.dip2px(mCtx, 120),
                    DensityUtils.dip2px(mCtx, 110));
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            // Positioned from the raw screen coordinates of the last press; subtracting 60 dp,
            // half the 120 dp width, centres the popup horizontally on the finger.
            int touchX = (int) mEvent.getRawX();
            int touchY = (int) mEvent.getRawY();
            mPopupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP,
                    touchX - DensityUtils.dip2px(mCtx, 60),
                    touchY - popupWindowView.getMeasuredHeight());
            TextView viewImg = popupWindowView.findViewById(R.id.popup_view_img);
            viewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // View image opens the image URL in this tab as a normal navigation.
                    goUrl(url, false);
                    mPopupWindow.dismiss();
                }
            });
            TextView saveimage = popupWindowView.findViewById(R.id.popup_save_img);
            saveimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving needs the storage permission; the URL goes to downloadFile with an
                    // empty name, so the name comes from the URL path, and with type image/jpeg,
                    // so MimeTypeMap supplies the extension.
                    AndPermission.with(mCtx)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    downloadFile("", url, "image/jpeg", 0);
                                    Toast.makeText(mCtx, getString(R.string.dl_start), Toast.LENGTH_SHORT).show();
                                    mPopupWindow.dismiss();
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    mPopupWindow.dismiss();
                                }
                            }).start();
                }
            });
        }
    }

    /**
     * Swaps the top bar for the find bar and back again; both directions are skipped on the home
     * layout.
     */
    public void switchFindOnPage(boolean isShow) {
        if(getIsHome()) return;
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        AppBarLayout.LayoutParams topBarLp =
                (AppBarLayout.LayoutParams) browserTopBarLayout.getLayoutParams();
        if(isShow) {
            edtFind.setFocusable(true);
            edtFind.setFocusableInTouchMode(true);
            // The find bar uses different scroll flags from the normal bar; closing restores
            // scroll, enter-always and snap, so the bar hides on scroll and snaps back.
            topBarLp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            lyFindOnPageLayout.setVisibility(View.VISIBLE);
            browserTopBarLayout.setVisibility(View.GONE);
            // Focus is requested first so that the soft keyboard opens on the find field.
            edtFind.requestFocus();
            imm.showSoftInput(edtFind, 0);
        } else {
            topBarLp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            lyFindOnPageLayout.setVisibility(View.GONE);
            browserTopBarLayout.setVisibility(View.VISIBLE);
            // The keyboard is hidden with the activity window's token; clearing the text
            // afterwards reruns findAllAsync with an empty query through the watcher.
            imm.hideSoftInputFromWindow(((MainActivity) mCtx).getWindow().getDecorView().getWindowToken(), 0);
            if(mAgentWeb!=null) {
                mAgentWeb.getWebCreator().getWebView().clearMatches();
            }
            edtFind.setText("");
        }

    }

    /**
     * Back is handled in this order: close the find bar, go back in page history while a URL is
     * set, fall back to the default when home is showing, and otherwise return to home.
     */
    @Override
    public boolean onBackPressedSupport() {
        if(lyFindOnPageLayout.getVisibility() == View.VISIBLE) {
            switchFindOnPage(false);
            return true;
        } else
        if (mAgentWeb != null && mAgentWeb.getWebCreator().getWebView().canGoBack() && !mUrl.equals("")) {
            mAgentWeb.back();
            return true;
        }
        if (homeLayout.getVisibility() != View.GONE) {
            return super.onBackPressedSupport();
        } else {
            goHome();
            return true;
        }
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Relies on goUrl having built mAgentWeb; key events are offered to AgentWeb, which
        // returns true when it used one.
        if(mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return false;
    }
}
