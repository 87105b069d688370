// Groupie stand-in (the library is not served here): one row of a GroupieAdapter, with its layout and span.
package com.xwray.groupie;

public abstract class Item implements Group {
    public abstract int getLayout();

    /** Columns the row takes; by default the whole width. */
    public int getSpanSize(int spanCount, int position) {
        return spanCount;
    }

    public abstract void bind(GroupieViewHolder viewHolder, int position);

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        return this;
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
    }
}
