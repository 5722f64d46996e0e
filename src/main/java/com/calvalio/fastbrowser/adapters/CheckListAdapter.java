/*
 * Shows a list of CheckItem entries, each as a checklist_item row with a title and a checkbox that
 * reflects the item's checked flag. Rows are recycled through convertView, with a ViewHolder kept
 * in the view's tag, and no checked-change listener is attached here, so this adapter only
 * displays the state.
 */
package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.CheckItem;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CheckItem> checkList;

    public CheckListAdapter(Context context, ArrayList<CheckItem> list) {
        this.mContext = context;
        this.checkList = list;
    }

    @Override
    public int getCount() {
        return checkList.size();
    }

    @Override
    public Object getItem(int i) {
        return checkList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id follows the index and not the item when the list
        // changes.
        return i;
    }

    private class ViewHolder{
        TextView txtTitle;
        CheckBox checkbox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once per new row; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater  = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.checklist_item, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.check_item_title);
            holder.checkbox = convertView.findViewById(R.id.check_item_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CheckItem item = checkList.get(position);
        holder.txtTitle.setText(item.getTitle());
        // Set on every bind so that a recycled checkbox never keeps the previous item's state.
        holder.checkbox.setChecked(item.isChecked());
        return convertView;
    }
}
