// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served by any registry here), written for this project.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter over a list (kept by reference) with one row layout, item and child click
 * listeners and, for adapters implementing {@link DraggableModule}, swipe support.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final int layoutResId;
    private final List<T> data;
    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;
    private BaseDraggableModule draggableModule;

    /** An adapter showing data (the same list object, not a copy) with the given row layout. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<T>();
        if (this instanceof DraggableModule) {
            draggableModule = new BaseDraggableModule(this, this.data);
        }
    }

    /** Fills the row for item. */
    protected abstract void convert(VH holder, T item);

    /** The swipe module; only adapters implementing {@link DraggableModule} have one. */
    public BaseDraggableModule getDraggableModule() {
        return draggableModule;
    }

    /** Registers child views of the row whose clicks go to the child click listener. */
    public void addChildClickViewIds(int... viewIds) {
        for (int id : viewIds) {
            childClickViewIds.add(id);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.itemChildClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final VH holder = (VH) new BaseViewHolder(view);
        if (itemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        }
        if (itemChildClickListener != null) {
            for (int id : childClickViewIds) {
                View child = view.findViewById(id);
                if (child == null) {
                    continue;
                }
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemChildClickListener.onItemChildClick(BaseQuickAdapter.this, v,
                                    position);
                        }
                    }
                });
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (draggableModule != null) {
            draggableModule.attachToRecyclerView(recyclerView);
        }
    }
}
