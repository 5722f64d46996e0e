package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.SearchEngineItem;

import java.util.ArrayList;

public class SearchEnginesAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SearchEngineItem> searchEngineList;

    public SearchEnginesAdapter(Context mContext, ArrayList<SearchEngineItem> list) {
        this.mContext = mContext;
        this.searchEngineList = list;
    }

    @Override
    public int getCount() {
        return searchEngineList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchEngineList.get(position);
    }

    @Override
    public long getItemId(int pos) {
        // The item id is simply the position, so ids do not stay stable when the list changes.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only when no row is offered for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_engine_item, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.search_engine_title);
            holder.imgIcon = convertView.findViewById(R.id.search_engine_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchEngineItem item = searchEngineList.get(position);
        holder.txtTitle.setText(item.getTitle());
        // getIcon is used as a drawable resource id. Because every bind sets both the title and
        // the image, recycled rows carry nothing over from the previous item.
        holder.imgIcon.setImageResource(item.getIcon());
        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle;
        ImageView imgIcon;
    }
}
