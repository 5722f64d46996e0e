package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.InputComplete;
import com.calvalio.fastbrowser.utils.Utils;

import java.util.List;

public class InputCompleteAdapter extends BaseAdapter {

    private Context mContext;
    private List<InputComplete> inputCompleteList;

    /**
     * The raw list is stored as it is and read as List<InputComplete>. getCount and getView read
     * it live, so changes appear once the adapter is notified.
     */
    public InputCompleteAdapter(Context mContext, List list) {
        this.mContext = mContext;
        this.inputCompleteList = list;
    }

    @Override
    public int getCount() {
        return inputCompleteList.size();
    }

    @Override
    public Object getItem(int position) {
        return inputCompleteList.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is attached as the tag. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.input_complete_item, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.complete_item_title);
            holder.txtUrl = convertView.findViewById(R.id.complete_item_url);
            holder.icon = convertView.findViewById(R.id.complete_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InputComplete item = inputCompleteList.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.txtUrl.setText(item.getUrl());
        // type 1 entries get the star icon, all others the history icon
        if (item.getType() == 1) {
            // Night mode only swaps the drawable variant. Every branch sets a background on each
            // call, so a recycled row never keeps the previous icon.
            if (Utils.isNightMode(mContext)) {
                holder.icon.setBackgroundResource(R.drawable.ic_star_night);
            } else {
                holder.icon.setBackgroundResource(R.drawable.ic_star);
            }
        } else {
            if (Utils.isNightMode(mContext)) {
                holder.icon.setBackgroundResource(R.drawable.ic_bt_history_night);
            } else {
                holder.icon.setBackgroundResource(R.drawable.ic_bt_history);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle, txtUrl;
        ImageView icon;
    }
}
