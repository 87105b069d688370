// Groupie stand-in (the library is not served here): the view holder of a row, with the view binding made for it.
package com.xwray.groupie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    public Object binding;

    public GroupieViewHolder(View itemView) {
        super(itemView);
    }
}
