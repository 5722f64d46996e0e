/*
 * Dialog for adding a shortcut or editing an existing one. A Shortcut passed to newInstance
 * pre-fills the name and URL fields and puts the dialog in edit mode. Confirm checks that both
 * fields are filled, turns input that is not a URL into a search URL, and hands the result to the
 * host. The host must be MainActivity, since confirm casts the context to it to add or update the
 * shortcut.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.Shortcut;
import com.calvalio.fastbrowser.utils.UrlUtils;

import java.io.ByteArrayOutputStream;

public class ShortcutFragment extends DialogFragment implements View.OnClickListener {

    private TextView close;
    private TextView confirm;
    private Context mCtx;
    private TextInputEditText edtName, edtUrl;
    private TextInputLayout nameLayout, urlLayout;
    private Shortcut mShortcut;
    private CoordinatorLayout hiddenWebview;
    private AgentWeb mAgentWeb;

    /**
     * Logs when a page reports a null icon, then defers to the library's own handling in either
     * case.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedIcon(WebView webView, Bitmap icon) {
            if (icon == null) {
                Log.i("icon", "is null");
            }
            super.onReceivedIcon(webView, icon);
        }
    };

    public ShortcutFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShortcutFragment.
     */
    public static ShortcutFragment newInstance(Shortcut shortcut) {
        // Arguments are set only for a non-null shortcut. A new-shortcut dialog therefore has null
        // arguments, mShortcut stays null, and confirm takes the add path.
        ShortcutFragment fragment = new ShortcutFragment();
        Bundle args = new Bundle();
        if(shortcut != null) {
            args.putSerializable("shortcut", shortcut);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShortcut = (Shortcut) getArguments().getSerializable("shortcut");
        }
        // A frameless dialog, styled by MiddleDialogStyle.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shortcut, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        close = view.findViewById(R.id.close_dialog);
        confirm = view.findViewById(R.id.confirm);
        edtName = view.findViewById(R.id.edt_site_name);
        edtUrl = view.findViewById(R.id.edt_site_url);
        nameLayout = view.findViewById(R.id.edt_name_layout);
        urlLayout = view.findViewById(R.id.edt_url_layout);

        // Edit mode shows the current title and URL. Add mode leaves both fields empty.
        if(mShortcut != null) {
            edtName.setText(mShortcut.getTitle());
            edtUrl.setText(mShortcut.getUrl());
        }

        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.confirm:
                // Both fields are checked before the result is used, so empty name and URL fields
                // show both errors at once, together with the toast.
                boolean ready = true;
                if (TextUtils.isEmpty(edtName.getText().toString())) {
                    nameLayout.setError(getString(R.string.name_required));
                    nameLayout.setErrorEnabled(true);
                    ready = false;
                } else {
                    nameLayout.setErrorEnabled(false);
                }

                if (TextUtils.isEmpty(edtUrl.getText().toString())) {
                    urlLayout.setError(getString(R.string.url_required));
                    urlLayout.setErrorEnabled(true);
                    ready = false;
                } else {
                    urlLayout.setErrorEnabled(false);
                }

                if (ready) {
                    String siteUrl = edtUrl.getText().toString();
                    // Text that is not a URL becomes a search: the saved engine's search prefix
                    // followed by the encoded input. The default here is lowercase "google".
                    if (UrlUtils.isUrl(siteUrl))
                        siteUrl = UrlUtils.checkUrl(siteUrl);
                    else {
                        SharedPreferences sp
                                = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        String searchEngine
                                = sp.getString(getString(R.string.pref_key_search_engine), "google");
                        siteUrl = UrlUtils.getSearchUrl(searchEngine) + Uri.encode(siteUrl);
                    }


                    Bitmap bitmap
                            = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.earth);

                    // Edit the given shortcut, or build a new one with the default icon
                    Shortcut shortcut = mShortcut;
                    if(shortcut == null) {
                        shortcut = new Shortcut();
                        // Only new shortcuts get the bundled earth icon, stored as PNG bytes. An
                        // edited shortcut keeps its existing icon. PNG is lossless, so the quality
                        // value of 100 does not change the output.
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        shortcut.setIcon(os.toByteArray());
                    }
                    shortcut.setUrl(siteUrl);
                    shortcut.setTitle(edtName.getText().toString());

                    // When editing, shortcut is the same object as mShortcut and was changed in
                    // place above, so the host is asked to update it rather than add a copy.
                    if(mShortcut != null)
                        ((MainActivity) mCtx).updateShortcut(shortcut);
                    else
                        ((MainActivity) mCtx).addShortcut(shortcut);
                    dismiss();
                } else {
                    Toast.makeText(mCtx, "Name and Url is required", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for preferences, resources, the toast and the host cast. It is cleared in onDetach.
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }
}
