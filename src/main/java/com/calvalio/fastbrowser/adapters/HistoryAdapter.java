/*
 * Drives a RecyclerView list of History entries that mixes section-title rows and content rows,
 * picking a layout for each row from isItemTitle. In editing mode each content row shows a
 * checkbox whose changes are written back into its History object, and the total checked count is
 * posted as a CheckItemMessage over EventBus. When editable is also set, an edit button appears on
 * content rows. Row clicks and edit-button clicks go to one OnItemClickListener, with a ViewName
 * saying which was hit, and long presses go to an OnItemLongClickListener.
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
import com.calvalio.fastbrowser.models.CheckItemMessage;
import com.calvalio.fastbrowser.models.History;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM_TITLE = 0;
    private static final int ITEM_CONTENT = 1;

    private List<History> data;
    private Context mCtx;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * editing toggles checkbox visibility on each bind. editable decides whether content holders
     * look up and show the edit button, and it is read when each holder is built, so it must be
     * set before rows are created.
     */
    private boolean editing;
    private boolean editable = false;

    public enum ViewName {
        EDIT,
        ITEM
    }

    public HistoryAdapter(List<History> data, Context mCtx) {
        this.data = data;
        this.mCtx = mCtx;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public int getItemViewType(int position) {
        // A title entry gives ITEM_TITLE (0) and anything else gives ITEM_CONTENT (1), so a title
        // row is always paired with a TitleHolder.
        return !data.get(position).isItemTitle() ? ITEM_CONTENT : ITEM_TITLE;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position written onto the edit button in onBindViewHolder, and this
        // handler is only registered on edit buttons in ContentHolder.
        int position = (Integer) v.getTag();
        if (listener == null)
            return;
        if (v.getId() != R.id.bookmark_edit) {
            listener.onClick(v, ViewName.ITEM, position);
        } else {
            Log.i("edit bookmark", position + "");
            listener.onClick(v, ViewName.EDIT, position);
        }

    }

    public interface OnItemLongClickListener {
        void onClick(int pos);
    }

    public interface OnItemClickListener {
        void onClick(View view, ViewName viewName, int pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TITLE)
            return new TitleHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.bookmark_section_title,
                                    parent, false));
        else
            return new ContentHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.bookmark_item,
                                    parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        History history = data.get(position);
        if (history.isItemTitle()) {
            viewHolder.sectionTitle.setText(history.getTitle());
        } else {
            // Returns early for a holder with no title view, so no checkbox or click listeners are
            // attached to that row.
            if (viewHolder.title == null) {
                Log.d("history", "holder title is null");
                return;
            } else {
                viewHolder.icon.setBackgroundResource(R.drawable.earth);
                viewHolder.title.setText(history.getTitle());
                // drop the listener of a recycled holder so it can't update the previous item
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                // The checkbox state is restored from the model only while editing. Outside
                // editing the box is hidden and its checked state is left as it was.
                if (editing) {
                    if (editable) {
                        viewHolder.edit.setVisibility(View.VISIBLE);
                    }
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    if (!history.isItemTitle()) {
                        viewHolder.checkBox.setChecked(history.isChecked());
                    }
                } else {
                    if (editable) {
                        viewHolder.edit.setVisibility(View.GONE);
                    }
                    viewHolder.checkBox.setVisibility(View.GONE);
                }

                // Stores the position on the edit button for the shared onClick above, which reads
                // it back as an Integer.
                if (editable) {
                    viewHolder.edit.setTag(position);
                }
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.get(position).setChecked(isChecked);
                        // Recounts the whole list instead of tracking a change, so the posted
                        // count is exact: with three rows of which two end up checked, the message
                        // carries 2.
                        int count = 0;
                        for (int i = 0; i < data.size(); ++i)
                            if (data.get(i).isChecked())
                                ++count;
                        EventBus.getDefault().post(new CheckItemMessage(count));
                    }
                });

            }

        }
        // Row clicks use the position captured at bind time, and they report ITEM unless the
        // clicked view has the edit button's id.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null)
                    return;
                if (view.getId() != R.id.bookmark_edit) {
                    listener.onClick(view, ViewName.ITEM, position);
                } else {
                    listener.onClick(view, ViewName.EDIT, position);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press even when no listener is set, so the
                // ordinary click does not also fire.
                if (longClickListener == null) {
                    return true;
                }
                longClickListener.onClick(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ContentHolder extends ViewHolder {

        public ContentHolder(View view) {
            super(view);
            title = view.findViewById(R.id.bookmark_title);
            icon = view.findViewById(R.id.history_site_icon);
            checkBox = view.findViewById(R.id.checkbox);
            // edit stays null when editable is false, which is why every use of edit in
            // onBindViewHolder is guarded by editable.
            if (editable) {
                edit = view.findViewById(R.id.bookmark_edit);
                edit.setOnClickListener(HistoryAdapter.this);
            }

        }

    }

    public class TitleHolder extends ViewHolder {
        public TitleHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.section_title);
        }
    }

    /**
     * Holds the views of both row layouts. Each subclass fills only the fields its own layout has
     * and leaves the rest null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView edit, icon;
        TextView title, sectionTitle;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
