/*
 * Edits a bookmark's name and URL in a frameless dialog. The factory stores the dialog title and
 * the bookmark as a Serializable argument; onCreate reads both, and onViewCreated fills the fields
 * from the bookmark when one was given. On confirm, onClick validates both fields, turns the URL
 * input into a usable URL and saves the bookmark. It then tells the fragment tagged
 * history_bookmark to leave its selection mode before dismissing. The context captured in onAttach
 * supplies the preference file and the toasts, and it is cleared in onDetach.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.Bookmark;
import com.calvalio.fastbrowser.utils.UrlUtils;

public class EditBookmark extends DialogFragment implements View.OnClickListener {
    private static final String ARG_TITLE = "dialog_title";
    private static final String ARG_SITE = "data";

    private String mTitle;
    /**
     * Bookmark being edited, read from the arguments. When it is null, confirming only validates
     * and dismisses without saving.
     */
    private Bookmark bookmark;
    private Context mCtx;

    //view
    private TextView txtTitle;
    private TextView close;
    private TextView confirm;
    private TextInputEditText edtName;
    private TextInputEditText edtUrl;
    private TextInputLayout nameLayout;
    private TextInputLayout urlLayout;

    public EditBookmark() {
        // Required empty public constructor
    }

    /**
     * bookmark goes in as a Serializable and is read back in onCreate with getSerializable and a
     * cast.
     */
    public static EditBookmark newInstance(String title, Bookmark bookmark) {
        EditBookmark fragment = new EditBookmark();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_SITE, bookmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            bookmark = (Bookmark) getArguments().getSerializable(ARG_SITE);
        }
        setStyle(STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_bookmark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = view.findViewById(R.id.edit_bookmark_title);
        txtTitle.setText(mTitle);
        close = view.findViewById(R.id.close_dialog);
        confirm = view.findViewById(R.id.confirm);
        edtName = view.findViewById(R.id.edt_site_name);
        edtUrl = view.findViewById(R.id.edt_site_url);
        nameLayout = view.findViewById(R.id.edt_name_layout);
        urlLayout = view.findViewById(R.id.edt_url_layout);
        // The fields are prefilled only when a bookmark was passed; otherwise they start empty.
        if (bookmark != null) {
            edtName.setText(bookmark.getTitle());
            edtUrl.setText(bookmark.getUrl());
        }
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_dialog) {
            dismiss();
        } else if (id == R.id.confirm) {
            // Each field is checked on its own so both errors can show together. For example, an
            // empty name with a filled URL flags only the name layout and clears any earlier URL
            // error.
            if (TextUtils.isEmpty(edtName.getText().toString())) {
                nameLayout.setError(getString(R.string.name_required));
                nameLayout.setErrorEnabled(true);
            } else {
                nameLayout.setErrorEnabled(false);
            }
            if (TextUtils.isEmpty(edtUrl.getText().toString())) {
                urlLayout.setError(getString(R.string.url_required));
                urlLayout.setErrorEnabled(true);
            } else {
                urlLayout.setErrorEnabled(false);
            }

            // If either field is empty, confirming stops here with a toast and leaves the dialog
            // open.
            if (TextUtils.isEmpty(edtName.getText().toString()) || TextUtils.isEmpty(edtUrl.getText().toString())) {
                Toast.makeText(mCtx, "Name and Url is required", Toast.LENGTH_SHORT).show();
            } else {
                String url = edtUrl.getText().toString();
                // Input that is not a URL is treated as search text, encoded and appended to the
                // search URL of the stored engine, or of "google" when none is stored.
                if (UrlUtils.isUrl(url)) {
                    // Input that UrlUtils.isUrl accepts goes through checkUrl and is stored in the
                    // form it returns.
                    url = UrlUtils.checkUrl(url);
                } else {
                    String defaultSearch = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE).getString(getString(R.string.pref_key_search_engine), "google");
                    url = UrlUtils.getSearchUrl(defaultSearch) + Uri.encode(url);
                }

                if (bookmark != null) {
                    bookmark.setTitle(edtName.getText().toString());
                    bookmark.setUrl(url);
                    // save() writes the changed title and URL back through the bookmark's own
                    // persistence.
                    bookmark.save();
                    // The history and bookmark list is told to leave its selection mode; if that
                    // fragment is not found, the dialog still closes.
                    BookmarkHistoryFragment bhf = (BookmarkHistoryFragment) getFragmentManager().findFragmentByTag("history_bookmark");
                    if (bhf != null) {
                        bhf.closeChoose();
                    }
                }

                dismiss();
            }
        }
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
}
