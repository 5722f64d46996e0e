/*
 * Shows a clear-data screen with three checkboxes, for disk cache, cookies and browsing history,
 * and a button that clears whatever is checked. One click clears each checked option on its own,
 * and a toast then reports either that nothing was selected or that clearing succeeded. Leaving
 * through the top-bar back area or the system back key does not pop the fragment directly. Instead
 * it asks the host activity, through OnFragmentInteractionListener, to close it.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.just.agentweb.AgentWebConfig;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.History;
import com.calvalio.fastbrowser.models.InputHistory;

import me.yokeyword.fragmentation.SupportFragment;

import org.litepal.LitePal;

public class ClearDataFragment extends SupportFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private Context mCtx;
    private CheckBox checkBoxCache,checkBoxCookie,checkBoxHistory;
    private ImageView imgBack;

    private String mParam1;
    private String mParam2;
    private LinearLayout topBarLayout;

    public ClearDataFragment() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ClearDataFragment.
     */
    public static ClearDataFragment newInstance() {
        // No arguments bundle is attached, so onCreate finds getArguments() null and mParam1 and
        // mParam2 stay null.
        ClearDataFragment fragment = new ClearDataFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_clear_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout backLayout=view.findViewById(R.id.common_topbar_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView title=view.findViewById(R.id.common_toolbar_title);
        title.setText(getString(R.string.clear_data));
        imgBack=view.findViewById(R.id.common_img_back);
        checkBoxHistory=view.findViewById(R.id.checkbox_clear_history);
        checkBoxCookie=view.findViewById(R.id.checkbox_clear_cookies);
        checkBoxCache=view.findViewById(R.id.checkbox_clear_cache);
        TextView clear=view.findViewById(R.id.clear_history);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true only if no box is checked; each checked box runs its own clear, so
                // all three can run in one click.
                boolean nothingChecked=true;
                if (checkBoxCache.isChecked()){
                    AgentWebConfig.clearDiskCache(mCtx);
                    nothingChecked=false;
                }
                if (checkBoxCookie.isChecked()){
                    AgentWebConfig.removeAllCookies();
                    nothingChecked=false;
                }
                if (checkBoxHistory.isChecked()){
                    // History clearing deletes every row of both the History and InputHistory
                    // tables.
                    LitePal.deleteAll(History.class);
                    LitePal.deleteAll(InputHistory.class);
                    nothingChecked=false;
                }
                if (nothingChecked){
                    Toast.makeText(mCtx, getString(R.string.you_need_check_one_item), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(mCtx, getString(R.string.clear_history_success), Toast.LENGTH_SHORT).show();
                }
            }
        });
        topBarLayout=view.findViewById(R.id.common_top_bar_layout);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    @Override
    public boolean onBackPressedSupport() {
        this.goBack();
        return true;
    }
    /**
     * The host routes on this from/action pair; from is settings_fragment rather than this class's
     * name, and the host must match that exact value.
     */
    private void goBack(){
        Bundle bundle=new Bundle();
        bundle.putString("from","settings_fragment");
        bundle.putString("action","close_clear_data_fragment");
        mListener.onFragmentInteraction(bundle);
    }
}
