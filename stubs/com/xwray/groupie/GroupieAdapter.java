// Groupie stand-in (the library is not served here): a RecyclerView adapter over groups of items, with their spans for a grid.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GroupieAdapter extends RecyclerView.Adapter<GroupieViewHolder> implements GroupDataObserver {
    private final Section groups = new Section();
    private int spanCount = 1;
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return groups.getItem(position).getSpanSize(spanCount, position);
        }
    };

    public GroupieAdapter() {
        groups.registerGroupDataObserver(this);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void add(Group group) {
        groups.add(group);
    }

    @Override
    public void onChanged(Group group) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return groups.getItem(position).getLayout();
    }

    @Override
    public GroupieViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        return new GroupieViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupieViewHolder holder, int position) {
        groups.getItem(position).bind(holder, position);
    }
}
