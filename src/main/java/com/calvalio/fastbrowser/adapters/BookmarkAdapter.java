/*
 * Feeds a RecyclerView a flat list of Bookmark rows in which some entries act as date section
 * headers and the rest as bookmark rows, picking a TitleHolder or ContentHolder layout for each
 * row from isItemTitle. Two flags shape content rows: editable decides, when a ContentHolder is
 * built, whether its edit icon is looked up and wired to this adapter's onClick, and editing
 * decides at bind time whether the edit icon and the checkbox show. Clicks and long clicks go with
 * the bound position to the registered listeners, and each checkbox change updates the shared list
 * and posts the new checked count on the default EventBus.
 */
package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.Bookmark;
import com.calvalio.fastbrowser.models.CheckItemMessage;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Held by reference, not copied, so the caller's later changes show at the next bind; every
     * position handed to a listener indexes this list.
     */
    private List<Bookmark> data;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    private Context mCtx;
    private static final int ITEM_TITLE = 0;
    private static final int ITEM_CONTENT = 1;

    /**
     * Read in the ContentHolder constructor, so it only affects holders created after it is set;
     * bind reads it again before touching the edit icon.
     */
    private boolean editable = false;
    /**
     * Read only in onBindViewHolder, so a change shows only once rows are bound again.
     */
    private boolean editing;

    public boolean isEditing() {
        return editing;
    }

    public void setEditable(boolean isEditable) {
        this.editable = isEditable;
    }
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows get ITEM_TITLE and all others get ITEM_CONTENT; onCreateViewHolder turns
        // this value back into the matching layout and holder type.
        if (data.get(position).isItemTitle()) {
            return ITEM_TITLE;
        }
        return ITEM_CONTENT;
    }

    public BookmarkAdapter(List<Bookmark> data, Context context) {
        this.data = data;
        this.mCtx = context;
    }
    /**
     * Both listeners are optional; every click path checks for null before calling one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }
    @Override
    public void onClick(View view) {
        // The position comes from the Integer tag that onBindViewHolder stores on the edit icon,
        // so the tag must be set before the icon can be clicked.
        int position = (Integer) view.getTag();
        if (listener == null) return;
        // Only the edit icon's id maps to EDIT; any other view routed here is reported as ITEM.
        if (view.getId() == R.id.bookmark_edit) {
            Log.i("edit bookmark", "" + position);
            listener.onClick(view, ViewName.EDIT, position);
        } else {
            listener.onClick(view, ViewName.ITEM, position);
        }
    }
    public enum ViewName {
        EDIT, ITEM
    }
    public interface OnItemClickListener {
        void onClick(View v, ViewName viewName, int position);
    }
    public interface OnItemLongClickListener {
        void onClick(int position);
    }


    // 注意这里使用一个继承于 RecyclerView.ViewHolder 的内部类，来减少 findViewById 的次数，利用 holder 缓存从而优化 RecyclerView
    public  class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder type carries the fields for both row kinds; TitleHolder fills only
         * sectionTitle and ContentHolder fills the rest, so the fields of the other kind stay
         * null.
         */
        TextView title;
        ImageView edit;
        CheckBox checkBox;
        TextView sectionTitle;
        ImageView icon;
        public ViewHolder(View view) {super(view);}
    }

    public class TitleHolder extends ViewHolder {
        public TitleHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.section_title);
        }
    }

    public class ContentHolder extends ViewHolder {
        public ContentHolder(View view) {
            super(view);
            title = view.findViewById(R.id.bookmark_title);
            icon = view.findViewById(R.id.history_site_icon);
            checkBox = view.findViewById(R.id.checkbox);
            // editable is read from the enclosing adapter at construction; when it is false the
            // edit field stays null and no click listener is attached.
            if (editable) {
                edit = view.findViewById(R.id.bookmark_edit);
                edit.setOnClickListener(BookmarkAdapter.this);
            }
        }
    }


    // 创建 ViewHolder ，方式和 ListView 的适配器的 newView()方法一样
    public BookmarkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than ITEM_TITLE falls through to the bookmark row layout.
        if (viewType == ITEM_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_section_title,
                    parent, false);
            return new BookmarkAdapter.TitleHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
        return new BookmarkAdapter.ContentHolder(view);
    }

    // 绑定 ViewHolder 和数据
    public void onBindViewHolder(BookmarkAdapter.ViewHolder holder, final int position) {
        // 数据绑定
        Bookmark bookmark = data.get(position);
        // Header rows show only their creation date, formatted by the yyyy-MM-dd pattern as a
        // zero-padded, dash-separated date.
        if (bookmark.isItemTitle()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            holder.sectionTitle.setText(f.format(bookmark.getCreatedAt()));
        } else {
            holder.icon.setBackgroundResource(R.drawable.earth);
            holder.title.setText(bookmark.getTitle());
            // The old listener is removed first so that setChecked on a recycled holder does not
            // fire the previous row's listener and write into the wrong bookmark.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (editing) {
                if (editable) holder.edit.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                if (!bookmark.isItemTitle()) {
                    holder.checkBox.setChecked(bookmark.isChecked());
                }
            } else {
                if (editable) holder.edit.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            }
            // This tag is the position that onClick reads back.
            if (editable) holder.edit.setTag(position);
            // position is fixed when the row is bound, so the listener writes to whatever entry
            // sits at that index when the box is toggled.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    data.get(position).setChecked(b);
                    // Recounts every checked entry in the whole list rather than keeping a running
                    // total, so the posted value matches the data; for example, checking a third
                    // box posts 3.
                    int checkedNum = 0;
                    for (int q = 0; q < data.size(); q++) {
                        if (data.get(q).isChecked()) checkedNum++;
                    }
                    EventBus.getDefault().post(new CheckItemMessage(checkedNum));
                }
            });
        }

        // Header rows get this listener as well, and each row reports its bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                if (v.getId() == R.id.bookmark_edit) {
                    listener.onClick(v, ViewName.EDIT, position);
                } else {
                    listener.onClick(v, ViewName.ITEM, position);
                }
            }
        });
        // Returns true even with no listener, so the long press is always consumed and no click
        // follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) return true;
                longClickListener.onClick(position);
                return true;
            }
        });
    }

    public int getItemCount() {
        return data.size();
    }
}
