/*
 * Shows browsing history and bookmarks as two swipeable tabs and forwards close and open requests
 * to the host activity. When the view is created, it builds the two page fragments and their
 * titles as parallel lists, which the inner adapter reads by index. The shared editing flag, set
 * through changeStatus, decides what back does. While editing, the back arrow and the system back
 * key only end selection on both pages; otherwise they send a "close_bookmark" bundle to the
 * listener. While started, it receives selection counts over EventBus and shows them in the
 * toolbar title.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.CheckItemMessage;
import com.calvalio.fastbrowser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookmarkHistoryFragment extends SupportFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Context mCtx;
    private OnFragmentInteractionListener mListener;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept alongside tabFragments so closeChoose can call both pages directly without looking them
     * up by index.
     */
    private HistoryFragment historyFragment;
    private BookmarkFragment bookmarkFragment;
    private BookmarkPagerAdapter pagerAdapter;

    private TextView toolbarTitle;

    private RelativeLayout rlBack;
    private ImageView imgBack;

    private LinearLayout topBarLayout;

    /**
     * Parallel to tabIndicators: index 0 is history and index 1 is bookmarks, so both lists must
     * be added to in the same order.
     */
    private List<Fragment> tabFragments;
    private List<String> tabIndicators;

    /**
     * True while the pages are in selection mode; it switches the back arrow and back key from
     * closing the screen to ending selection.
     */
    private boolean editing = false;

    public BookmarkHistoryFragment() {
        // Required empty public constructor
    }

    public static BookmarkHistoryFragment newInstance() {
        BookmarkHistoryFragment fragment = new BookmarkHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching fails at once with a
     * RuntimeException; the stored context is later used for night-mode checks and resources.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the context, listener and page references so nothing here keeps the activity reachable
     * after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mCtx = null;
        mListener = null;
        bookmarkFragment = null;
        historyFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.i("bookmark", "bookmarkhistory paused");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("bookmark", "bookmarkhistory destroy");

        tabFragments.clear();
        historyFragment = null;
        bookmarkFragment = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i("bookmark", "bookmarkhistory resume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("bookmark", "setUserVisibleHint" + toString() + ";   isVisibleToUser:" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("bookmark", "hidden=" + hidden);
    }

    /**
     * Registration here is paired with unregistration in onStop, so CheckItemMessage events reach
     * this fragment only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bookmark_history, container, false);
    }

    /**
     * initContent runs before initTab so the pager already has its adapter when setupWithViewPager
     * builds the tabs from its page titles.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.bookmark_tab);
        viewPager = view.findViewById(R.id.bookmark_viewpager);
        toolbarTitle = view.findViewById(R.id.common_toolbar_title);
        imgBack = view.findViewById(R.id.common_img_back);

        initContent();
        initTab();

        rlBack = view.findViewById(R.id.common_topbar_back);

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the back arrow only cancels selection and keeps the screen
                // open.
                if (editing) {
                    closeChoose();
                    return;
                }

                // The "from" and "action" keys tell the host which screen sent the request and
                // that it should close it.
                Bundle bundle = new Bundle();
                bundle.putString("from", "bookmark_history_fragment");
                bundle.putString("action", "close_bookmark");
                mListener.onFragmentInteraction(bundle);
            }
        });

        // Picks the starting arrow icon to match night mode; changeStatus swaps it later.
        imgBack.setImageResource(Utils.isNightMode(mCtx) ? R.drawable.ic_left_arrow_white : R.drawable.ic_left_arrow);
    }

    /**
     * Records the mode and shows a close icon while choosing or an arrow otherwise, each in a
     * night or day variant.
     */
    public void changeStatus(boolean isChoosing) {
        editing = isChoosing;

        if (isChoosing) {
            if (Utils.isNightMode(mCtx)) {
                imgBack.setImageResource(R.drawable.ic_close);
            } else {
                imgBack.setImageResource(R.drawable.ic_close_black);
            }
        } else {
            if (Utils.isNightMode(mCtx)) {
                imgBack.setImageResource(R.drawable.ic_left_arrow_white);
            } else {
                imgBack.setImageResource(R.drawable.ic_left_arrow);
            }
        }
    }

    /**
     * Sends the same close request as the back arrow plus a "url" key, so the host can close this
     * screen and load that address.
     */
    public void clickBookmark(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "bookmark_history_fragment");
        bundle.putString("action", "close_bookmark");
        bundle.putString("url", url);
        mListener.onFragmentInteraction(bundle);
    }

    /**
     * Unselected tab text uses tab_unactive and selected text is white in night mode or black by
     * day; the indicator is always white.
     */
    private void initTab() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (Utils.isNightMode(mCtx)) {
            tabLayout.setTabTextColors(ContextCompat.getColor(mCtx, R.color.tab_unactive), ContextCompat.getColor(mCtx, R.color.white));
        } else {
            tabLayout.setTabTextColors(ContextCompat.getColor(mCtx, R.color.tab_unactive), ContextCompat.getColor(mCtx, R.color.black));
        }
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mCtx, R.color.white));
        ViewCompat.setElevation(tabLayout, 10);

        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Builds fresh page instances and titles each time the view is created, replacing any earlier
     * lists.
     */
    private void initContent() {
        Log.i("bookmark", "init content");
        tabIndicators = new ArrayList<>();
        tabIndicators.add(mCtx.getString(R.string.history));
        tabIndicators.add(mCtx.getString(R.string.bookmark));

        tabFragments = new ArrayList<>();

        historyFragment = HistoryFragment.newInstance("history");
        tabFragments.add(historyFragment);

        bookmarkFragment = BookmarkFragment.newInstance("bookmark");
        tabFragments.add(bookmarkFragment);

        // The pages are child fragments, so they are removed and restored together with this
        // screen.
        pagerAdapter = new BookmarkPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // Because getItemPosition returns POSITION_NONE, this notification makes the pager drop
        // its current pages and ask getItem for them again.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Ends selection on both pages first, then clears editing and restores the arrow icon through
     * changeStatus.
     */
    public void closeChoose() {
        historyFragment.closeChoose();
        bookmarkFragment.closeChoose();
        changeStatus(false);
    }

    /**
     * Returns true on both paths, so this fragment always consumes the back press, and the host
     * decides whether to close it.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (editing) {
            closeChoose();
            return true;
        }

        Bundle bundle = new Bundle();
        bundle.putString("from", "bookmark_history_fragment");
        bundle.putString("action", "close_bookmark");
        mListener.onFragmentInteraction(bundle);

        return true;
    }

    /**
     * Runs on the main thread so the title view can be updated directly. It does nothing until the
     * title view has been found. For example, a count of 3 shows selected_num formatted with 3,
     * and a count of 0 or less shows selected_none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckItemMessage msg) {
        if (toolbarTitle == null) return;
        if (msg.getNumber() > 0) {
            toolbarTitle.setText(getString(R.string.selected_num, msg.getNumber()));
        } else {
            toolbarTitle.setText(getString(R.string.selected_none));
        }
    }

    /**
     * Inner class so it can read the outer tabFragments and tabIndicators lists; it creates no
     * pages itself.
     */
    public class BookmarkPagerAdapter extends FragmentStatePagerAdapter {

        public BookmarkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initContent for that tab instead of creating a new
            // one.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles list, which is always the same size (two) as
            // tabFragments after initContent.
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so the pager rebuilds all of its pages whenever the
            // data set is refreshed.
            return POSITION_NONE;
        }
    }
}
