/*
 * Lists download records stored with LitePal, keeps them current from EventBus messages and lets
 * the user delete all records or only chosen ones, optionally with their files. onViewCreated
 * loads the records newest first into fileList, which DownloadAdapter displays. It also wires the
 * toolbar, a long press that enters selection mode, and the Clear dialog. fileList is shared: the
 * adapter, the delete handler, onMessageEvent and mHandler all read or change it, and each change
 * is followed by notifyDataSetChanged. The flags deleteAll and editing track whether Clear removes
 * everything or only checked records; closeChoose and changeStatus reset them together. Closing is
 * delegated to the host through OnFragmentInteractionListener.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.adapters.DownloadAdapter;
import com.calvalio.fastbrowser.interfaces.OnFragmentInteractionListener;
import com.calvalio.fastbrowser.models.DownloadFile;
import com.calvalio.fastbrowser.models.DownloadMessage;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * A simple {@link SupportFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DownloadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadFragment extends SupportFragment {

    /**
     * Host activity, set in onAttach. close() sends it the request to hide this fragment.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView rvDlList;
    private DownloadAdapter downloadAdapter;
    /**
     * The same list instance the adapter displays, so additions and removals here show after
     * notifyDataSetChanged.
     */
    private List<DownloadFile> fileList;
    private RelativeLayout noItemLayout;

    private RelativeLayout rlClose;
    private RelativeLayout rlBack;
    private ImageView imgBack;
    private TextView toolbarTitle;
    private TextView txtClear;
    private Context mCtx;
    private LinearLayout topBarLayout;

    /**
     * True outside selection mode, so Clear wipes every record. The long press sets it to false so
     * Clear removes only checked records, and closeChoose sets it back.
     */
    private boolean deleteAll = true;
    /**
     * Mirrors the dialog's checkbox and decides whether files on disk are removed along with the
     * records.
     */
    private boolean deleteFile = false;
    /**
     * True while selection mode is on; in that mode the back key leaves selection mode instead of
     * closing.
     */
    private boolean editing = false;

    public DownloadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlClose = view.findViewById(R.id.common_close_choose);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving selection mode needs both calls. closeChoose restores the adapter and
                // the flags, and changeStatus swaps the buttons, resets the title and unchecks
                // every record.
                DownloadFragment.this.closeChoose();
                DownloadFragment.this.changeStatus(false);
            }
        });
        imgBack = view.findViewById(R.id.common_img_back);
        txtClear = view.findViewById(R.id.dl_clear);
        toolbarTitle = view.findViewById(R.id.common_toolbar_title);
        toolbarTitle.setText(R.string.dl_title);
        rlBack = view.findViewById(R.id.common_topbar_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("test", "click close");
                DownloadFragment.this.close();
            }
        });
        noItemLayout = view.findViewById(R.id.no_item_layout);
        noItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty-state layout pauses every FileDownloader task.
                FileDownloader.getImpl().pauseAll();
            }
        });

        rvDlList = view.findViewById(R.id.dl_list);
        rvDlList.setLayoutManager(new LinearLayoutManager(mCtx));
        // Newest records come first, ordered by the downloaddate column in descending order.
        fileList = LitePal.order("downloaddate desc").find(DownloadFile.class);
        // With no records the list is hidden until a download event adds one; the adapter is
        // built either way.
        if (fileList.isEmpty()) {
            txtClear.setVisibility(View.GONE);
            rvDlList.setVisibility(View.GONE);
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            noItemLayout.setVisibility(View.GONE);
            rvDlList.setVisibility(View.VISIBLE);
        }
        // mHandler is handed to the adapter; a message with what == UPGRADE_CHOOSED recounts the
        // checked items for the title.
        downloadAdapter = new DownloadAdapter(fileList, mCtx,mHandler);
        rvDlList.setAdapter(downloadAdapter);
        // The pressed position is not used. A long press on any row enters selection mode with
        // nothing checked and the title reading none selected.
        downloadAdapter.setOnItemLongClickListener(new DownloadAdapter.OnItemLongClickListener() {
            @Override
            public void onClick(int pos) {
                downloadAdapter.setEditing(true);
                DownloadFragment.this.changeStatus(true);
                DownloadFragment.this.setChoosedNum(0);
                downloadAdapter.notifyDataSetChanged();
                deleteAll = false;
            }
        });

        txtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's checkbox starts unticked, and so does the choice it mirrors.
                deleteFile = false;
                AlertDialog.Builder dialog = new AlertDialog.Builder(mCtx)
                        .setTitle(getString(R.string.delete_confirm_msg))
                        .setMultiChoiceItems(new String[]{getString(R.string.delete_file_same_time)}, new boolean[]{false}, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                deleteFile = b;
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                int deletedCount = 0;
                                // Without a selection, every FileDownloader task, every database
                                // row and the whole list are cleared. Files are removed only when
                                // the checkbox was ticked.
                                if (deleteAll) {
                                    FileDownloader.getImpl().clearAllTaskData();
                                    if (deleteFile) {
                                        for (DownloadFile file : fileList) {
                                            // Each file is looked up by name in the public
                                            // Downloads directory of external storage; a missing
                                            // path or a directory is skipped.
                                            String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName();
                                            File fileToDelete = new File(filePath);
                                            if (fileToDelete.exists() && fileToDelete.isFile()) {
                                                fileToDelete.delete();
                                            }
                                        }
                                    }
                                    LitePal.deleteAll(DownloadFile.class);
                                    fileList.clear();
                                } else {
                                    // Walking backwards keeps the indices still to visit valid
                                    // after a removal. For example, with [A, B, C] and A and C
                                    // checked, j=2 removes C, j=1 skips B and j=0 removes A,
                                    // giving a deletedCount of 2.
                                    for (int j = fileList.size() - 1; j >= 0; j--) {
                                        DownloadFile file = fileList.get(j);
                                        if (file.isChecked()) {
                                            deletedCount++;
                                            String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + file.getFileName();
                                            // In selection mode the file is deleted with the
                                            // record whatever the checkbox says. The task is
                                            // cleared by its id and path, and then the row with
                                            // the same taskid is deleted.
                                            FileDownloader.getImpl().clear(file.getTaskId(), filePath);
                                            File fileToDelete = new File(filePath);
                                            if (fileToDelete.exists() && fileToDelete.isFile()) {
                                                fileToDelete.delete();
                                            }
                                            LitePal.deleteAll(DownloadFile.class, "taskid=?", String.valueOf(file.getTaskId()));
                                            fileList.remove(file);
                                        }
                                    }
                                    // Confirming with nothing checked deletes nothing and only
                                    // shows a toast asking for at least one item.
                                    if (deletedCount == 0) {
                                        if (mCtx != null) {
                                            Toast.makeText(mCtx, getString(R.string.dl_at_least_one), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (mCtx != null) {
                                            Toast.makeText(mCtx, getString(R.string.dl_delete_success), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                // Once the list is empty, the Clear button hides and the
                                // empty-state layout shows.
                                if (fileList.isEmpty()) {
                                    txtClear.setVisibility(View.GONE);
                                    noItemLayout.setVisibility(View.VISIBLE);
                                }
                                // Both paths end by leaving selection mode, which also sets
                                // deleteAll back to true.
                                closeChoose();
                                changeStatus(false);
                            }
                        });
                dialog.show();
            }
        });

        topBarLayout = view.findViewById(R.id.common_top_bar_layout);
    }

    /**
     * Runs on the main thread, so it may touch views and fileList directly. A message whose taskId
     * matches a listed record updates that record's saved size, total size and status in place. An
     * unknown taskId is appended at the end of the list, and the list becomes visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadMessage message) {
        DownloadFile file = message.file;
        boolean found = false;
        for (int i = 0; i < fileList.size(); i++) {
            if (file.getTaskId() == fileList.get(i).getTaskId()) {
                DownloadFile existing = fileList.get(i);
                existing.setSavedSize(file.getSavedSize());
                existing.setFileSize(file.getFileSize());
                existing.setStatus(file.getStatus());
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
                found = true;
                break;
            }
        }
        if (!found) {
            fileList.add(message.file);
            txtClear.setVisibility(View.VISIBLE);
            rvDlList.setVisibility(View.VISIBLE);
            noItemLayout.setVisibility(View.GONE);
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns off the adapter's selection mode and resets the flags, so the next Clear deletes
     * everything.
     */
    public void closeChoose() {
        if (downloadAdapter != null) {
            downloadAdapter.setEditing(false);
            downloadAdapter.notifyDataSetChanged();
        }
        deleteAll = true;
        editing = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener throws at
        // once, so mListener is set whenever the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mCtx = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens in onResume but unregistration only in onDestroy, so events keep
        // arriving while the fragment is paused. The isRegistered check prevents a second register
        // on each resume, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * close button click event
     * hide this fragment
     */
    private void close() {
        // The request reaches the host as a Bundle with from and action strings, passed through
        // onFragmentInteraction.
        Bundle bundle = new Bundle();
        bundle.putString("from", "download_fragment");
        bundle.putString("action", "close_download_fragment");
        mListener.onFragmentInteraction(bundle);
    }

    /**
     * Entering selection mode only swaps the buttons, and the caller sets the title. Leaving also
     * resets the title and unchecks every record, so old checks are not carried into the next
     * selection.
     */
    public void changeStatus(boolean choosing) {
        editing = choosing;
        if (choosing) {
            rlClose.setVisibility(View.VISIBLE);
            rlBack.setVisibility(View.GONE);
        } else {
            rlClose.setVisibility(View.GONE);
            rlBack.setVisibility(View.VISIBLE);
            toolbarTitle.setText(R.string.dl_title);
            for (DownloadFile file : fileList) {
                file.setChecked(false);
            }
        }
    }

    /**
     * A positive count fills the selected_num format, so 3 gives that string with 3; zero or less
     * shows selected_none.
     */
    public void setChoosedNum(int num) {
        if (num > 0) {
            toolbarTitle.setText(getString(R.string.selected_num, num));
        } else {
            toolbarTitle.setText(getString(R.string.selected_none));
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it delivers messages on the looper of
     * the thread that builds the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == UPGRADE_CHOOSED is handled: count the checked items and show that number
            // in the title.
            if (msg.what == DownloadAdapter.UPGRADE_CHOOSED) {
                // The count is rebuilt from fileList on every message; for example, two checked
                // rows give 2, and setChoosedNum shows selected_num with 2.
                int choosed = 0;
                for (DownloadFile file : fileList) {
                    if (file.isChecked()) {
                        choosed++;
                    }
                }
                setChoosedNum(choosed);
            }
        }
    };

    /**
     * The back key is always consumed. In selection mode it only leaves that mode; otherwise it
     * asks the host to close this fragment.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (editing) {
            closeChoose();
            changeStatus(false);
            return true;
        }
        DownloadFragment.this.close();
        return true;
    }
}
