/*
 * Shows the host activity's open browser tabs as a two-column grid and turns user actions into
 * requests for the host. Each row is a Tab copied from one BrowserFragment in MainActivity's list,
 * so grid positions match that list's indexes, and refreshTabData rebuilds the rows whenever the
 * fragment is shown. Adding, clearing, selecting and closing are sent as Bundles with "from" and
 * "action" keys to the OnFragmentInteractionListener stored in onAttach. Removing a single tab is
 * done here instead: its saved row is deleted, the fragment is dropped from the activity's list,
 * and the new current index is set and written to shared preferences. A banner area is filled
 * according to FilesVariableData settings.
 */
package com.calvalio.fastbrowser.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.calvalio.fastbrowser.Ads.DesingAdmobTemplte;
import com.calvalio.fastbrowser.ApiCalling.FilesVariableData;
import com.calvalio.fastbrowser.ApiCalling.TemplateAds;
import com.calvalio.fastbrowser.DataMAin;
import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.adapters.TabAdapter;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.Tab;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.litepal.LitePal;

public class TabManageFragment extends SupportFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    private ImageView imgTabBack, imgTabAdd, imgTabTrash;
    private RecyclerView tabRecyclerView;
    private TabAdapter tabAdapter;
    /**
     * Rows for the grid, passed to the adapter's constructor; refreshTabData clears and refills
     * this same list rather than replacing it, and the remove button edits it directly.
     */
    private List<Tab> mTabList = new ArrayList<>();
    /**
     * Upper bound checked by the add button: once the activity holds 10 browser fragments, adding
     * is refused and a toast shows the limit.
     */
    private int TAB_LIMIT = 10;

    /**
     * Host context from onAttach, cast to MainActivity wherever the fragment list or current index
     * is needed; it is null again after onDetach.
     */
    private Context mCtx;

    public TabManageFragment() {
        // Required empty public constructor
    }
    /**
     * Packs both strings into the argument Bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static TabManageFragment newInstance(String param1, String param2) {
        TabManageFragment fragment = new TabManageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_manage, container, false);
    }

    /**
     * adContainerView receives the loaded banner; adsLayout is the outer frame that only gets a
     * border in the fallback ad mode.
     */
    private RelativeLayout adsLayout;
    private RelativeLayout adContainerView;
    /**
     * Wires the header buttons, the ad area and the tab grid, then attaches the adapter last,
     * after all its listeners are set.
     */
    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //...up button...
        imgTabBack = view.findViewById(R.id.tabs_back);

        imgTabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeTabManageFragment();
            }
        });

        //...plus button...
        imgTabAdd = view.findViewById(R.id.tabs_add);

        imgTabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = ((MainActivity) mCtx);
                // The limit is checked against the activity's fragment list, not the rows shown
                // here; no tab is created in this class, only the add action is sent.
                if (activity.getBrowserFragmentList().size() >= TAB_LIMIT) {
                    Toast.makeText(activity, "tabs limit "+TAB_LIMIT, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "tab_manage_fragment");
                    bundle.putString("action", "add_browser_fragment");

                    mListener.onFragmentInteraction(bundle);
                }
            }
        });

        imgTabTrash = view.findViewById(R.id.tabs_trash);

        // Clearing all tabs is left to the host; the same clear action is also sent when the last
        // remaining tab is removed.
        imgTabTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "tab_manage_fragment");
                bundle.putString("action", "clear_browser_fragment");

                mListener.onFragmentInteraction(bundle);
            }
        });

        ShimmerFrameLayout container = view.findViewById(R.id.shimmer_view_container);
        // Click target for the shimmer placeholder shown in the second banner mode: opens
        // FilesVariableData.quera_link as an ACTION_VIEW intent carrying custom-tab extras, a null
        // session binder, the primary colour as toolbar colour and instant apps enabled.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Bundle extras = new Bundle();
                    extras.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(extras);
                    intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", DataMAin.getColor(getContext(), R.color.colorPrimary));
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    // Pinning the package makes startActivity throw when that browser is not
                    // installed, which sends control to the catch block.
                    intent.setPackage("com.android.chrome");
                    intent.setData(Uri.parse(FilesVariableData.quera_link));
                    // The extras Bundle is passed a second time as the activity options argument.
                    startActivity(intent, extras);
                } catch (Exception e) {
                    // Chrome unavailable: open the link in any browser
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Bundle extras = new Bundle();
                    extras.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(extras);
                    intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR",  DataMAin.getColor(getContext(), R.color.colorPrimary));
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    // Same intent without setPackage, so the system picks any app that handles the
                    // link; an exception thrown here is not caught.
                    intent.setData(Uri.parse(FilesVariableData.quera_link));
                    startActivity(intent, extras);
                }
            }
        });
        adContainerView = view.findViewById(R.id.adViewContaineress);
        adsLayout = view.findViewById(R.id.ads_layout);
        // Nothing is shown when display is off. Mode "admob", compared ignoring case, loads an
        // adaptive banner into adContainerView; the second mode only makes the shimmer placeholder
        // visible; any other value gives adsLayout a black border and loads a Facebook banner into
        // adContainerView.
        if (FilesVariableData.TabManage_banner_display) {
            if (FilesVariableData.ad_mode_banner_TabManage.equalsIgnoreCase("admob")) {
                DesingAdmobTemplte.createAdaptiveBanner(getActivity(), adContainerView, FilesVariableData.TabManage_admob_baneer_id);
            } else if (FilesVariableData.ad_mode_banner_TabManage.equalsIgnoreCase("qureka")) {

                container.setVisibility(View.VISIBLE);
            } else {
                adsLayout.setBackgroundResource(R.drawable.blackborder);

                TemplateAds.createFBLoadBanner(getContext(), adContainerView, FilesVariableData.TabManage_facebook_banner_id);
            }
        }

        // Fills mTabList before the adapter exists, so the adapter starts with every current tab
        // and refreshTabData skips its notify on this call.
        refreshTabData();

        tabRecyclerView = view.findViewById(R.id.tab_list);
        tabRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        tabAdapter = new TabAdapter(mTabList);
        // Highlights the current browser tab in the grid; skipped while the fragment is not
        // attached.
        if (mCtx != null)
            tabAdapter.setActiveIndex(((MainActivity) mCtx).getCurBrowserIndex());

        //...swipe to delete...
        OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            // Called when a row is swiped away. With more than one tab the matching
            // BrowserFragment is removed and the current index recomputed; with only one, the
            // clear action is sent instead. Unlike the remove button, this path does not remove
            // the row from mTabList itself and redraws the whole grid with notifyDataSetChanged.
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                MainActivity activity = ((MainActivity) mCtx);

                // remember to set current tab if removing current tab
                int curBrowserIndex = activity.getCurBrowserIndex();

                if (activity.getBrowserFragmentList().size() > 1) {
                    BrowserFragment removeFragment = activity.getBrowserFragmentList().get(pos);
                    // The saved Tab row is deleted by id only when the id is positive; otherwise
                    // the database is not touched.
                    if (removeFragment.getTabId() > 0)
                        LitePal.delete(Tab.class, removeFragment.getTabId());

                    // Removal is by index, so pos must match the activity list's order, which
                    // holds because refreshTabData builds the rows in that order.
                    activity.getBrowserFragmentList().remove(pos);

                    // Selection rule: if the current tab was removed, the last remaining tab
                    // is chosen; a tab removed before the current one decrements the index, one
                    // after it keeps it. Example: 4 tabs, current 2, remove 2, 3 left, new index
                    // 2. Current 3, remove 0, new index 2.
                    int newIndex = curBrowserIndex;
                    if (pos == curBrowserIndex) {
                        newIndex = mTabList.size() - 1;
                    } else if (pos > curBrowserIndex) {
                        newIndex = curBrowserIndex;
                    } else {
                        newIndex = curBrowserIndex - 1;
                    }

                    activity.setCurBrowserIndex(newIndex);

                    // Stores the new index under the current-tab key in the private preferences
                    // file; apply writes it in the background without blocking the swipe.
                    SharedPreferences prefs = activity.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(getString(R.string.pref_key_current_tab), newIndex);
                    editor.apply();

                    // The highlight is read back from the activity so the grid shows the same
                    // index that was stored.
                    tabAdapter.setActiveIndex(activity.getCurBrowserIndex());
                    tabAdapter.notifyDataSetChanged();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "tab_manage_fragment");
                    bundle.putString("action", "clear_browser_fragment");

                    mListener.onFragmentInteraction(bundle);
                }
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float v, float v1, boolean b) {
            }
        };

        // Turns on swipe-to-dismiss through the adapter's draggable module and routes each swipe
        // to the listener above.
        tabAdapter.getDraggableModule().setSwipeEnabled(true);
        tabAdapter.getDraggableModule().setOnItemSwipeListener(onItemSwipeListener);
        // Registers the remove icon in each row, so its taps reach the child click listener rather
        // than the item click listener.
        tabAdapter.addChildClickViewIds(R.id.tab_item_remove);
        tabAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int pos) {
                    // Same removal rules as swiping, but the row is taken out of mTabList before
                    // the index is worked out, so mTabList.size() - 1 is the last remaining tab.
                    // Example: 4 tabs, current 1, remove 1: 3 left, new index 2. Remove 3 with
                    // current 1: index stays 1 and the early return is taken. Remove 0 with
                    // current 2: new index 1.
                    if (view.getId() == R.id.tab_item_remove) {
                        MainActivity activity = ((MainActivity) mCtx);

                        // remember to set current tab if removing current tab
                        int curBrowserIndex = activity.getCurBrowserIndex();

                        if (activity.getBrowserFragmentList().size() > 1) {
                            BrowserFragment removeFragment = activity.getBrowserFragmentList().get(pos);
                            if (removeFragment.getTabId() > 0)
                                LitePal.delete(Tab.class, removeFragment.getTabId());

                            activity.getBrowserFragmentList().remove(pos);
                            mTabList.remove(pos); //<— Important to notify

                            int newIndex = curBrowserIndex;
                            if (pos == curBrowserIndex) {
                                newIndex = mTabList.size() - 1;
                            } else if (pos > curBrowserIndex) {
                                // A tab after the current one does not shift it, but the unchanged
                                // index is still set, stored and used for the highlight before
                                // returning.
                                newIndex = curBrowserIndex;
                                activity.setCurBrowserIndex(newIndex);

                                SharedPreferences prefs = activity.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt(getString(R.string.pref_key_current_tab), newIndex);
                                editor.apply();

                                tabAdapter.setActiveIndex(activity.getCurBrowserIndex());
                                // notifyItemRemoved animates just the removed row;
                                // notifyItemRangeChanged rebinds every row from pos onward so
                                // their contents and the active highlight follow the shifted
                                // indexes.
                                tabAdapter.notifyItemRemoved(pos);
                                tabAdapter.notifyItemRangeChanged(pos, tabAdapter.getItemCount());

                                return;
                            } else {
                                newIndex = curBrowserIndex - 1;
                            }

                            activity.setCurBrowserIndex(newIndex);

                            SharedPreferences prefs = activity.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt(getString(R.string.pref_key_current_tab), newIndex);
                            editor.apply();

                            tabAdapter.setActiveIndex(activity.getCurBrowserIndex());
                            // Same two notifications as the early-return branch, for the cases
                            // where the current tab was removed or came after the removed one.
                            tabAdapter.notifyItemRemoved(pos);
                            tabAdapter.notifyItemRangeChanged(pos, tabAdapter.getItemCount());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "tab_manage_fragment");
                            bundle.putString("action", "clear_browser_fragment");

                            mListener.onFragmentInteraction(bundle);
                        }
                    }
                }
            }
        );

        // Tapping a row asks the host to show that tab; the grid position is sent as tab_position
        // and equals the index in the activity's fragment list.
        tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int pos) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "tab_manage_fragment");
                bundle.putString("action", "change_show_browser_fragment");
                bundle.putInt("tab_position", pos);

                mListener.onFragmentInteraction(bundle);
            }
        });

        tabRecyclerView.setAdapter(tabAdapter);
    }

    /**
     * Used by the back arrow and by the system back key; dismissing this screen is left to the
     * host that receives the close action.
     */
    public void closeTabManageFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "tab_manage_fragment");
        bundle.putString("action", "close_tab_manage_fragment");

        mListener.onFragmentInteraction(bundle);
    }

    /**
     * Rebuilds every row from the activity's fragment list, copying each fragment's page title,
     * URL and thumbnail into a new Tab, so row order follows that list. mCtx must already be set
     * by onAttach.
     */
    private void refreshTabData() {
        MainActivity activity      = ((MainActivity) mCtx);
        List<BrowserFragment> list = activity.getBrowserFragmentList();

        mTabList.clear();
        Log.i("visible", String.valueOf(list.size()));
        for (int n = 0; n < list.size(); n++) {
            BrowserFragment fragment = list.get(n);
            Log.i("visible title", fragment.getPageTitle() + " || " + fragment.getUrl());
            mTabList.add(new Tab(fragment.getPageTitle(), fragment.getUrl(), fragment.getThumbnail()));
        }

        // tabAdapter is still null on the call made from onViewCreated, before the adapter is
        // built.
        if (tabAdapter != null)
            tabAdapter.notifyDataSetChanged();
    }

    /**
     * When the fragment becomes visible again, the highlight is reset from the activity's current
     * index and the rows are rebuilt, since tabs may have changed while it was hidden; hiding only
     * logs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            Log.i("visible", "no");
        } else {
            if (mCtx != null)
                tabAdapter.setActiveIndex(((MainActivity) mCtx).getCurBrowserIndex());
            refreshTabData();
        }
    }

    /**
     * Rebuilds the rows whenever the fragment is reported visible to the user, then redraws the
     * grid.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            refreshTabData();
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The host context must implement OnFragmentInteractionListener or attaching throws; every
     * action Bundle in this class goes through it. The context is also kept as mCtx and later cast
     * to MainActivity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        mCtx = context;
    }

    /**
     * Drops both references so the detached fragment keeps no link to the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    /**
     * Returning true tells SupportFragment the back press is handled here, so it goes no further;
     * the host gets the close action instead.
     */
    @Override
    public boolean onBackPressedSupport() {
        closeTabManageFragment();

        return true;
    }
}
