// Groupie stand-in (the library is not served here): a run of items shown by a GroupieAdapter.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);

    /** The parent that is told when the items of this group change. */
    void registerGroupDataObserver(GroupDataObserver observer);
}
