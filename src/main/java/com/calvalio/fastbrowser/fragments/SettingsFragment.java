/*
 * Shows the browser settings screen: it reads saved choices from one private preferences file into
 * labels and switches, and writes each switch change straight back to that file. onAttach must run
 * before the view is built, because it takes the host as the listener and opens the preferences
 * that init and onViewCreated read. Tapping the text size, search engine or user agent row
 * rebuilds the option lists from the current preferences and opens a check-list dialog keyed by
 * that preference. The host later reports the choice back through updateChecked. Closing, clearing
 * data and some switch changes are sent to the host as bundles with "from" and "action" strings.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.calvalio.fastbrowser.Ads.DesingAdmobTemplte;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.ApiCalling.TemplateAds;
import com.calvalio.fastbrowser.DataMAin;
import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.CheckItem;

import java.util.ArrayList;
import java.util.Locale;

import me.yokeyword.fragmentation.SupportFragment;

public class SettingsFragment extends SupportFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Host context, set in onAttach and cleared in onDetach. updateChecked skips its reload step
     * while this is null.
     */
    private Context mCtx;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private Switch switchAdBlock, switchNoPicture, switchLocation, switchRestoreTab;
    private ImageView imgBack;
    private TextView txtSearchEngine, txtUserAgent, txtTextSize, txtTitle;
    private RelativeLayout rlRestoreLayout;
    private RelativeLayout rlTextSizeLayout;
    private RelativeLayout rlFeedbackLayout, rlGiftLayout;
    private LinearLayout topBarLayout;

    /**
     * Opened in onAttach on the same file that the updateSharedPreference methods write to, so
     * reads here see those writes.
     */
    private SharedPreferences sp;
    /**
     * Option lists for the three check-list dialogs, rebuilt by init on each dialog open so their
     * checked flags match the stored values.
     */
    private ArrayList<CheckItem> searchEngineList, userAgentList, textSizeList;

    /**
     * Ad views looked up in onViewCreated. At most one of them is filled, chosen by the
     * FilesVariableData ad settings.
     */
    NativeAdLayout nativeAdLayout;
    ShimmerFrameLayout shimmer_view_container;
    FrameLayout admob_native;
    RelativeLayout hscrollContainer;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle so they survive the fragment being
        // recreated, and onCreate copies them into mParam1 and mParam2.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so its key listener gets key events. The BACK release is not
        // consumed here, so the activity's back press reaches onBackPressedSupport.
        getView().setFocusableInTouchMode(true);
        // Without focus the root view gets no key events, and the listener below never fires.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Builds each list as title/value CheckItems whose checked flag marks the stored preference.
     * For example, a stored zoom of "150" checks only "Large". Search engine and user agent match
     * ignoring case, while text size must match exactly. A stored value that matches no entry
     * leaves every item unchecked.
     */
    private void init() {
        searchEngineList = new ArrayList<>();
        userAgentList = new ArrayList<>();
        textSizeList = new ArrayList<>();

        // Defaults to "100", the value paired with "Normal", so an unset preference checks the
        // "Normal" row.
        String textZoomSize = sp.getString(getString(R.string.pref_key_text_zoom_size), "100");
        String[] textSizes = {"Largest", "Large", "Normal", "Small", "Smallest"};
        String[] textZoomSizeValues = {"200", "150", "100", "75", "50"};
        // The bound 5 must equal the length of both arrays, which pair title i with zoom value i.
        for (int i = 0; i < 5; i++) {
            textSizeList.add(new CheckItem(textSizes[i], textZoomSizeValues[i], textZoomSize.equals(textZoomSizeValues[i])));
        }

        String searchEngine = sp.getString(getString(R.string.pref_key_search_engine), "Google");
        String userAgent = sp.getString(getString(R.string.pref_key_user_agent), "Android");
        String[] searchEngines = {"Google", "Bing", "Yahoo", "DuckDuckGo", "Baidu", "Yandex"};
        String[] userAgents = {"Android", "iPhone", "iPad", "PC"};
        // The bounds 6 and 4 are tied to the lengths of the two arrays above, and each item uses
        // the same string as title and value.
        for(int i = 0; i < 6; i++) {
            String engine = searchEngines[i];
            searchEngineList.add(new CheckItem(engine, engine, engine.toLowerCase().equals(searchEngine.toLowerCase())));
        }
        for(int i = 0; i < 4; i++) {
            String ua = userAgents[i];
            userAgentList.add(new CheckItem(ua, ua, ua.toLowerCase().equals(userAgent.toLowerCase())));
        }
    }

    /**
     * Maps a stored zoom value to its title by scanning textSizeList, and falls back to "Normal"
     * when nothing matches. For example, "75" gives "Small" and "120" gives "Normal". It reads
     * textSizeList, so init must have run first.
     */
    private String getTextSizeTitle(String textSizeValue) {
        String defaultTitle = "Normal";
        for(CheckItem item: textSizeList) {
            if(item.getValue().equals(textSizeValue)) {
                defaultTitle = item.getTitle();
            }
        }
        return defaultTitle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Back Press Icon Click
        RelativeLayout backlayout = view.findViewById(R.id.common_topbar_back);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Must run before the text size label below, which looks up its title in the list init
        // fills.
        init();

        hscrollContainer = view.findViewById(R.id.hscrollContainer);
        admob_native = view.findViewById(R.id.admob_native);
        nativeAdLayout = view.findViewById(R.id.fb_native);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);

        imgBack = view.findViewById(R.id.common_img_back);
        txtSearchEngine = view.findViewById(R.id.cur_search_engine);
        // These defaults match the ones in init, so on a fresh install the label and the checked
        // dialog item agree.
        txtSearchEngine.setText(sp.getString(getString(R.string.pref_key_search_engine), "Google"));
        txtUserAgent = view.findViewById(R.id.cur_user_agent);
        txtUserAgent.setText(sp.getString(getString(R.string.pref_key_user_agent), "Android"));
        switchAdBlock = view.findViewById(R.id.ad_block_switch);
        // Ad blocking defaults to on. The other three switches default to off.
        switchAdBlock.setChecked(sp.getBoolean(getString(R.string.pref_key_ad_block), true));
        switchNoPicture = view.findViewById(R.id.no_picture_switch);
        switchNoPicture.setChecked(sp.getBoolean(getString(R.string.pref_key_no_picture), false));
        switchLocation = view.findViewById(R.id.location_switch);
        switchLocation.setChecked(sp.getBoolean(getString(R.string.pref_key_location_access), false));
        switchRestoreTab = view.findViewById(R.id.restore_switch);
        switchRestoreTab.setChecked(sp.getBoolean(getString(R.string.pref_key_restore_tabs), false));
        txtTitle = view.findViewById(R.id.common_toolbar_title);
        txtTitle.setText(getString(R.string.settings_title));

        rlRestoreLayout = view.findViewById(R.id.restore_layout);

        rlTextSizeLayout = view.findViewById(R.id.text_size_layout);
        txtTextSize = view.findViewById(R.id.cur_text_size);
        txtTextSize.setText(getTextSizeTitle(sp.getString(getString(R.string.pref_key_text_zoom_size), "100")));
        rlTextSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt on every tap, because the stored value may have changed since the view
                // was created. The dialog receives the fresh list and the preference key it should
                // write.
                init();
                DialogCheckListFragment dialogCheckListFragment = DialogCheckListFragment.newInstance(getString(R.string.text_size), textSizeList, getString(R.string.pref_key_text_zoom_size));
                // All three dialogs share one tag.
                dialogCheckListFragment.show(getFragmentManager(), "check_list_dialog");
            }
        });

        RelativeLayout rlSearchEngineLayout = view.findViewById(R.id.search_engine_layout);
        rlSearchEngineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
                DialogCheckListFragment dialogCheckListFragment = DialogCheckListFragment.newInstance(getString(R.string.search_engine), searchEngineList, getString(R.string.pref_key_search_engine));
                dialogCheckListFragment.show(getFragmentManager(), "check_list_dialog");
            }
        });

        RelativeLayout rlUalayout = view.findViewById(R.id.user_agent_layout);
        rlUalayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
                DialogCheckListFragment dialogCheckListFragment = DialogCheckListFragment.newInstance(getString(R.string.ua), userAgentList, getString(R.string.pref_key_user_agent));
                dialogCheckListFragment.show(getFragmentManager(), "check_list_dialog");
            }
        });

        // Listeners are attached only after the setChecked calls above, so restoring the saved
        // states neither rewrites the preferences nor notifies the host.
        switchAdBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //Save Ad block setting
                updateSharedPreference(getString(R.string.pref_key_ad_block), b);
            }
        });
        switchNoPicture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //Save No Picture setting
                updateSharedPreference(getString(R.string.pref_key_no_picture), b);
                // After saving, the no-picture and location switches also ask the host to update
                // the browser settings. Ad block and restore tabs only save.
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "upgrade_browser_setting");
                mListener.onFragmentInteraction(bundle);
            }
        });

        switchLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //Save Location setting
                updateSharedPreference(getString(R.string.pref_key_location_access), b);
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "upgrade_browser_setting");
                mListener.onFragmentInteraction(bundle);
            }
        });

        switchRestoreTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //Save Restore Tabs setting
                updateSharedPreference(getString(R.string.pref_key_restore_tabs), b);
            }
        });

        RelativeLayout clearDataLayout = view.findViewById(R.id.clear_data_layout);
        clearDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment does not open the clear-data screen itself. It asks the host to do
                // so.
                Bundle bundle = new Bundle();
                bundle.putString("from", "settings_fragment");
                bundle.putString("action", "show_clear_data_fragment");
                mListener.onFragmentInteraction(bundle);
            }
        });

        // Tapping this container opens FilesVariableData.quera_link in a view intent that carries
        // custom-tab extras. The first try is pinned to one browser package. If that launch
        // throws, the catch sends the same intent with no package set, so any installed handler
        // may take it.
        shimmer_view_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent customTabsIntent = new Intent(Intent.ACTION_VIEW);

                    // Custom Tabs session extra
                    Bundle extras = new Bundle();
                    // The session key must be present, even with a null binder, for a browser to
                    // treat the view intent as a custom tab.
                    extras.putBinder("android.support.customtabs.extra.SESSION", null);
                    customTabsIntent.putExtras(extras);
                    // set toolbar color
                    customTabsIntent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", DataMAin.getColor(getContext(),R.color.colorPrimary));
                    customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    // Force chrome
                    customTabsIntent.setPackage("com.android.chrome");
                    customTabsIntent.setData(Uri.parse(FilesVariableData.quera_link));
                    // Launch chrome
                    startActivity(customTabsIntent, extras);

                } catch (Exception ex) {
                    // Chrome unavailable: open with any browser
                    Intent customTabsIntent = new Intent(Intent.ACTION_VIEW);

                    // Same extras as the first attempt, so a browser that supports custom tabs
                    // still shows the toolbar color.
                    Bundle extras = new Bundle();
                    extras.putBinder("android.support.customtabs.extra.SESSION", null);
                    customTabsIntent.putExtras(extras);
                    customTabsIntent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", DataMAin.getColor(getContext(),R.color.colorPrimary));
                    customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",true);

                    customTabsIntent.setData(Uri.parse(FilesVariableData.quera_link));
                    startActivity(customTabsIntent, extras);
                }
            }
        });

        // Nothing ad-related runs unless the display flag is set. The mode string is compared
        // ignoring case. One value loads an AdMob native ad into admob_native. Another only
        // reveals the shimmer container, whose click handler above opens the link. Any other value
        // borders the container and loads a Facebook native ad into nativeAdLayout.
        if (FilesVariableData.SettingsFragment_native_display) {
            if (FilesVariableData.ad_mode_native_SettingsFragment.equalsIgnoreCase("admob")) {
                DesingAdmobTemplte.loadAdmobNative(getContext(), admob_native, FilesVariableData.SettingsFragment_admob_native_id);
            } else if (FilesVariableData.ad_mode_native_SettingsFragment.equalsIgnoreCase("qureka")) {
                shimmer_view_container.setVisibility(View.VISIBLE);
            } else {
                hscrollContainer.setBackgroundResource(R.drawable.blackborder);
                TemplateAds.loadNativeAd(getContext(), nativeAdLayout, FilesVariableData.SettingsFragment_facebook_native_id);
            }
        }

        topBarLayout = view.findViewById(R.id.common_top_bar_layout);

        rlFeedbackLayout = view.findViewById(R.id.feedback_layout);

        rlGiftLayout = view.findViewById(R.id.gift_layout);

        //Feedback Layout click
        rlFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a mail intent with a fixed subject and a body listing the device model,
                // brand, OS release and the country of the first locale.
                String address = "mailto:feedback@browser.example";
                Intent intent = new Intent(Intent.ACTION_SENDTO);

                intent.setData(Uri.parse(address));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Browser Feedback");

                Locale locale;
                // The locale list exists only from API 24 (N). Older versions read the single
                // locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = getResources().getConfiguration().getLocales().get(0);
                } else {
                    locale = getResources().getConfiguration().locale;
                }

                intent.putExtra(Intent.EXTRA_TEXT, "---- Information below is helpful for us to fix bugs ---- " +
                        "Model: " + android.os.Build.MODEL + " Band: " + android.os.Build.BRAND + "" +
                        " Android version: " + android.os.Build.VERSION.RELEASE + " Country: " + locale.getCountry());
                // The intent starts only if some activity can handle it, so a device with no mail
                // app does nothing instead of throwing.
                if (mCtx.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    mCtx.startActivity(intent);
                }
            }
        });

        //Gift Layout click
        rlGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Forwards a bundle to the host. Unlike close, it does nothing while detached, because it
     * checks for a null listener first.
     */
    public void onButtonPressed(Bundle bundle) {
        if (mListener != null) {
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time. The preferences are
        // opened only when the listener check passes.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            sp = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are dropped so the detached fragment no longer holds the activity.
        mListener = null;
        mCtx = null;
    }

    /**
     * The fragment does not remove itself. It sends the close action and lets the host pop it.
     */
    private void close() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "settings_fragment");
        bundle.putString("action", "close_settings_fragment");
        mListener.onFragmentInteraction(bundle);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true marks the back press as handled, so the default back behaviour does not
        // also run after close.
        close();
        return true;
    }

    /**
     * Called with a preference key and its new value, and updates the matching label by comparing
     * the key against the string resources. A key that matches none of them changes nothing. A
     * text size change also reloads the current browser tab's web view so the new zoom applies.
     * That step casts the context to MainActivity, so it assumes that host.
     */
    public void updateChecked(String pref, String newValue) {
        if(pref.equals(getString(R.string.pref_key_user_agent))) {
            txtUserAgent.setText(newValue);
        } else if(pref.equals(getString(R.string.pref_key_search_engine)))  {
            txtSearchEngine.setText(newValue);
        } else if(pref.equals(getString(R.string.pref_key_text_zoom_size)))  {
            txtTextSize.setText(newValue);

            // mCtx is null after onDetach, in which case only the label changes.
            if(mCtx != null) {
                MainActivity ma = (MainActivity) mCtx;
                if(ma.getCurrentBrowserFragment() != null
                        && ma.getCurrentBrowserFragment().getAgentWeb() != null)
                    ma.getCurrentBrowserFragment().getAgentWeb()
                            .getWebCreator().getWebView().reload();
            }
        }
    }

    /**
     * Reopens the same private file each time. apply updates the in-memory values at once and
     * writes to disk in the background.
     */
    private void updateSharedPreference(String key, String value) {
        SharedPreferences.Editor editor
                = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Backs every switch listener. The Boolean parameter is unboxed by putBoolean.
     */
    private void updateSharedPreference(String key, Boolean value) {
        SharedPreferences.Editor editor
                = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
