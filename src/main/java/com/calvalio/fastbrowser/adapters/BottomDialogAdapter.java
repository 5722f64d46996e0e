/*
 * Adapts a list of BottomMenu entries for an AdapterView, inflating one bottom_menu_item row per
 * entry and filling in its title and icon. Rows are reused through convertView, with a ViewHolder
 * stored as the view's tag, and setMenus swaps in a whole new list and asks the view to redraw.
 */
package com.calvalio.fastbrowser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.BottomMenu;
import com.calvalio.fastbrowser.utils.Utils;

import java.util.List;

public class BottomDialogAdapter extends BaseAdapter {
    private List<BottomMenu> menus;
    private Context mCtx;

    private class ViewHolder {
        TextView title;
        ImageView icon;
    }



    public BottomDialogAdapter(List<BottomMenu> menus, Context context) {
        this.menus = menus;
        this.mCtx = context;
    }

    @Override
    public int getCount() { return menus.size(); }
    @Override
    public long getItemId(int i) { return i; }
    @Override
    public Object getItem(int i) { return menus.get(i); }
    public void setMenus(List<BottomMenu> menus) {
        // The reference is replaced, not copied; notifyDataSetChanged makes the attached view call
        // getView again for the new entries.
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is none to recycle, and its holder is then kept as
        // the tag so later calls skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mCtx);
            convertView = inflater.inflate(R.layout.bottom_menu_item, parent,  false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.bt_menu_txt);
            holder.icon = convertView.findViewById(R.id.bt_menu_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BottomMenu bottomMenu = menus.get(position);
        holder.title.setText(bottomMenu.getTitle());
        holder.icon.setImageResource(bottomMenu.getIcon());
        // The title color is overridden, to white, only in night mode.
        if (Utils.isNightMode(mCtx)) holder.title.setTextColor(mCtx.getResources().getColor(R.color.white));
        return convertView;
    }
}
