/*
 * Adapts a list of InputHistory entries to rows of title over URL. Each call reads the caller's
 * list directly, so counts and rows follow any in-place change.
 */
package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.InputHistory;

import java.util.List;

/**
 * Backs the address-input history list. Each row shows the site title and its URL. The list is
 * kept by reference: the caller changes it in place and then calls notifyDataSetChanged.
 */
public class InputHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<InputHistory> historyList;

    public InputHistoryAdapter(Context mContext, List<InputHistory> historyList) {
        this.mContext = mContext;
        this.historyList = historyList;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with attachToRoot false, since the list adds it itself, and its
        // text views are looked up once and kept in the tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.input_history_item, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.input_history_title);
            holder.txtUrl = convertView.findViewById(R.id.input_history_url);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call, fresh or recycled, so a reused row never shows the previous
        // entry.
        InputHistory item = historyList.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.txtUrl.setText(item.getUrl());
        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle, txtUrl;
    }
}
