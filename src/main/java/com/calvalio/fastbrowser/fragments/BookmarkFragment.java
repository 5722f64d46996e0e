/*
 * Shows saved Bookmark rows in a RecyclerView, either as a flat newest-first list or, when the
 * type argument is "history", grouped by calendar day with title items inserted before each day.
 * initData rebuilds the list and a fresh adapter, and wires taps to the parent
 * BookmarkHistoryFragment, found by the "history_bookmark" tag, and to the edit dialog. A long
 * press switches the adapter into editing mode, after which the delete button removes only checked
 * rows instead of the whole table. The context from onAttach is kept in mCtx until onDetach.
 */
package com.calvalio.fastbrowser.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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
import com.calvalio.fastbrowser.adapters.BookmarkAdapter;
import com.calvalio.fastbrowser.models.Bookmark;
import com.calvalio.fastbrowser.models.CheckItemMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BookmarkFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the mode string that onCreate reads back into
     * type.
     */
    private static final String ARG_TYPE = "type";

    /**
     * Mode string: "history" groups items by day and marks the adapter not editable; any other
     * value gives a flat editable list.
     */
    private String type;

    public BookmarkFragment() {
        // Required empty public constructor
    }

    private RecyclerView bookmarkRView;
    /**
     * Backing list handed to the adapter; refreshData, onHiddenChanged and non-history initList
     * replace it with a new object, and initData then pairs it with a new adapter.
     */
    private List<Bookmark> bookmarkList;

    private BookmarkAdapter bookmarkAdapter;

    /**
     * Passing type through the arguments Bundle lets it survive the fragment being recreated,
     * which a constructor parameter would not.
     */
    public static BookmarkFragment newInstance(String type) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments type stays null and initList loads nothing.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.i("bookmark", "create view");
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    /**
     * Set in onAttach and cleared in onDetach; onViewCreated runs between the two, so it is
     * non-null when the layout manager, adapter and dialog use it.
     */
    private Context mCtx;

    private TextView txtDelete;

    /**
     * True: the delete button wipes the whole Bookmark table. False, after a long press enters
     * editing mode: only checked items are deleted.
     */
    private boolean deleteAll = true;

    private RelativeLayout noItemLayout;
    private boolean viewCreated = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        bookmarkRView = view.findViewById(R.id.bookmark_list);
        bookmarkRView.setLayoutManager(new LinearLayoutManager(mCtx));
        // The list must exist before initData, because the history branch of initList appends to
        // it.
        bookmarkList = new ArrayList<Bookmark>();

        // Builds the list and adapter before the empty-state check below reads
        // bookmarkList.size().
        initData();

        TextView emptyTxt = view.findViewById(R.id.empty_txt);
        emptyTxt.setText(R.string.no_bookmark);
        txtDelete = view.findViewById(R.id.delete_bookmark);

        noItemLayout = view.findViewById(R.id.no_item_layout);
        // An empty list shows the placeholder and hides the delete button.
        if (bookmarkList.size() == 0) {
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
                        // Removes every Bookmark row from the database and empties the in-memory
                        // list to match.
                        if (deleteAll) {
                            LitePal.deleteAll(Bookmark.class);
                            bookmarkList.clear();
                        } else {
                            // Walks backwards so that removing an item does not shift the indices
                            // still to be visited; each checked row is deleted by id from the
                            // database and then from the list.
                            for (int j = bookmarkList.size() - 1; j >= 0; j--) {

                                Bookmark bookmark = bookmarkList.get(j);
                                if (bookmark.isChecked()) {
                                    LitePal.delete(Bookmark.class, bookmark.getId());
                                    bookmarkList.remove(bookmark);
                                }
                            }

                            // drop date titles that no longer have any items below them
                            for (int j = bookmarkList.size() - 1; j >= 0; j--) {

                                // Example: after deletion [T1, T2, b], the walk keeps b, keeps T2
                                // because b follows it, and removes T1 because T2 follows it,
                                // leaving [T2, b]; a title left at the end is removed by the first
                                // branch.
                                Bookmark bookmark = bookmarkList.get(j);
                                // Clears every remaining check so the next editing session starts
                                // with nothing selected.
                                bookmark.setChecked(false);
                                if (j == bookmarkList.size() - 1) {
                                    if (bookmark.isItemTitle()) {
                                        bookmarkList.remove(bookmark);
                                    }
                                } else if (bookmark.isItemTitle() && bookmarkList.get(j + 1).isItemTitle()) {
                                    bookmarkList.remove(bookmark);
                                }
                            }
                        }
                        // Leaves editing mode and restores the delete-all label and flag, the same
                        // steps closeChoose takes.
                        bookmarkAdapter.setEditing(false);
                        bookmarkAdapter.notifyDataSetChanged();
                        txtDelete.setText(R.string.delete_all);
                        deleteAll = true;
                        // Only the empty case is handled here, because the placeholder was already
                        // hidden while the list had items.
                        if (bookmarkList.size() == 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            txtDelete.setVisibility(View.GONE);
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("bookmark", "on start");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("bookmark", "on resume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("bookmark", "on stop");
    }

    /**
     * Leaves editing mode and resets the button to delete-all without deleting anything; needs
     * onViewCreated to have run, since it uses the adapter and txtDelete.
     */
    public void closeChoose() {
        bookmarkAdapter.setEditing(false);
        bookmarkAdapter.notifyDataSetChanged();
        txtDelete.setText(R.string.delete_all);
        deleteAll = true;

    }

    /**
     * Reloads from the database: the old list is cleared, then a new list and a new adapter
     * replace it, so onViewCreated must have run first.
     */
    public void refreshData() {
        bookmarkList.clear();
        bookmarkList = new ArrayList<Bookmark>();
        initData();
        bookmarkAdapter.notifyDataSetChanged();

    }

    /**
     * Fills bookmarkList from the Bookmark table, newest first; history mode appends to the
     * current list, while other modes replace the field with the query result.
     */
    public void initList() {
        if (type != null) {
            List<Bookmark> bookmarks = LitePal.order("createdat desc").find(Bookmark.class);
            if (type.equals("history")) {
                // group entries by day, inserting a title item before each new day
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // No formatted day equals the starting value, so the first entry always opens a
                // group.
                String date = "";
                for (Bookmark bookmark : bookmarks) {
                    String day = simpleDateFormat.format(bookmark.getCreatedAt());
                    // Example: entries from day A at 10:00 and 09:00, then one from day B, give
                    // [title A, e1, e2, title B, e3]; each title copies its entry's createdAt, so
                    // it carries that day.
                    if (!day.equals(date)) {
                        Bookmark dayTitle = new Bookmark();
                        dayTitle.setCreatedAt(bookmark.getCreatedAt());
                        dayTitle.setItemTitle(true);
                        bookmarkList.add(dayTitle);
                        date = day;
                    }
                    bookmarkList.add(bookmark);

                }
            } else {
                Log.i("bookmark", "bookmark s=" + bookmarks.size());
                bookmarkList = bookmarks;
            }
        }
    }

    /**
     * Each call creates a new adapter on the current list and registers both listeners again, so
     * the listeners index into the same list this adapter shows.
     */
    public void initData() {
        initList();
        if (bookmarkList != null) {
            bookmarkAdapter = new BookmarkAdapter(bookmarkList, mCtx);
            // History mode marks the adapter not editable; any other mode marks it editable.
            if (type.equals("history")) {
                bookmarkAdapter.setEditable(false);
            } else {
                bookmarkAdapter.setEditable(true);
            }

            bookmarkRView.setAdapter(bookmarkAdapter);


            bookmarkAdapter.setOnItemClickListener(new BookmarkAdapter.OnItemClickListener() {
                @Override
                public void onClick(View view, BookmarkAdapter.ViewName viewName, int pos) {
                    Bookmark bookmark = bookmarkList.get(pos);
                    // A plain tap while not editing opens the URL through the parent
                    // BookmarkHistoryFragment; taps on day titles, or during editing, skip this.
                    if (!bookmarkAdapter.isEditing() && !bookmark.isItemTitle()) {
                        BookmarkHistoryFragment bookmarkHistoryFragment =
                                (BookmarkHistoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("history_bookmark");
                        Log.i("bookmark", "" + bookmarkHistoryFragment);
                        if (bookmarkHistoryFragment != null)
                            bookmarkHistoryFragment.clickBookmark(bookmark.getUrl());
                    }
                    // A tap on the EDIT view opens the edit dialog for that bookmark, whether or
                    // not editing mode is on.
                    if (viewName.equals(BookmarkAdapter.ViewName.EDIT)) {
                        EditBookmark.newInstance(getString(R.string.edit_bookmark_title), bookmark).show(getActivity().getSupportFragmentManager(),
                                "edit_bookmark_fragment");

                    }
                }
            });

            bookmarkAdapter.setOnItemLongClickListener(new BookmarkAdapter.OnItemLongClickListener() {

                @Override
                public void onClick(int pos) {
                    // A long press acts only when not already editing: it posts
                    // CheckItemMessage(0) on the default EventBus, redraws the rows in editing
                    // mode, tells the parent to change status, and switches the button to delete
                    // only the checked items.
                    if (!bookmarkAdapter.isEditing()) {
                        EventBus.getDefault().post(new CheckItemMessage(0));
                        bookmarkAdapter.setEditing(true);
                        bookmarkAdapter.notifyDataSetChanged();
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
    }

    /**
     * Redraws the rows without reloading, for items whose fields changed in place.
     */
    public void update() {
        bookmarkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("bookmark", "hidden changed");
        // Each time the fragment is shown again, the list and adapter are rebuilt from the
        // database.
        if (!hidden) {
            bookmarkList = new ArrayList<Bookmark>();
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("bookmark", "hidden changed2 visible=" + isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    @Override
    public void onDetach() {
        // Drops the context reference once the fragment leaves its host.
        super.onDetach();
        mCtx = null;
    }
}
