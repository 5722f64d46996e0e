/*
 * Asks the user to confirm a download in a frameless dialog that shows an editable file name and
 * the formatted size. The factory stores the name, size, URL and MIME type as arguments, onCreate
 * reads them back, and onViewCreated fills the views and routes both buttons to onClick.
 * Confirming requests write access to external storage at runtime. Once it is granted, the host
 * MainActivity's current browser fragment starts the download under the name as edited. The
 * context from onAttach gates each step and is cleared in onDetach.
 */
package com.calvalio.fastbrowser.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calvalio.fastbrowser.MainActivity;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.utils.Utils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link DownloadConfirmDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadConfirmDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_FNAME = "file_name";
    private static final String ARG_FSIZE = "file_size";
    private static final String ARG_MIMETYPE = "mime_type";
    private static final String ARG_URL = "url";

    private String fileName;
    private String mimeType;
    /**
     * Size passed to the factory. It is shown through Utils.getPrintSize and forwarded unchanged
     * to downloadFile.
     */
    private long fileSize;
    private String url;

    private Context mCtx;
    /**
     * Kept as a field so the granted-permission callback reads the name the user typed, not the
     * one passed in.
     */
    private EditText edtFileName;

    public DownloadConfirmDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param fileName the file name
     * @param fileSize the file size
     * @param url      the download url
     * @param mimeType the file type
     * @return A new instance of fragment DownloadConfirmDialog.
     */
    public static DownloadConfirmDialog newInstance(String fileName, long fileSize, String url, String mimeType) {
        DownloadConfirmDialog fragment = new DownloadConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ARG_FNAME, fileName);
        args.putString(ARG_URL, url);
        args.putLong(ARG_FSIZE, fileSize);
        args.putString(ARG_MIMETYPE, mimeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileName = getArguments().getString(ARG_FNAME);
            url = getArguments().getString(ARG_URL);
            fileSize = getArguments().getLong(ARG_FSIZE);
            mimeType = getArguments().getString(ARG_MIMETYPE);
        }
        setStyle(STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_download_confirm_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtFileName = view.findViewById(R.id.dl_file_name);
        // The field starts with the suggested name, which the user may change before confirming.
        edtFileName.setText(fileName);
        TextView fSize = view.findViewById(R.id.dl_file_size);
        fSize.setText(Utils.getPrintSize(fileSize));
        TextView txtClose = view.findViewById(R.id.close_dialog);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        txtClose.setOnClickListener(this);
        TextView txtConfirm = view.findViewById(R.id.confirm);
        txtConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_dialog) {
            dismiss();
        } else if (id == R.id.confirm) {
            // Confirm does nothing while the fragment is not attached, because both the permission
            // request and the download need the host.
            if (mCtx != null) {
                AndPermission.with(this)
                        .runtime()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // Checked again because the permission result arrives later,
                                // possibly after onDetach has cleared mCtx.
                                if (mCtx != null) {
                                    // The cast assumes the host activity is MainActivity; any
                                    // other host throws ClassCastException here.
                                    MainActivity activity = (MainActivity) mCtx;
                                    activity.getCurrentBrowserFragment().downloadFile(edtFileName.getText().toString(), url, mimeType, fileSize);
                                    Toast.makeText(mCtx, R.string.dl_start, Toast.LENGTH_SHORT).show();
                                    DownloadConfirmDialog.this.dismiss();
                                }
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // On denial the dialog just closes, with no download and no toast.
                                Log.i("dl", "deny permission + ");
                                DownloadConfirmDialog.this.dismiss();
                            }
                        })
                        .start();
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
