// Groupie stand-in (the library is not served here): an ordered list of groups whose changes reach the adapter.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Section implements Group, GroupDataObserver {
    private final List<Group> children = new ArrayList<>();
    private GroupDataObserver parent;

    public Section() {
    }

    public Section(Collection<? extends Group> groups) {
        addAll(groups);
    }

    public void add(Group group) {
        group.registerGroupDataObserver(this);
        children.add(group);
        onChanged(this);
    }

    public void addAll(Collection<? extends Group> groups) {
        for (Group group : groups) group.registerGroupDataObserver(this);
        children.addAll(groups);
        onChanged(this);
    }

    public void clear() {
        children.clear();
        onChanged(this);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : children) count += group.getItemCount();
        return count;
    }

    @Override
    public Item getItem(int position) {
        for (Group group : children) {
            if (position < group.getItemCount()) return group.getItem(position);
            position -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("no item at " + position);
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        parent = observer;
    }

    @Override
    public void onChanged(Group group) {
        if (parent != null) parent.onChanged(this);
    }
}
