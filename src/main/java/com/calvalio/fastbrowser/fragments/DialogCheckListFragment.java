/*
 * Shows a titled single-choice list in a frameless dialog and stores the picked item's value in
 * the app's shared preferences under the key it was created with. newInstance packs the title,
 * items and key into the arguments; onCreate unpacks them, and onViewCreated binds the list to a
 * CheckListAdapter and handles taps. A tap checks one item, writes the preference, refreshes the
 * list and passes the chosen title to the settings fragment. The context captured in onAttach is
 * used for the adapter and the preference file, and it is cleared in onDetach.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.adapters.CheckListAdapter;
import com.calvalio.fastbrowser.models.CheckItem;

import java.util.ArrayList;

public class DialogCheckListFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DATA = "data";
    private static final String ARG_KEY = "sp_key";

    private String mTitle;
    /**
     * Items from the arguments. The adapter shows this same list, so checked flags set here appear
     * after notifyDataSetChanged.
     */
    private ArrayList<CheckItem> mList;
    private Context mCtx;
    private ListView lvCheck;
    /**
     * Preference key that receives the chosen item's value; it is also passed back to the settings
     * fragment.
     */
    private String spKey;
    private TextView txtTitle;

    //adapter
    private ArrayList<CheckItem> checkList;
    private CheckListAdapter checkListAdapter;

    public DialogCheckListFragment() {
        // Required empty public constructor
    }

    /**
     * items should hold Parcelable CheckItem objects, because onCreate reads them back with
     * getParcelableArrayList.
     */
    public static DialogCheckListFragment newInstance(String title, ArrayList items, String spKey) {
        DialogCheckListFragment fragment = new DialogCheckListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_DATA, items);
        args.putString(ARG_KEY, spKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mList = getArguments().getParcelableArrayList(ARG_DATA);
            spKey = getArguments().getString(ARG_KEY);
        }
        setStyle(STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = view.findViewById(R.id.check_list_title);
        txtTitle.setText(mTitle);
        lvCheck = view.findViewById(R.id.check_list);
        checkListAdapter = new CheckListAdapter(mCtx, mList);
        lvCheck.setAdapter(checkListAdapter);
        lvCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every item is unchecked before the tapped one is checked, so exactly one stays
                // selected. For example, with three items and a tap on index 2, only item 2 ends
                // checked.
                for (CheckItem c : mList) {
                    c.setChecked(false);
                }
                CheckItem picked = mList.get(i);
                picked.setChecked(true);

                updatePreference(spKey, picked.getValue());
                checkListAdapter.notifyDataSetChanged();

                // The dialog closes only when a fragment tagged settings_fragment is found;
                // otherwise it stays open and shows the new selection.
                SettingsFragment sf = (SettingsFragment) getFragmentManager().findFragmentByTag("settings_fragment");
                if (sf != null) {
                    sf.updateChecked(spKey, picked.getTitle());
                    DialogCheckListFragment.this.dismiss();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    /**
     * An empty key or value skips the write. apply saves asynchronously, so the value is in memory
     * at once but reaches disk later.
     */
    private void updatePreference(String key, String newValue) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(newValue)) {
            return;
        }
        SharedPreferences sp = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, newValue);
        editor.apply();
    }
}
