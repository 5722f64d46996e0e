/*
 * Address-entry screen for the browser: an edit box for a URL or search text, the saved input
 * history (shown while the box is empty) and a suggestion list from bookmarks and browsing history
 * (shown once text is typed). Every way of submitting (search button, Enter key, tapping a history
 * or suggestion row) sets mUrl and calls goUrl, which turns the text into a URL or a search-engine
 * query and hands it to the host activity as a Bundle through OnFragmentInteractionListener.
 * Closing sends a Bundle of the same shape with another action. onAttach must run first, because
 * it stores the context, listener and SharedPreferences that onViewCreated, goUrl and the popups
 * use. Two popups let the user switch the stored search engine or delete or copy a history entry.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.adapters.InputCompleteAdapter;
import com.calvalio.fastbrowser.adapters.InputHistoryAdapter;
import com.calvalio.fastbrowser.adapters.SearchEnginesAdapter;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.Bookmark;
import com.calvalio.fastbrowser.models.History;
import com.calvalio.fastbrowser.models.InputComplete;
import com.calvalio.fastbrowser.models.InputHistory;
import com.calvalio.fastbrowser.models.SearchEngineItem;
import com.calvalio.fastbrowser.utils.DensityUtils;
import com.calvalio.fastbrowser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.yokeyword.fragmentation.SupportFragment;

import org.litepal.LitePal;

public class InputUrlFragment extends SupportFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_PARAM2 = "param2";
    
    private EditText mEdtUrl;
    private LinearLayout mSearch, mCancel;
    private ImageView mClear, mLine;
    private LinearLayout mRightContainer;

    private OnFragmentInteractionListener mListener;

    /**
     * Text to open; goUrl reads it, so every submit path assigns it just before calling goUrl.
     */
    private String mUrl;
    private String mParam2;

    private Context mCtx;
    private RelativeLayout clearLayout;

    private ListView lvHistory;
    private InputHistoryAdapter mInputHistoryAdapter;
    private ListView mCompleteListView;
    private InputCompleteAdapter mInputCompleteAdapter;

    /**
     * The same list instances are given to the adapters, so they are changed in place and followed
     * by notifyDataSetChanged instead of being replaced.
     */
    private List<InputHistory> historyList;
    private List<InputComplete> completeList;
    
    private LinearLayout topBarLayout;
    
    private ImageView imgClearHistory;
    private ImageView imgSearchIcon;
    
    private PopupWindow mDelPopupWindow;
    private PopupWindow mSearchPopupWindow;
    
    /**
     * Opened in onAttach from the preference file that the engine popup writes, so goUrl and the
     * icon lookup see the engine the user picked.
     */
    private SharedPreferences sp;
    /**
     * Packs both values into the arguments Bundle so onCreate can restore them.
     */
    public static InputUrlFragment newInstance(String url, String param2) {
        InputUrlFragment fragment = new InputUrlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InputUrlFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_input_url, container, false);
    }

    /**
     * Depends on mCtx and sp, which onAttach sets; it wires all listeners, fills the box and loads
     * history from LitePal.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCancel = view.findViewById(R.id.ll_back);
        mSearch = view.findViewById(R.id.ll_search);
        mEdtUrl = view.findViewById(R.id.edt_url);
        mClear = view.findViewById(R.id.img_clear);
        mLine = view.findViewById(R.id.img_line);
        mRightContainer = view.findViewById(R.id.ly_url_r_container);
        clearLayout = view.findViewById(R.id.input_url_clear_layout);
        mCompleteListView = view.findViewById(R.id.complete_list);
        lvHistory = view.findViewById(R.id.input_url_history);
        imgSearchIcon = view.findViewById(R.id.input_search_icon);
        completeList = new ArrayList<>();
        
        // The adapter gets the completeList instance that switchComplete clears and refills.
        mInputCompleteAdapter=new InputCompleteAdapter(mCtx,completeList);
		mCompleteListView.setAdapter(mInputCompleteAdapter);
		
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeInputFragment();
            }
        });
        
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	mEdtUrl.setText("");
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mUrl=mEdtUrl.getText().toString();
				goUrl();
        }
			
        });
        

        // Enter is handled only on ACTION_DOWN, so one key press does not submit twice (down and
        // up); returning false leaves the event unconsumed for default handling.
        mEdtUrl.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event!=null&&keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
					mUrl=mEdtUrl.getText().toString();
					goUrl();
				}
				return false;
			}
		});
        mEdtUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text shows only the cancel button; any text shows clear, divider and
                // search and hides cancel. Either way the lists are switched to match.
                if (TextUtils.isEmpty(editable.toString())) {
                    mClear.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mCancel.setVisibility(View.VISIBLE);
                    mSearch.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                    mSearch.setVisibility(View.VISIBLE);
                    mCancel.setVisibility(View.GONE);
                }
                
                switchComplete(mEdtUrl.getText().toString());
            }
        });
        
        // Casting the context assumes the host is MainActivity.
        setUrl(((MainActivity) mCtx).getCurrentBrowserFragment().getUrl());
        // Replaces what setUrl just put in the box with mUrl from the arguments; a null mUrl
        // leaves the box empty and skips selectAll below.
        mEdtUrl.setText(mUrl);

        // 全选地址
        if(!TextUtils.isEmpty(mUrl)) mEdtUrl.selectAll();
        // Focus plus showSoftInput opens the keyboard straight away.
        mEdtUrl.setFocusable(true);
        mEdtUrl.setFocusableInTouchMode(true);
        mEdtUrl.requestFocus();
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEdtUrl, 0);
        
        // Newest entries first, so row 0 is the most recent input.
        historyList = LitePal.order("createdat desc").find(InputHistory.class);

        for (InputHistory h : historyList) {
            Log.i("input url", h.getCreatedAt() + "||" + h.getTitle());
        }
        
       // 创建adapter 把历史记录传进去
     mInputHistoryAdapter = new InputHistoryAdapter(mCtx, historyList);
        
        lvHistory.setAdapter(mInputHistoryAdapter);

        // The clear-history row only appears when there is at least one entry.
        if(historyList.size()>0){
        	clearLayout.setVisibility(View.VISIBLE);
        }
        
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes historyList directly, since the adapter was built on
                // that list.
                mUrl = historyList.get(i).getUrl();
                goUrl();
            }
        });
        
        lvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
				int[] location=new int[2];
				view.getLocationInWindow(location);
				int x=location[0];
				int y=location[1];

				// Example at density 3 with a 1920px screen: height is 330px and space 150px; for
				// an item at y=1600, 1600+330+50=1980 exceeds 1920, so py=1600-330-150=1120.
				// showDelPopupWindow later adds 50dp (150px), so the popup is drawn at 1270.
				int screenHeight=getResources().getDisplayMetrics().heightPixels;
				int height = DensityUtils.dip2px(mCtx, 110);
				int space = DensityUtils.dip2px(mCtx, 50);
				int py = y;
				// Show the popup above the item when it would run off the bottom of the screen
				if (y + height + 50 > screenHeight) {
					py = y - height - space;
				}

				showDelPopupWindow(i, x, py);
				return true;
            }
        });
        
        mCompleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mUrl = completeList.get(i).getUrl();
                goUrl();
            }
        });
        topBarLayout = view.findViewById(R.id.input_top_bar_layout);
        
        imgClearHistory = view.findViewById(R.id.input_url_clear_history);
        imgClearHistory.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Deletes every InputHistory row in the database, then empties the shared list so
                 // the adapter shows nothing.
                 LitePal.deleteAll(InputHistory.class);
                 // 清空历史
                 if(historyList != null){
                	 historyList.clear();
                 }
                 // 更新ListView
                 mInputHistoryAdapter.notifyDataSetChanged();
                 clearLayout.setVisibility(View.GONE);
             }
         });
        
        // 显示默认搜索引擎
        imgSearchIcon.setImageResource(mCtx.getResources().getIdentifier(
        		sp.getString(getString(R.string.pref_key_search_engine), "google").toLowerCase(), "drawable", mCtx.getPackageName()));
        // The icon above is found by using the lowercased stored engine title as a drawable name,
        // e.g. "DuckDuckGo" becomes duckduckgo, which matches the titles the picker saves. Tapping
        // it opens the picker 15dp from the left and 70dp from the top.
        imgSearchIcon.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
            	 showSearchEnginesPopupWindow(DensityUtils.dip2px(mCtx, 15), DensityUtils.dip2px(mCtx, 70));
             }
        });
    }

    /**
     * Empty text shows the history list; otherwise it rebuilds completeList from LIKE '%s%'
     * queries, bookmarks first (type 1) and then history (type 2). urlSet drops a URL already
     * taken from either source, and each source adds at most 4, so there are never more than 8
     * suggestions. Percent or underscore characters typed by the user act as LIKE wildcards.
     */
    private void switchComplete(String s) {
        if (TextUtils.isEmpty(s)) {
            // Gone 联想列表，Visible 历史记录列表
            if(historyList != null && historyList.size()>0){
            	clearLayout.setVisibility(View.VISIBLE);
            }
            lvHistory.setVisibility(View.VISIBLE);
            mCompleteListView.setVisibility(View.GONE);
        } else {
        	clearLayout.setVisibility(View.GONE);
            lvHistory.setVisibility(View.GONE);
            mCompleteListView.setVisibility(View.VISIBLE);
            // 重新查询
            Set<String> urlSet = new HashSet<>();
            int bookCount = 0;
            int historyCount = 0;
            if(this.completeList != null){
            	this.completeList.clear();
            }
            
            List<Bookmark> books = LitePal.where("url like ?", "%" + s + "%").find(Bookmark.class);
            for (Bookmark item : books) {
                // A duplicate URL is skipped without counting. Once 4 are taken, the next row
                // fails the count test and reaches the break.
                if (urlSet.add(item.getUrl()) && bookCount < 4) {
                    this.completeList.add(new InputComplete(item.getUrl(), item.getTitle(), 1));
                    bookCount++;
                } else if (bookCount >= 4) {
                    break;
                }
            }
            List<History> histories = LitePal.where("url like ?", "%" + s + "%").find(History.class);
            for (History item : histories) {
                if (urlSet.add(item.getUrl()) && historyCount < 4) {
                    this.completeList.add(new InputComplete(item.getUrl(), item.getTitle(), 2));
                    historyCount++;
                } else if (historyCount >= 4) {
                    break;
                }
            }
            mInputCompleteAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Hides the keyboard, then builds the go_url Bundle. If UrlUtils.isUrl accepts the text, it is
     * passed through UrlUtils.checkUrl. Otherwise it is treated as a query: with "Bing" stored,
     * "cats dogs" becomes the Bing search URL followed by "cats%20dogs", because Uri.encode
     * escapes the space. With no stored engine, "google" is used.
     */
    private void goUrl(){
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏输入法
       imm.hideSoftInputFromWindow((((MainActivity) mCtx).getWindow().getDecorView()).getWindowToken(),0);
       Bundle bundle = new Bundle();
       bundle.putString("from", "input_url_fragment");
       bundle.putString("action", "go_url");
       if (UrlUtils.isUrl(mUrl)) {
           bundle.putString("url", UrlUtils.checkUrl(mUrl));
       } else {
         
           String searchEngine = sp.getString(getString(R.string.pref_key_search_engine), "google");
           
           Log.i("search", searchEngine + "||" + UrlUtils.getSearchUrl(searchEngine));
            bundle.putString("url", UrlUtils.getSearchUrl(searchEngine)  + Uri.encode(mUrl));
       }

       // mListener is null once onDetach has run, so this call needs the fragment to be attached.
       mListener.onFragmentInteraction(bundle);
    }
    
    /**
     * Sends the close_input_url action to the host, and also hides the keyboard here because this
     * path does not go through goUrl.
     */
    public void closeInputFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "input_url_fragment");
        bundle.putString("action", "close_input_url");
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if(imm != null){
        	imm.hideSoftInputFromWindow(mEdtUrl.getWindowToken(), 0);
        }
        
        mListener.onFragmentInteraction(bundle);
    }

    /**
     * null and "about:blank" both leave the box empty. Any non-empty url, including "about:blank",
     * then selects all and asks for the keyboard. mUrl is not changed here.
     */
    public void setUrl(String url){
    	if(null==url)
    		mEdtUrl.setText("");
    	else if(url.equals("about:blank")){
    		mEdtUrl.setText("");
    	}
    	else
    		mEdtUrl.setText(url);
    	if(!TextUtils.isEmpty(url)){
	    	mEdtUrl.selectAll(); 
        	InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(mEdtUrl, 0);
    	}
    }
    
    /**
     * Hiding clears the box, and the TextWatcher then shows the history list for the next time.
     * Showing refocuses the box, opens the keyboard and reloads history into the same list
     * instance, so entries added while hidden appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
        if (hidden) {
        	mEdtUrl.setText("");
        } else { // 未隐藏，显示并获取焦点，弹出输入法
            mEdtUrl.setFocusable(true);
            mEdtUrl.setFocusableInTouchMode(true);
            mEdtUrl.requestFocus();
            InputMethodManager  imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdtUrl, 0);
            Log.i("history", "show hidden");
            if(this.historyList != null){
            	this.historyList.clear();
            }
            historyList.addAll(LitePal.order("createdat desc").find(InputHistory.class));
             // 通知数据更新
            mInputHistoryAdapter.notifyDataSetChanged();
           
            if(this.historyList.size()>0){
            	clearLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 显示搜索引擎
     * @param x
     * @param y
     */
    private void showSearchEnginesPopupWindow(int x, int y){
    	// Builds and shows a new popup only when none is already showing, so repeated taps do
    	// nothing while it is open.
    	if (mSearchPopupWindow == null || !mSearchPopupWindow.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.search_engines_popup_window, null, false);

            // A freshly inflated view used only as the parent argument of showAtLocation.
            View v = LayoutInflater.from(mCtx).inflate(R.layout.fragment_browser, null);
            mSearchPopupWindow = new PopupWindow(view, DensityUtils.dip2px(mCtx, 150), LinearLayout.LayoutParams.WRAP_CONTENT);
            // A background is set together with outside-touchable and focusable, so a touch
            // outside the popup or the back key closes it.
            mSearchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置触摸外面时消失
            mSearchPopupWindow.setOutsideTouchable(true);
            mSearchPopupWindow.setFocusable(true);

            mSearchPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, x, y);
            ListView lv = view.findViewById(R.id.search_engine_list);
            final ArrayList<SearchEngineItem> items = new ArrayList<>();
            // The six choices; each title is what gets stored, and its lowercase form must match a
            // drawable name for the icon lookup in onViewCreated.
            items.add(new SearchEngineItem("Google", R.drawable.google));
            items.add(new SearchEngineItem("Bing", R.drawable.bing));
            items.add(new SearchEngineItem("Yahoo", R.drawable.yahoo));
            items.add(new SearchEngineItem("DuckDuckGo", R.drawable.duckduckgo));
            items.add(new SearchEngineItem("Baidu", R.drawable.baidu));
            items.add(new SearchEngineItem("Yandex", R.drawable.yandex));
            
            lv.setAdapter(new SearchEnginesAdapter(mCtx, items));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	                	// Updates the icon at once and saves the title under the engine key.
	                	// apply() writes asynchronously, but the in-memory value is updated
	                	// immediately, so the next goUrl search uses the new engine.
	                	SearchEngineItem item = items.get(i);
	                	imgSearchIcon.setImageResource(item.getIcon());
	                	// 切换搜索引擎
                        SharedPreferences.Editor editor = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE).edit();
                        editor.putString(getString(R.string.pref_key_search_engine), item.getTitle());
                        editor.apply();
	                	mSearchPopupWindow.dismiss();
	                }
	            });
        }
    }
    
    /**
     * position is captured by both click handlers, so it must still index the same entry when a
     * button is tapped. The popup is drawn 50dp below the y it receives.
     */
    private void showDelPopupWindow(final int position, int x, int y){
        if(mDelPopupWindow == null || !mDelPopupWindow.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.delete_popup_window, null, false);

             View v = LayoutInflater.from(mCtx).inflate(R.layout.fragment_input_url, null);
             mDelPopupWindow = new PopupWindow(view, DensityUtils.dip2px(mCtx, 120), DensityUtils.dip2px(mCtx, 100));
            mDelPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置触摸外面时消失
            mDelPopupWindow.setOutsideTouchable(true);
            mDelPopupWindow.setFocusable(true);

            mDelPopupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.TOP, x, y + DensityUtils.dip2px(mCtx, 50));
            
            TextView deleteView = view.findViewById(R.id.popup_delete);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 执行删除操作
                	LitePal.delete(InputHistory.class, historyList.get(position).getId());
                	historyList.remove(position);
                	mInputHistoryAdapter.notifyDataSetChanged();
                	mDelPopupWindow.dismiss();
                }
            });

            TextView copyView = view.findViewById(R.id.popup_copy_link);
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	InputHistory item = historyList.get(position);
                	// 拷贝
					ClipboardManager cm = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);  
					// The URL serves both as the clip label and as its URI content.
					cm.setPrimaryClip(ClipData.newRawUri(item.getUrl(), Uri.parse(item.getUrl())));
					Toast.makeText(mCtx, getString(R.string.copy_link_success), Toast.LENGTH_SHORT).show();
                	mDelPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Stores the host as listener and context and opens the preference file. A host that does not
     * implement OnFragmentInteractionListener makes attachment fail with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mCtx = context;
            this.sp = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the references to the host activity once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    /**
     * Returning true tells the Fragmentation library that back was handled, so it closes through
     * the listener instead of the default pop.
     */
    @Override
    public boolean onBackPressedSupport() {
        closeInputFragment();
        return true;
    }
}
