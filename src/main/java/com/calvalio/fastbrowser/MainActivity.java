/*
 * Keeps a list of tab fragments plus an index to the visible one, swaps fragments in
 * main_container, and stores tabs, shortcuts and settings. Most screens reach it through
 * onFragmentInteraction, which reads an "action" string from a Bundle and builds one fragment
 * transaction per case. Each tab exists both as a BrowserFragment in mBrowserFragmentList and as a
 * Tab row in LitePal. The shared preference file holds the night, incognito, desktop and
 * no-picture flags and the last chosen tab. Shortcuts live in an in-memory list mirrored by
 * ShortcutController, and a hidden AgentWeb loads each new shortcut site so its icon can be
 * stored; a lazily built FileDownloadListener copies download progress into DownloadFile rows and
 * posts DownloadMessage events.
 */
package com.calvalio.fastbrowser;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.calvalio.fastbrowser.controllers.BookmarkController;
import com.calvalio.fastbrowser.controllers.ShortcutController;
import com.calvalio.fastbrowser.fragments.BookmarkHistoryFragment;
import com.calvalio.fastbrowser.fragments.BottomDialogFragment;
import com.calvalio.fastbrowser.fragments.BrowserFragment;
import com.calvalio.fastbrowser.fragments.ClearDataFragment;
import com.calvalio.fastbrowser.fragments.DownloadFragment;
import com.calvalio.fastbrowser.fragments.InputUrlFragment;
import com.calvalio.fastbrowser.fragments.SettingsFragment;
import com.calvalio.fastbrowser.fragments.TabManageFragment;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.DownloadFile;
import com.calvalio.fastbrowser.models.DownloadMessage;
import com.calvalio.fastbrowser.models.Shortcut;
import com.calvalio.fastbrowser.models.Tab;
import com.calvalio.fastbrowser.utils.AdBlocker;
import com.calvalio.fastbrowser.utils.UrlUtils;
import com.calvalio.fastbrowser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import skin.support.SkinCompatManager;

public class MainActivity extends SupportActivity implements View.OnClickListener, OnFragmentInteractionListener {

    /**
     * Both storage permissions are requested together whenever checkPermission finds write access
     * missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult so that only this
     * request's results are logged.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    /**
     * Index into mBrowserFragmentList of the visible tab. getCurrentBrowserFragment resets it to 0
     * when it points past the end, and only change_show_browser_fragment saves it to preferences.
     */
    private int curBrowserIndex;
    // 各个一级页面
    private InputUrlFragment mInputUrlFragment;
    private BrowserFragment mBrowserFragment;
    private TabManageFragment mTabManageFragment;
    private SettingsFragment mSettingsFragment;
    private DownloadFragment mDownloadFragment;
    private BookmarkHistoryFragment mBookmarkHistoryFragment;
    private ClearDataFragment mClearDataFragment;
    /**
     * Container that hosts the hidden AgentWeb, which addShortcut uses to fetch site icons.
     */
    private CoordinatorLayout hiddenWebView;
    private BookmarkController bookmarkController;
    private ShortcutController shortcutController;
    /**
     * Built on the first addShortcut call that has a loadable URL and reused afterwards, so one
     * hidden page is loaded at a time.
     */
    private AgentWeb hiddenAgentWeb;
    /**
     * Holds one fragment per open tab, in the order the Tab rows were loaded in onCreate.
     * curBrowserIndex selects the visible one.
     */
    private List<BrowserFragment> mBrowserFragmentList;
    /**
     * In-memory shortcut list from queryAllWithAdd. addShortcut inserts before the last element,
     * and hiddenWebChromeClient depends on that position.
     */
    private List<Shortcut> shortcuts;
    private SharedPreferences sp;
    /**
     * This editor is used only in onCreate; onFragmentInteraction builds its own local editor.
     */
    private SharedPreferences.Editor editor;
    /**
     * Created on the first getDownloadListener call and cached for every later call.
     */
    private FileDownloadListener mDownloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.hiddenWebView = findViewById(R.id.hidden_webview);
        bookmarkController = new BookmarkController();
        shortcutController = new ShortcutController(this);
        sp = getSharedPreferences(getString(R.string.pref_file_name), Activity.MODE_PRIVATE);
        editor = getSharedPreferences(getString(R.string.pref_file_name), Activity.MODE_PRIVATE)
                .edit();
        // 如果是第一次运行app,则增加推荐websites
        if (!sp.getBoolean(getString(R.string.pref_key_add_recomm_site), false)) {
            // Seeded shortcuts get empty titles and bundled icons. The flag written below keeps
            // the seeding to the first launch, because later launches read true and skip this
            // block.
            shortcutController.add("", "https://youtube.com", BitmapFactory.decodeResource(getResources(), R.drawable.youtube));
            shortcutController.add("", "https://facebook.com", BitmapFactory.decodeResource(getResources(), R.drawable.fb));
            shortcutController.add("", "https://twitter.com", BitmapFactory.decodeResource(getResources(), R.drawable.twitter));
            shortcutController.add("", "https://reddit.com", BitmapFactory.decodeResource(getResources(), R.drawable.reddit));
            shortcutController.add("", "http://793.win.qureka.com", BitmapFactory.decodeResource(getResources(), R.drawable.playgame));
            editor.putBoolean(getString(R.string.pref_key_add_recomm_site), true);
            editor.apply();
        }


