package com.calvalio.fastbrowser.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvalio.fastbrowser.R;
import com.calvalio.fastbrowser.models.Tab;

import java.util.List;

public class TabAdapter extends BaseQuickAdapter<Tab, BaseViewHolder> implements DraggableModule {

    private List<Tab> mTabList;
    private int activeIndex = 0;

    public TabAdapter(List<Tab> data) {
        super(R.layout.tab_manage_item, data);
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public int getActiveIndex() {
        return activeIndex;
    }


    @Override
    public void convert(BaseViewHolder baseViewHolder, Tab tab) {
        // Compares the holder's live adapter position with activeIndex. Because activeIndex starts
        // at 0, the first tab is highlighted until another index is set.
        if (activeIndex == baseViewHolder.getAdapterPosition()) {
            baseViewHolder.setBackgroundResource(R.id.tab_item_layout, R.drawable.shape_corner_blue);
        } else {
            baseViewHolder.setBackgroundResource(R.id.tab_item_layout, R.drawable.shape_corner);
        }
        baseViewHolder.setText(R.id.tab_item_title, tab.getTitle());
        // Without a thumbnail, the home drawable is shown instead.
        if (tab.getThumbnail() != null) {
            baseViewHolder.setImageBitmap(R.id.tab_item_thumbnail, tab.getThumbnail());
        } else {
            baseViewHolder.setImageResource(R.id.tab_item_thumbnail, R.drawable.home);
        }

    }

}
