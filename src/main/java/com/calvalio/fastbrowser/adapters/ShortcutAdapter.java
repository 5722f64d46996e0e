package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.Shortcut;
import com.calvalio.fastbrowser.utils.Utils;

import java.util.List;

public class ShortcutAdapter extends BaseAdapter {

    private Context mContext;
    private List<Shortcut> shortcuts;
    private Boolean showDelete = false;
    private onItemDeleteListener mOnItemDeleteListener;
    private SharedPreferences sp;

    public ShortcutAdapter(Context context, List<Shortcut> list) {
        this.mContext = context;
        this.shortcuts = list;
        // Opens the preferences file named by pref_file_name once, and getView queries it for the
        // night-mode key each time a row is bound.
        sp = mContext.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return shortcuts.size();
    }

    @Override
    public Object getItem(int position) {
        return shortcuts.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sites_grid_item, parent, false);
            holder = new ViewHolder();
            holder.imgDelete = convertView.findViewById(R.id.delete_site);
            holder.imgSiteIcon = convertView.findViewById(R.id.site_icon);
            holder.txtSiteName = convertView.findViewById(R.id.site_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The add-button entry never shows the delete badge, even when showDelete is on.
        if (showDelete && !shortcuts.get(position).getAddBtn()) {
            holder.imgDelete.setVisibility(View.VISIBLE);
        } else {
            holder.imgDelete.setVisibility(View.GONE);
        }
        if (sp.getBoolean(mContext.getString(R.string.pref_key_night_mode), false)) {
            holder.txtSiteName.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.txtSiteName.setTextColor(mContext.getResources().getColor(R.color.black));

        }
        // A new listener is set on every bind so that a recycled badge reports its current
        // position. A delete listener must be registered before any badge is tapped.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemDeleteListener.onDeleteClick(position);
            }
        });
        holder.txtSiteName.setText(shortcuts.get(position).getTitle());
        // Icons are stored as bytes and decoded with Utils.Bytes2Bitmap. A null icon clears the
        // image so a reused view does not keep the previous site's icon.
        if (shortcuts.get(position).getIcon() != null) {
            holder.imgSiteIcon.setImageBitmap(Utils.Bytes2Bitmap(shortcuts.get(position).getIcon()));
        } else {
            holder.imgSiteIcon.setImageDrawable(null);
        }

        return convertView;
    }



    /**
     * Only changes the flag. The grid shows the change after the adapter redraws its views.
     */
    public void setShowDelete(Boolean showDelete) {
        this.showDelete = showDelete;
    }

    public Boolean isShowDelete() {
        return showDelete;
    }


    public void setOnItemDeleteClickListener(onItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }



    public interface onItemDeleteListener {
        void onDeleteClick(int position);
    }

    private class ViewHolder {
        TextView txtSiteName;
        ImageView imgDelete, imgSiteIcon;
    }
}