        // The skin is chosen before any fragment is created, so views built later already use the
        // night or the default skin.
        if (sp.getBoolean(getString(R.string.pref_key_night_mode), false)) {
            SkinCompatManager.getInstance().loadSkin("night", null, 1);
        } else {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        }
        // Only starts the permission request. The result arrives later and is just logged, so
        // onCreate continues without waiting for it.
        checkPermission();
        setStatusBarColor(sp.getBoolean(getString(R.string.pref_key_night_mode), false));
        // Read after seeding, so on the first run the list already includes the recommended sites.
        shortcuts = shortcutController.queryAllWithAdd();
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        // One transaction collects every tab fragment and is committed once at the end of
        // onCreate.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().addToBackStack(null);
        mInputUrlFragment = new InputUrlFragment();
        mTabManageFragment = new TabManageFragment();
        mSettingsFragment = new SettingsFragment();
        // The transitions are set once here because the same TabManageFragment instance is reused
        // for the activity's whole life.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTabManageFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.slide_bottom));
            mTabManageFragment.setExitTransition(new Fade());
        }
        // The saved index can exceed the number of tabs actually created. For example, a saved 4
        // with one new tab makes getCurrentBrowserFragment fall back to 0.
        curBrowserIndex = sp.getInt(getString(R.string.pref_key_current_tab), 0);
        mBrowserFragmentList = new ArrayList<>();
        List<Tab> tabList = LitePal.findAll(Tab.class);
        // Tabs are restored only when the restore preference is on and at least one Tab row
        // exists. Otherwise one fresh tab is created.
        if (sp.getBoolean(getString(R.string.pref_key_restore_tabs), false) && tabList != null && tabList.size() > 0) {
            for (int i = 0; i < tabList.size(); i++) {
                Tab tab = tabList.get(i);
                // The Tab row's database id goes to the fragment together with the stored URL and
                // title.
                BrowserFragment myBrowserFragment = BrowserFragment.newInstance(tab.getUrl(), tab.getTitle(), tab.getId());
                mBrowserFragmentList.add(myBrowserFragment);
                // Every restored tab is added hidden. The show call before commit then makes only
                // the current tab visible.
                transaction.add(R.id.main_container, myBrowserFragment).hide(myBrowserFragment).addToBackStack(null);
            }
        } else {
            // Without restore, the stored rows are dropped and a new Tab row becomes the only tab.
            LitePal.deleteAll(Tab.class);
            mBrowserFragmentList.add(newBrowserFragment());
            transaction.add(R.id.main_container, getCurrentBrowserFragment()).addToBackStack(null);
        }
        // The ad blocker is initialised before the transaction that adds the tabs is committed.
        AdBlocker.init(this);
        transaction.show(getCurrentBrowserFragment()).commit();
    }


    /**
     * Night mode paints the status bar with main_bg_night and day mode paints it white. On API 23
     * and above the light-status-bar flag is cleared or set to match, so the icons stay readable
     * against that colour.
     */
    public void setStatusBarColor(boolean nightMode) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what
            // lets setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (nightMode) {
                window.setStatusBarColor(this.getResources().getColor(R.color.main_bg_night));
            } else {
                window.setStatusBarColor(Color.WHITE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The current flags are read and only the light-status-bar bit is changed, so other
            // visibility flags already set are kept.
            int ui = decor.getSystemUiVisibility();
            if (nightMode) {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        }
    }

    /**
     * Every callback looks up the DownloadFile row whose taskid equals the task id. It updates
     * only the first match and does nothing when there is none. Status codes written: 0 pending, 1
     * connected or downloading, 2 completed, 3 paused, 4 error.
     */
    public FileDownloadListener getDownloadListener() {
        if (mDownloadListener == null) {
            mDownloadListener = new FileDownloadListener() {
                @Override
                public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // The int task id is turned into a String by concatenation so it can serve as
                    // the query argument.
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile df = files.get(0);
                        df.setStatus(0);
                        // A size is stored only when it is positive, so a total of 0 or below
                        // never overwrites a size already saved.
                        if (totalBytes > 0) {
                            df.setFileSize(totalBytes);
                        }
                        df.setSavedSize(soFarBytes);
                        df.save();
                        Log.i("br2", "pending total=" + totalBytes);
                    }

                }

                @Override
                public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile df = files.get(0);
                        df.setStatus(1);
                        df.save();
                        Log.d("br2", "connect totoal=" + totalBytes);
                    }

                }

                @Override
                public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Log.i("dl", "soFarBytes=" + soFarBytes + " | taskid=" + task.getId());
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile df = files.get(0);
                        df.setSavedSize(soFarBytes);
                        if (totalBytes > 0) {
                            df.setFileSize(totalBytes);
                        }
                        df.setStatus(1);
                        df.save();
                        // The message carries the updated row to EventBus subscribers.
                        EventBus.getDefault().post(new DownloadMessage(df));
                    }
                    Log.i("br2", "progress files size=" + files.size());
                }

                @Override
                public void blockComplete(BaseDownloadTask task) {
                }

                @Override
                public void completed(BaseDownloadTask task) {
                    Log.i("dl", "completed");
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile df = files.get(0);
                        df.setStatus(2);
                        // completed receives no byte counts, so the final sizes are read from the
                        // task's int-based getters.
                        df.setSavedSize(task.getSmallFileSoFarBytes());
                        df.setFileSize(task.getSmallFileTotalBytes());
                        df.save();
                        EventBus.getDefault().post(new DownloadMessage(df));
                    }
                    Log.i("br2", "completed files size=" + files.size());

                }

                @Override
                public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Log.i("dl", "puased");
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile df = files.get(0);
                        // The saved size is kept so the paused row records how far the download
                        // got.
                        df.setStatus(3);
                        df.setSavedSize(soFarBytes);
                        df.save();
                        EventBus.getDefault().post(new DownloadMessage(df));
                    }

                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    Log.i("dl", "task=" + task.getFilename() + " |error=" + e.getMessage());
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile df = files.get(0);
                        // Only the status changes. The row keeps the sizes from its last progress
                        // update.
                        df.setStatus(4);
                        df.save();
                        EventBus.getDefault().post(new DownloadMessage(df));
                    }

                }

                @Override
                public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                }

                @Override
                public void warn(BaseDownloadTask task) {
                }
            };
        }
        return mDownloadListener;
    }

    @Override
    public void onClick(View v) {
        getSupportFragmentManager().beginTransaction();
        getCurrentBrowserFragment();
        v.getId();
    }

    public void checkPermission() {
        // Runs on API levels above LOLLIPOP, that is 22 and up. Only write permission is checked,
        // but read and write are requested together.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {


            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each requested permission is logged with its grant code. Nothing else in this class
        // reacts to the answer.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                Log.i("MainActivity", "申请的权限为：" + permissions[i] +
                        ",申请结果：" + grantResults[i]);
            }
        }
    }

    /**
     * The change is stored first, and then updateSite is called on the current tab.
     */
    public void updateShortcut(Shortcut shortcut) {
        shortcutController.update(shortcut);
        getCurrentBrowserFragment().updateSite();
    }

    /**
     * The shortcut is removed from the store and from the in-memory list. Unlike add and update,
     * no updateSite call follows.
     */
    public void deleteShortcut(Shortcut shortcut) {
        shortcutController.delete(shortcut);
        shortcuts.remove(shortcut);
    }

    public void addShortcut(Shortcut site) {
        // URLs are unique among shortcuts. A URL that is already stored only shows the
        // shortcut_added toast and changes nothing.
        if (shortcutController.queryByUrl(site.getUrl()) == null) {
            shortcutController.add(site);
            // The new shortcut goes just before the last element. Example: [a, b, c] becomes [a,
            // b, s, c]; a one-element list [x] becomes [s, x].
            if (shortcuts.size() > 1) {
                shortcuts.add(shortcuts.size() - 1, site);
            } else {
                shortcuts.add(0, site);
            }
            // 在隐藏的WebView中加载网站以获取其图标
            if (UrlUtils.isUrl(site.getUrl())) {
                // The first call builds the hidden AgentWeb inside hiddenWebView and loads the
                // site. Later calls reuse it through loadUrl.
                if (hiddenAgentWeb == null) {
                    hiddenAgentWeb = AgentWeb.with(this)
                            .setAgentWebParent(hiddenWebView, -1, new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT))
                            .useDefaultIndicator()
                            .setWebChromeClient(hiddenWebChromeClient)
                            .createAgentWeb()
                            .ready()
                            .go(site.getUrl());
                } else {
                    hiddenAgentWeb.getUrlLoader().loadUrl(site.getUrl());
                }
            }
            // updateSite runs right away with no icon yet. When the icon arrives,
            // hiddenWebChromeClient calls it again.
            getCurrentBrowserFragment().updateSite();
        } else {
            Toast.makeText(this, getString(R.string.shortcut_added), Toast.LENGTH_SHORT).show();
        }
    }

    public List<Shortcut> getShortcuts() {
        return shortcuts;
    }

    public int getCurBrowserIndex() {
        return curBrowserIndex;
    }

    public void setCurBrowserIndex(int index) {
        this.curBrowserIndex = index;
    }

    /**
     * A stale index is clamped to 0 before the lookup. Example: with 3 tabs, index 3 becomes 0.
     * The list must hold at least one fragment when this is called.
     */
    public BrowserFragment getCurrentBrowserFragment() {
        if (curBrowserIndex >= mBrowserFragmentList.size()) {
            curBrowserIndex = 0;
        }
        return mBrowserFragmentList.get(curBrowserIndex);
    }

    /**
     * Returns the field itself, so callers that change the list change the set of tabs this
     * activity tracks.
     */
    public List<BrowserFragment> getBrowserFragmentList() {
        return mBrowserFragmentList;
    }

    /**
     * The Tab row is saved first so it has a database id. The fragment starts with an empty URL
     * and title and is bound to that id. The caller must add it to the list and to a transaction.
     */
    private BrowserFragment newBrowserFragment() {
        Tab tab = new Tab();
        tab.setTitle(getString(R.string.new_tab));
        tab.setUrl("");
        tab.save();
        return BrowserFragment.newInstance("", "", tab.getId());
    }

    /**
     * Takes the favicon from the hidden page and stores it in the shortcut at index size-2, where
     * addShortcut put the newest shortcut. Example: [a, b, s, c] has size 4, so index 2 gives s.
     * The icon is turned into bytes, saved, and the current tab is told to update.
     */
    private WebChromeClient hiddenWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (icon != null) {
                Shortcut shortcut = shortcuts.get(shortcuts.size() - 2);
                if (shortcut != null) {
                    shortcut.setIcon(Utils.Bitmap2Bytes(icon));
                    shortcutController.update(shortcut);
                    getCurrentBrowserFragment().updateSite();
                }
            } else {
                Log.i("icon", "is null");
            }
            // The superclass call keeps the default icon handling after the shortcut is updated.
            super.onReceivedIcon(view, icon);
        }
    };

    @Override
    public void onFragmentInteraction(Bundle bundle) {
        // Each action builds this one transaction. The Bundle must carry "action". "from" is read
        // for every action but only go_url uses it, and that case needs it to be non-null.
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        String action = bundle.getString("action");
        BrowserFragment currentBrowserFragment;
        int index;
        // This local editor shadows the field, and only the cases that write preferences use it.
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_file_name), Activity.MODE_PRIVATE)
                .edit();
        String from = bundle.getString("from");
        switch (action) {
            case "input_url":
                currentBrowserFragment = getCurrentBrowserFragment();
                // The current tab is hidden and a new URL input fragment, prefilled with the tab's
                // URL, takes its place.
                transaction.hide(currentBrowserFragment);
                mInputUrlFragment = InputUrlFragment.newInstance(getCurrentBrowserFragment().getUrl(), "");
                if (mInputUrlFragment.isAdded()) {
                    transaction.show(mInputUrlFragment);
                } else
                    transaction.add(R.id.main_container, mInputUrlFragment);
                transaction.commit();
                break;
            case "go_url":
                currentBrowserFragment = getCurrentBrowserFragment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Clearing the enter transition lets the tab reappear without animation.
                    currentBrowserFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
                }
                // The second argument is true only when the request came from the URL input
                // fragment.
                currentBrowserFragment.goUrl(bundle.getString("url"), from.equals("input_url_fragment"));
                if (currentBrowserFragment.isAdded()) {
                    // The input fragment is removed rather than hidden, so the next input_url
                    // builds a fresh one.
                    transaction.remove(mInputUrlFragment).show(currentBrowserFragment).commit();
                } else
                    transaction.remove(mInputUrlFragment).add(R.id.main_container, currentBrowserFragment).commit();
                break;
            case "close_input_url":
                currentBrowserFragment = getCurrentBrowserFragment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentBrowserFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.no_transition));
                }
                transaction.remove(mInputUrlFragment).show(currentBrowserFragment).commit();
                break;
            case "add_browser_fragment":
                // The tab manager and every existing tab are hidden so that only the new tab
                // shows.
                transaction.hide(mTabManageFragment);
                // 先隐藏之前的主Fragment
                for (BrowserFragment browserFragment : mBrowserFragmentList) {
                    transaction.hide(browserFragment);
                }
                BrowserFragment myBrowserFragment = newBrowserFragment();
                mBrowserFragmentList.add(myBrowserFragment);
                // The new tab becomes current. Its index is not written to preferences here.
                curBrowserIndex = mBrowserFragmentList.size() - 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myBrowserFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.slide_top));
                }
                transaction.add(R.id.main_container, myBrowserFragment).commit();
                break;
            case "clear_browser_fragment":
                // clearBrowserFragment commits its own removal and deletes every Tab row. A single
                // new tab is then added in this second transaction, and its index becomes 0.
                clearBrowserFragment();
                mBrowserFragmentList.add(newBrowserFragment());
                curBrowserIndex = mBrowserFragmentList.size() - 1;
                transaction.hide(mTabManageFragment).add(R.id.main_container, getCurrentBrowserFragment()).commit();
                break;
            case "close_tab_manage_fragment":
                transaction.hide(mTabManageFragment).show(getCurrentBrowserFragment()).commit();
                break;
            case "show_tab_manage_fragment":
                // commitAllowingStateLoss commits even after the activity's state has been saved,
                // at the cost of this change being lost if that state is restored.
                if (mTabManageFragment.isAdded())
                    transaction.hide(getCurrentBrowserFragment()).show(mTabManageFragment).commitAllowingStateLoss();
                else
                    transaction.hide(getCurrentBrowserFragment()).add(R.id.main_container, mTabManageFragment, "TAB_MANAGE_FRAGMENT").commitAllowingStateLoss();
                break;
            case "pop_bottom_menu":
                BottomDialogFragment fragment = new BottomDialogFragment();
                // The bottom menu is added with no container, found only by its "dialog" tag.
                transaction.add(fragment, "dialog").commitAllowingStateLoss();
                break;
            case "change_show_browser_fragment":
                // The position is clamped to the list. Example: with 3 tabs, 5 becomes 2 and -2
                // becomes 0.
                index = bundle.getInt("tab_position", 0);
                if (index < 0)
                    index = 0;
                if (index >= mBrowserFragmentList.size())
                    index = mBrowserFragmentList.size() - 1;
                myBrowserFragment = mBrowserFragmentList.get(index);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    myBrowserFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.slide_top));
                // getCurrentBrowserFragment is called before curBrowserIndex changes, so the old
                // tab is hidden and the chosen one is shown.
                transaction.hide(mTabManageFragment).hide(getCurrentBrowserFragment()).show(myBrowserFragment).commit();
                curBrowserIndex = index;
                // Saved so the next onCreate starts on this tab when tabs are restored.
                editor.putInt(getString(R.string.pref_key_current_tab), index);
                editor.apply();
                break;
            case "show_bookmark":
                // A new bookmark and history fragment is built each time. close_bookmark removes
                // the one stored here.
                mBookmarkHistoryFragment = BookmarkHistoryFragment.newInstance();
                transaction.add(R.id.main_container, mBookmarkHistoryFragment, "history_bookmark").commit();
                break;
            case "close_bookmark":
                // A non-empty URL sent back by the bookmark screen is loaded in the current tab
                // before the screen is removed.
                if (!TextUtils.isEmpty(bundle.getString("url")))
                    getCurrentBrowserFragment().goUrl(bundle.getString("url"), false);
                transaction.remove(mBookmarkHistoryFragment).commit();
                break;
            case "add_bookmark":
                currentBrowserFragment = getCurrentBrowserFragment();
                // Empty pages and about:blank are skipped, and a URL that already has a bookmark
                // only shows a toast, so each URL is stored once.
                if (!TextUtils.isEmpty(currentBrowserFragment.getUrl()) && !currentBrowserFragment.getUrl().equals("about:blank")) {
                    if (bookmarkController.queryByUrl(currentBrowserFragment.getUrl()) != null) {
                        Toast.makeText(this, getString(R.string.bookmark_existed), Toast.LENGTH_SHORT).show();
                    } else {
                        bookmarkController.add(currentBrowserFragment.getPageTitle(), currentBrowserFragment.getUrl());
                        Toast.makeText(this, getString(R.string.add_bookmark_success), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "show_settings_fragment":
                // The settings instance from onCreate is reused. Because close removes it, the
                // next show adds it again.
                if (mSettingsFragment.isAdded())
                    transaction.show(mSettingsFragment);
                else
                    transaction.add(R.id.main_container, mSettingsFragment, "settings_fragment");

                transaction.hide(getCurrentBrowserFragment()).commit();
                break;
            case "close_settings_fragment":
                transaction.remove(mSettingsFragment).show(getCurrentBrowserFragment()).commit();
                break;
            case "show_clear_data_fragment":
                // Null means not added. Closing removes it and sets it back to null, so the next
                // show creates a new one.
                if (mClearDataFragment == null) {
                    mClearDataFragment = ClearDataFragment.newInstance();
                    transaction.add(R.id.main_container, mClearDataFragment, "clear_data_fragment").commit();
                } else {
                    transaction.show(mClearDataFragment).commit();
                }
                break;
            case "close_clear_data_fragment":
                transaction.remove(mClearDataFragment).commit();
                mClearDataFragment = null;
                break;
            case "show_download_fragment":
                // 当mDownloadFragment不存在的时候,创建一个新的mDownloadFragment
                if (mDownloadFragment == null)
                    mDownloadFragment = DownloadFragment.newInstance();
                // A fragment just recreated after close is not added yet, so it takes the add
                // branch.
                if (mDownloadFragment.isAdded()) {
                    transaction.show(mDownloadFragment).commit();
                } else
                    transaction.add(R.id.main_container, mDownloadFragment, "download_fragment").commit();
                break;
            case "close_download_fragment":
                transaction.remove(mDownloadFragment).commit();
                mDownloadFragment = null;
                break;
            case "upgrade_browser_setting":
                // The saved no-picture setting is applied to every tab that has an AgentWeb. Tabs
                // without one are skipped.
                for (BrowserFragment browserFragment : mBrowserFragmentList) {
                    // 1:: 切换图片加载模式
                    if (browserFragment != null && browserFragment.getAgentWeb() != null) {
                        // 设置是否取消加载图片
                        browserFragment.getAgentWeb().getAgentWebSettings().getWebSettings().setBlockNetworkImage(sp.getBoolean(getString(R.string.pref_key_no_picture), false));
                    }

                }
                break;
            case "switch_night_mode":
                // The old value is read, then its inverse is stored. The old value picks the
                // direction: false means night mode is being turned on.
                boolean nightMode = sp.getBoolean(getString(R.string.pref_key_night_mode), false);
                editor.putBoolean(getString(R.string.pref_key_night_mode), !nightMode);
                editor.apply();
                if (!nightMode) {
                    for (BrowserFragment browserFragment : mBrowserFragmentList) {
                        browserFragment.openNightMode();
                        browserFragment.refreshUI();
                    }
                    // Turning night on changes the tabs first and then the status bar and skin.
                    // Turning it off restores the theme first and then the tabs.
                    setStatusBarColor(true);
                    SkinCompatManager.getInstance().loadSkin("night", null, 1);
                } else {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                    setStatusBarColor(false);
                    for (BrowserFragment browserFragment : mBrowserFragmentList) {
                        browserFragment.closeNightMode();
                        browserFragment.refreshUI();
                    }
                }
                break;
            case "switch_incognito_mode":
                // Same toggle pattern as night mode. The toast reports the new state, and every
                // tab refreshes its tab background.
                boolean incognitoMode = sp.getBoolean(getString(R.string.pref_key_incognito_mode), false);
                editor.putBoolean(getString(R.string.pref_key_incognito_mode), !incognitoMode);
                editor.apply();
                if (!incognitoMode) {
                    Toast.makeText(this, getString(R.string.incognito_on), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.incognito_off), Toast.LENGTH_SHORT).show();
                }
                for (BrowserFragment browserFragment : mBrowserFragmentList) {
                    browserFragment.updateTabBg();
                }
                break;
            case "switch_desktop_mode":
                // desktop holds the old value, so true means desktop mode was on and the mobile
                // agent is now applied. Example: stored false becomes true and desktopUa is set.
                boolean desktop = sp.getBoolean(getString(R.string.pref_key_desktop), false);
                editor.putBoolean(getString(R.string.pref_key_desktop), !desktop);
                editor.apply();
                String desktopUa = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";
                String mobileUa = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 10 Build/MOB31T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";
                String ua;
                if (desktop) ua = mobileUa;
                else ua = desktopUa;
                for (BrowserFragment browserFragment : mBrowserFragmentList) {
                    if (browserFragment != null && browserFragment.getAgentWeb() != null) {
                        // 设置用户代理
                        browserFragment.getAgentWeb().getAgentWebSettings().getWebSettings()
                                .setUserAgentString(ua);

                    }
                }
                // Only the current tab reloads, so its page is fetched again with the new user
                // agent. Other tabs send it with their next load.
                if (getCurrentBrowserFragment().getAgentWeb() != null)
                    getCurrentBrowserFragment().getAgentWeb().getWebCreator().getWebView().reload();
                break;
            case "open_full_mode":
                getCurrentBrowserFragment().switchFullMode(true);
                break;
            case "download_page":
                getCurrentBrowserFragment().downloadPage();
                break;
            case "find_on_page":
                getCurrentBrowserFragment().switchFindOnPage(true);
                break;
            case "scan":
                getCurrentBrowserFragment().scan();
                break;
            case "exit_app":
                // finish closes this activity.
                finish();
                break;
            case "go_home":
                // The current tab shows its home page. The back stack holds only the transaction
                // built in onCreate, which adds the tabs, so it is not popped here.
                getCurrentBrowserFragment().goHome();
                break;
            default:
        }
    }

    /**
     * Closes the download fragment the same way close_download_fragment does and shows the current
     * tab. It then sets the tab's URL to preURL before loading URL with goUrl(..., false).
     */
    public void openDownloadPage(String URL, String preURL) {
        getSupportFragmentManager().beginTransaction().remove(mDownloadFragment).show(getCurrentBrowserFragment()).commit();
        mDownloadFragment = null;
        getCurrentBrowserFragment().setUrl(preURL);
        getCurrentBrowserFragment().goUrl(URL, false);
    }

    /**
     * Removes every tab fragment in one transaction, empties the list, resets the index and
     * deletes every Tab row. No tab is left afterwards, so the caller must add one before calling
     * getCurrentBrowserFragment.
     */
    private void clearBrowserFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BrowserFragment browserFragment : mBrowserFragmentList) {
            transaction.remove(browserFragment);
        }
        transaction.commit();
        mBrowserFragmentList.clear();
        curBrowserIndex = 0;
        LitePal.deleteAll(Tab.class);
    }

    /**
     * Callback contract that hands over a single Bundle of arguments.
     */
    public interface OnActivityInteractionListener {
        void onActivityInteraction(Bundle args);
    }

    /**
     * The lifecycle overrides below only call the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
