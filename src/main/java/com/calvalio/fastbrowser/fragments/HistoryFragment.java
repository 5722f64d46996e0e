/*
 * Shows stored history inside a host BookmarkHistoryFragment, which it finds by the tag
 * "history_bookmark", and deletes either all of it or only the checked rows. initList turns the
 * stored History entries into one flat list in which day title rows sit between the entries.
 * initData gives that list to a new HistoryAdapter and sets its listeners. The delete dialog then
 * changes the list and the database together. The deleteAll flag and the adapter's editing flag
 * change together: a long press sets selection mode, and a confirmed delete or closeChoose ends
 * it.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.adapters.HistoryAdapter;
import com.calvalio.fastbrowser.controllers.HistoryController;
import com.calvalio.fastbrowser.models.CheckItemMessage;
import com.calvalio.fastbrowser.models.History;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Lists visited pages, newest first, grouped by day under title rows that carry the day in their
 * title. A tap opens the page; a long press enters selection mode, after which the delete button
 * removes only the checked rows instead of all history.
 */
public class HistoryFragment extends Fragment {
    private static final String ARG_TYPE = "type";

    private String type;

    public HistoryFragment() {
        // Required empty public constructor
    }

    private RecyclerView historyRView;
    private List<History> historyList;

    private HistoryAdapter historyAdapter;

    private Context mCtx;

    private TextView txtDelete;

    /**
     * True means the delete button clears the whole History table. It is false only while
     * selection mode is on, so that only checked rows are removed; it must stay in step with
     * historyAdapter.isEditing().
     */
    private boolean deleteAll = true;

    private RelativeLayout noItemLayout;

    public static HistoryFragment newInstance(String type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the bookmark list layout; onViewCreated swaps its empty text for the history
        // message.
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyRView = view.findViewById(R.id.bookmark_list);
        historyRView.setLayoutManager(new LinearLayoutManager(mCtx));

        // Must run before the size check below, because initData creates historyList.
        initData();

        TextView emptyTxt = view.findViewById(R.id.empty_txt);
        emptyTxt.setText(R.string.no_history);
        txtDelete = view.findViewById(R.id.delete_bookmark);

        noItemLayout = view.findViewById(R.id.no_item_layout);
        if (historyList.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            txtDelete.setVisibility(View.GONE);
        } else {
            noItemLayout.setVisibility(View.GONE);
            txtDelete.setVisibility(View.VISIBLE);
        }
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mCtx).setTitle(getString(R.string.delete_confirm_title))
                        .setMessage(getString(R.string.delete_confirm_msg)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the table and the in-memory list together, so the adapter shows
                        // no rows without a reload.
                        if (deleteAll) {
                            LitePal.deleteAll(History.class);
                            historyList.clear();
                        } else {
                            // Walks backwards so that removing index j does not shift rows not yet
                            // visited. For [title, a checked, b checked], j=2 removes b and j=1
                            // removes a, leaving [title] for the next loop.
                            for (int j = historyList.size() - 1; j >= 0; j--) {
                                History history = historyList.get(j);
                                if (history.isChecked()) {
                                    LitePal.delete(History.class, history.getId());
                                    historyList.remove(j);
                                }
                            }

                            // drop day titles that no longer have any items below them
                            for (int j = historyList.size() - 1; j >= 0; j--) {
                                History history = historyList.get(j);
                                // Clears the check on every remaining row, so the next selection
                                // starts empty.
                                history.setChecked(false);
                                // Trace for [T1, T2, c]: at j=2 c stays, at j=1 T2 is followed by
                                // c and stays, at j=0 T1 is followed by title T2 and is removed. A
                                // title at the end of the list is removed as well.
                                if (history.isItemTitle()
                                        && (j == historyList.size() - 1 || historyList.get(j + 1).isItemTitle())) {
                                    historyList.remove(j);
                                }
                            }
                        }
                        // Ends selection mode on both paths and redraws, because rows were removed
                        // behind the adapter.
                        historyAdapter.setEditing(false);
                        historyAdapter.notifyDataSetChanged();
                        txtDelete.setText(R.string.delete_all);
                        deleteAll = true;
                        // Only switches the empty placeholder on; the list cannot grow inside this
                        // dialog, so there is nothing to switch back.
                        if (historyList.size() == 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            txtDelete.setVisibility(View.GONE);
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Ends selection mode without deleting anything; the checked flags on rows are not touched
     * here.
     */
    public void closeChoose() {
        historyAdapter.setEditing(false);
        historyAdapter.notifyDataSetChanged();
        txtDelete.setText(R.string.delete_all);
        deleteAll = true;
    }

    /**
     * Reloads the rows from HistoryController, newest first, putting a title row carrying the
     * day text before the first entry of each day.
     */
    private void initList() {
        historyList = new ArrayList<History>();
        List<History> histories = new HistoryController().queryAll();
        // Groups entries by calendar day in the device's default time zone, so entries at 23:50
        // and 00:10 fall under two titles. date starts empty, so the first entry always gets a
        // title row.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = "";
        for (History history : histories) {
            String day = simpleDateFormat.format(history.getCreatedAt());
            if (!day.equals(date)) {
                History title = new History();
                // A title row is an unsaved History whose title holds the day text and that has no
                // url.
                title.setTitle(day);
                title.setItemTitle(true);
                historyList.add(title);
                date = day;
            }
            historyList.add(history);
        }
    }

    /**
     * Builds a new list, adapter and listeners on every call, including each time
     * onHiddenChanged shows the fragment again.
     */
    public void initData() {
        initList();
        historyAdapter = new HistoryAdapter(historyList, mCtx);
        historyAdapter.setEditable(false);
        historyRView.setAdapter(historyAdapter);

        historyAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, HistoryAdapter.ViewName viewName, int pos) {
                // pos counts title rows too, because the adapter shows historyList as it is.
                History history = historyList.get(pos);
                // Opens the url only outside selection mode, and never for title rows.
                if (!historyAdapter.isEditing() && !history.isItemTitle()) {
                    // The host is looked up on every click; when it is absent the tap does
                    // nothing.
                    BookmarkHistoryFragment bookmarkHistoryFragment =
                            (BookmarkHistoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("history_bookmark");
                    if (bookmarkHistoryFragment != null)
                        bookmarkHistoryFragment.clickBookmark(history.getUrl());
                }
            }
        });

        historyAdapter.setOnItemLongClickListener(new HistoryAdapter.OnItemLongClickListener() {
            @Override
            public void onClick(int pos) {
                // Ignored while already editing. Otherwise it posts a count of zero checked rows,
                // shows the check boxes, tells the host that selection mode began and relabels the
                // button to delete only the checked rows.
                if (!historyAdapter.isEditing()) {
                    EventBus.getDefault().post(new CheckItemMessage(0));
                    historyAdapter.setEditing(true);
                    historyAdapter.notifyDataSetChanged();
                    BookmarkHistoryFragment bookmarkHistoryFragment =
                            (BookmarkHistoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("history_bookmark");
                    if (bookmarkHistoryFragment != null)
                        bookmarkHistoryFragment.changeStatus(true);
                    txtDelete.setText(R.string.delete);
                    deleteAll = false;
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the list and adapter each time the fragment is shown again, so entries added
        // while it was hidden appear.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for the layout manager, the adapter and the dialog builder; it is null after
        // onDetach.
        this.mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }
}
