/*
 * Shows the browser's bottom-sheet menu as a grid with two pages: a ten-item main page and a
 * four-item tools page, which the toolbox item opens. onAttach stores the context, the listener
 * and the preferences that initMenu reads. onCreateDialog then inflates the sheet and builds both
 * lists through initView and initMenu, and onStart expands it. Most clicks put a from/action pair
 * in a Bundle, pass it to the host's OnFragmentInteractionListener and dismiss. The download and
 * settings items may first wait for an interstitial ad, and the isSecondMenu flag decides which
 * page a grid position refers to.
 */
package com.calvalio.fastbrowser.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvalio.fastbrowser.Ads.icFullAd;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.ApiCalling.icFullAdFacebook;
import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.adapters.BottomDialogAdapter;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.BottomMenu;
import com.calvalio.fastbrowser.utils.AppUtils;
import com.calvalio.fastbrowser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet dialog fragment.
 */
public class BottomDialogFragment extends BottomSheetDialogFragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; initMenu and the share item cast it
     * to MainActivity.
     */
    private Context mCtx;
    private OnFragmentInteractionListener mListener;
    /**
     * Behavior of the sheet's container view, taken in onCreateDialog; onStart expands it and the
     * down button hides it.
     */
    private BottomSheetBehavior mBehavior;
    private GridView menuGrid;
    /**
     * Preferences file opened in onAttach; initMenu reads the incognito and desktop flags from it
     * to choose icons.
     */
    private SharedPreferences sp;
    /**
     * When true, the full-screen item closes the sheet without sending its action.
     */
    private boolean isGame=false;
    /**
     * Main-page items, in the order the click listener's switch handles their positions: index 0
     * is add-to, 9 is quit.
     */
    private List<BottomMenu> menus;
    /**
     * Tools-page items: share, save webpage, find in page and scanner, matching positions 0 to 3
     * of the second-page branch.
     */
    private List<BottomMenu> secondMenus;
    /**
     * One adapter serves both pages; setMenus swaps which list it shows.
     */
    private BottomDialogAdapter bottomMenuAdapter;
    private RelativeLayout mBtMenuDown;
    private ImageView imgBack;
    /**
     * True while the tools page is shown; the toolbox item sets it, the back arrow clears it, and
     * every grid click reads it first to pick which set of actions applies.
     */
    private boolean isSecondMenu=false;
    /**
     * Bounce animation for the grid and back arrow, created in onCreateDialog before initView
     * fills it, and replayed on each page switch.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Appends to menus and secondMenus, so initView must create both lists first, and a second
     * call would add duplicates. Icons reflect state at build time only: with incognito on, item 5
     * gets its on icon, and nothing rebuilds the lists while the sheet stays open.
     */
    public void initMenu() {
        int[] menuIcons = {R.drawable.ic_bt_bookmark, R.drawable.ic_bt_history,
                R.drawable.ic_bt_download, R.drawable.ic_bt_settings,
                R.drawable.ic_bt_night_btn, R.drawable.ic_bt_incognito,
                R.drawable.ic_desktop, R.drawable.ic_full_screen, R.drawable.ic_toolbox,
                R.drawable.ic_bt_quit};
        String[] menuTitles = {getString(R.string.add_to), getString(R.string.bm_history),
                getString(R.string.download), getString(R.string.settings),
                getString(R.string.night), getString(R.string.incognito),
                getString(R.string.desktop), getString(R.string.fullscreen),
                getString(R.string.toolbox), getString(R.string.quit)};
        // The host must be a MainActivity; any other activity that implements the listener fails
        // this cast with ClassCastException.
        MainActivity activity = (MainActivity) mCtx;
        int i = 0;
        // Icons and titles are parallel arrays of ten entries each, so index i pairs menuIcons[i]
        // with menuTitles[i].
        while (i < menuTitles.length) {
            int icon = menuIcons[i];
            // Index 5 is incognito, 4 is night and 6 is desktop; each gets its on icon only when
            // that mode is active.
            if (sp.getBoolean(getString(R.string.pref_key_incognito_mode), false)&&i==5) {
                icon = R.drawable.ic_bt_incognito_on;
            }
            if (Utils.isNightMode(mCtx) && i == 4) {
                icon = R.drawable.ic_bt_night_btn_on;
            }
            if (i == 6) {
                if (sp.getBoolean(getString(R.string.pref_key_desktop), false)) {
                    icon = R.drawable.ic_desktop_on;
                }
            }
            menus.add(new BottomMenu(menuTitles[i], icon));
            i++;
        }
        int[] menuIcons2 = {R.drawable.ic_bt_share, R.drawable.ic_save_webpage,
                R.drawable.ic_find_in_page, R.drawable.ic_scan};
        String[] menuTitles2 = {getString(R.string.share), getString(R.string.save_webpage),
                getString(R.string.find_in_page), getString(R.string.scanner)};
        BrowserFragment fragment = activity.getCurrentBrowserFragment();
        // Read once here; when the current tab shows the home page, the save and find items get
        // greyed icons.
        boolean isHome = fragment.getIsHome();

        for (int j = 0; j < menuIcons2.length; j++) {
            int icon = menuIcons2[j];
            if (j == 1) {
                if (isHome) {
                    icon = R.drawable.ic_save_webpage_disabled;
                }
            }
            if (j == 2) {
                if (isHome) {
                    icon = R.drawable.ic_find_in_page_disabled;
                }
            }
            secondMenus.add(new BottomMenu(menuTitles2[j], icon));
        }

    }

    /**
     * The style must be set before the dialog is built, and onCreate runs before onCreateDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
    }

    /**
     * Runs before onCreateDialog, so mCtx and sp are ready when initMenu reads them; a host that
     * lacks the listener interface throws here at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx=context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        sp = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    /**
     * The ad callbacks test mListener, so a callback that arrives after this point does nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        mAnimatorSet = new AnimatorSet();
        // Night mode picks the dark rounded-corner background for the inner container, otherwise
        // the light one.
        if (Utils.isNightMode(mCtx)){
            contentView.findViewById(R.id.bottom_dialog_container)
                    .setBackgroundResource(R.drawable.shape_corner_bt_dialog_night);
        }else {
            contentView.findViewById(R.id.bottom_dialog_container)
                    .setBackgroundResource(R.drawable.shape_corner_bt_dialog);
        }
        dialog.setContentView(contentView);
        // The parent exists only after setContentView places the content in the sheet's container.
        // That container is made transparent so the rounded corners show, and its behavior is kept
        // for expanding and hiding.
        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mBehavior = BottomSheetBehavior.from(parent);
        // imgBack must be found before initView, which attaches its click listener.
        imgBack = contentView.findViewById(R.id.bt_menu_back);

        initView(contentView);
        return dialog;
    }

    /**
     * Needs imgBack and mAnimatorSet already set by onCreateDialog. It wires the back arrow, fills
     * both lists, sets up the animation and starts the grid on the main page.
     */
    public void initView(final View view){
        //返回按钮监听
        imgBack.setOnClickListener(v -> {
            // The listener is attached before the lists exist; that works because it only runs on
            // a later click, after initMenu has filled menus.
            bottomMenuAdapter.setMenus(menus);
            isSecondMenu=false;//显示主菜单
            imgBack.setVisibility(View.GONE);//隐藏返回按钮
            mAnimatorSet.start();//play a little animation
        });
        menuGrid = view.findViewById(R.id.bt_menu_grid);
        // Both lists must exist before initMenu adds to them.
        menus = new ArrayList<>();
        secondMenus = new ArrayList<>();
        initMenu();
        //设置动画
        mAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(menuGrid, "translationY",
                        0, 0, -30, 0, -15, 0, 0),
                ObjectAnimator.ofFloat(imgBack, "translationY",
                        0,0,-30,0,-15,0,0)
        );

        // The animation set up above moves the grid and arrow together through vertical offsets 0,
        // 0, -30, 0, -15, 0, 0 pixels at evenly spaced keyframes: a two-step bounce that holds
        // still for the first and last sixth. The adapter starts on the main list; the toolbox
        // item and the back arrow later swap it.
        bottomMenuAdapter = new BottomDialogAdapter(menus,mCtx);
        menuGrid.setAdapter(bottomMenuAdapter);
        //设置监听
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh Bundle for each click; the ad callbacks below capture this same instance
                // and fill it only when they run.
                Bundle bundle = new Bundle();
                // A position means a main-page item unless the tools page is showing.
                if (!isSecondMenu) {
                    switch (position) {
                        case 0://收藏夹
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "add_bookmark");
                            mListener.onFragmentInteraction(bundle);
                            dismiss();
                            break;
                        case 1://历史记录
                            // The ad request is only fired, and its callbacks are empty, so the
                            // bookmark screen opens and the sheet closes straight away whatever
                            // the ad does. Mode strings compare ignoring case; any value other
                            // than admob or qureka takes the Facebook branch, and qureka loads
                            // nothing.
                            if (FilesVariableData.show_bookmark_is_Inter){
                                if (FilesVariableData.ad_mode_show_bookmark.equalsIgnoreCase("admob")){
                                    if (icFullAd.isInternetOn(getActivity())) {
                                        icFullAd.getInstance().loadInterstitialAd(getActivity(), FilesVariableData.show_bookmark_admob_inter_id, new icFullAd.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                            }
                                        });
                                    }
                                }else if (FilesVariableData.ad_mode_show_bookmark.equalsIgnoreCase("qureka")){
                                }else {
                                    if (icFullAdFacebook.isInternetOn(getActivity())) {
                                        icFullAdFacebook.getInstance().loadInterstitialAd(getActivity(), FilesVariableData.show_bookmark_facebook_inter_id, new icFullAdFacebook.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                            }
                                        });
                                    }
                                }
                            }

                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "show_bookmark");
                            mListener.onFragmentInteraction(bundle);
                            dismiss();
                            break;
                        case 2://下载器
                            // Unlike case 1, when the ad is enabled and the device is online, the
                            // download screen opens only from the ad callback. When offline, or in
                            // the mode that loads no ad, it opens at once. Every path sends the
                            // same action once and then dismisses, unless the sheet was closed
                            // before the ad callback.
                            if (FilesVariableData.download_is_Inter){
                                if (FilesVariableData.ad_mode_download.equalsIgnoreCase("admob")){
                                    if (icFullAd.isInternetOn(getActivity())) {
                                        icFullAd.getInstance().loadInterstitialAd(getActivity(),FilesVariableData.download_admob_inter_id, new icFullAd.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                if (mListener == null) return;
                                                bundle.putString("from", "bottom_dialog_fragment");
                                                bundle.putString("action", "show_download_fragment");
                                                mListener.onFragmentInteraction(bundle);
                                                dismiss();
                                            }
                                        });
                                    }else {
                                        bundle.putString("from", "bottom_dialog_fragment");
                                        bundle.putString("action", "show_download_fragment");
                                        mListener.onFragmentInteraction(bundle);
                                        dismiss();
                                    }

                                }else if (FilesVariableData.ad_mode_download.equalsIgnoreCase("qureka")){
                                    bundle.putString("from", "bottom_dialog_fragment");
                                    bundle.putString("action", "show_download_fragment");
                                    mListener.onFragmentInteraction(bundle);
                                    dismiss();
                                }else {
                                    if (icFullAdFacebook.isInternetOn(getActivity())) {
                                        icFullAdFacebook.getInstance().loadInterstitialAd(getActivity(),FilesVariableData.download_facebook_inter_id, new icFullAdFacebook.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                if (mListener == null) return;
                                                bundle.putString("from", "bottom_dialog_fragment");
                                                bundle.putString("action", "show_download_fragment");
                                                mListener.onFragmentInteraction(bundle);
                                                dismiss();
                                            }
                                        });
                                    }else {
                                        bundle.putString("from", "bottom_dialog_fragment");
                                        bundle.putString("action", "show_download_fragment");
                                        mListener.onFragmentInteraction(bundle);
                                        dismiss();
                                    }
                                }
                            }else {
                                bundle.putString("from", "bottom_dialog_fragment");
                                bundle.putString("action", "show_download_fragment");
                                mListener.onFragmentInteraction(bundle);
                                dismiss();
                            }

                            break;
                        case 3://设置
                            // Same flow as the download item, with the settings ad ids and the
                            // show_settings_fragment action: wait for the ad callback when ads are
                            // enabled and the device is online, otherwise send at once.
                            if (FilesVariableData.settings_is_Inter){
                                if (FilesVariableData.ad_mode_settings.equalsIgnoreCase("admob")){
                                    if (icFullAd.isInternetOn(getActivity())) {
                                        icFullAd.getInstance().loadInterstitialAd(getActivity(),FilesVariableData.settings_admob_inter_id, new icFullAd.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                if (mListener == null) return;
                                                bundle.putString("from", "bottom_dialog_fragment");
                                                bundle.putString("action", "show_settings_fragment");
                                                mListener.onFragmentInteraction(bundle);
                                                dismiss();
                                            }
                                        });
                                    }else {
                                        bundle.putString("from", "bottom_dialog_fragment");
                                        bundle.putString("action", "show_settings_fragment");
                                        mListener.onFragmentInteraction(bundle);
                                        dismiss();
                                    }
                                }else if (FilesVariableData.ad_mode_settings.equalsIgnoreCase("qureka")){
                                    bundle.putString("from", "bottom_dialog_fragment");
                                    bundle.putString("action", "show_settings_fragment");
                                    mListener.onFragmentInteraction(bundle);
                                    dismiss();
                                }else {
                                    if (icFullAdFacebook.isInternetOn(getActivity())) {
                                        icFullAdFacebook.getInstance().loadInterstitialAd(getActivity(),FilesVariableData.settings_facebook_inter_id, new icFullAdFacebook.MyCallback() {
                                            @Override
                                            public void callbackCall() {
                                                if (mListener == null) return;
                                                bundle.putString("from", "bottom_dialog_fragment");
                                                bundle.putString("action", "show_settings_fragment");
                                                mListener.onFragmentInteraction(bundle);
                                                dismiss();
                                            }
                                        });
                                    }else {
                                        bundle.putString("from", "bottom_dialog_fragment");
                                        bundle.putString("action", "show_settings_fragment");
                                        mListener.onFragmentInteraction(bundle);
                                        dismiss();
                                    }
                                }
                            }else {
                                bundle.putString("from", "bottom_dialog_fragment");
                                bundle.putString("action", "show_settings_fragment");
                                mListener.onFragmentInteraction(bundle);
                                dismiss();
                            }

                            break;
                        // The icon for the new night state appears only the next time the sheet is
                        // built, since initMenu runs once per dialog.
                        case 4://切换夜间模式
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "switch_night_mode");
                            mListener.onFragmentInteraction(bundle);
                            dismiss();
                            break;
                        case 5://无痕浏览模式
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "switch_incognito_mode");
                            mListener.onFragmentInteraction(bundle);
                            dismiss();
                            break;
                        case 6://桌面模式
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "switch_desktop_mode");
                            mListener.onFragmentInteraction(bundle);
                            dismiss();
                            break;
                        case 7://全屏模式
                            // With isGame set, the sheet still closes but no full-screen request
                            // is sent.
                            if (!isGame) {
                                bundle.putString("from", "bottom_dialog_fragment");
                                bundle.putString("action", "open_full_mode");
                                mListener.onFragmentInteraction(bundle);
                            }
                            dismiss();
                            break;
                        case 8:
                            // Turns the grid into the tools page; from now on isSecondMenu routes
                            // clicks to the else branch below, and the back arrow is shown so the
                            // user can return.
                            bottomMenuAdapter.setMenus(secondMenus);
                            isSecondMenu=true;
                            imgBack.setVisibility(View.VISIBLE);
                            mAnimatorSet.start();
                            break;
                        case 9:
                            bundle.putString("from", "bottom_dialog_fragment");
                            bundle.putString("action", "exit_app");
                            mListener.onFragmentInteraction(bundle);
                            dismiss();
                            break;
                        default:
                            break;
                    }
                }else {
                    if (position == 0) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        // mCtx is null after onDetach, and casting null gives null, hence the
                        // check before use.
                        final MainActivity mainActivity = (MainActivity) mCtx;
                        if (mainActivity != null) {
                            final BrowserFragment browserFragment = mainActivity.getCurrentBrowserFragment();
                            final Intent chooser;
                            // With no current tab or an empty URL, the app itself is shared
                            // instead: for example, on a fresh tab the text is the share_text
                            // string followed by a store link built from this package name.
                            // Otherwise the current URL alone is sent.
                            if (browserFragment == null || browserFragment.getUrl().equals("")) {
                                intent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        mainActivity.getResources().getString(R.string.share_text)
                                                + " https://play.google.com/store/apps/details?id="
                                                + AppUtils.getPackageName(mainActivity)
                                );
                                chooser = Intent.createChooser(intent, "Share browser");
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, browserFragment.getUrl());
                                chooser = Intent.createChooser(intent, "Share url");
                            }
                            startActivity(chooser);
                        }

                        // The sheet closes whether or not a chooser was started.
                        dismiss();
                    } else if (position == 1) {
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "download_page");
                        mListener.onFragmentInteraction(bundle);
                        dismiss();
                    } else if (position == 2) {
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "find_on_page");
                        mListener.onFragmentInteraction(bundle);
                        dismiss();
                    } else if (position == 3) {
                        bundle.putString("from", "bottom_dialog_fragment");
                        bundle.putString("action", "scan");
                        mListener.onFragmentInteraction(bundle);
                        dismiss();
                    }
                }
            }
        });
        //关闭按钮
        mBtMenuDown = view.findViewById(R.id.bt_menu_down);
        // Closes by moving the behavior to the hidden state rather than by calling dismiss().
        mBtMenuDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }
    /**
     * Expands fully each time the dialog starts, so the whole grid shows without dragging;
     * mBehavior is already set because onCreateDialog runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
