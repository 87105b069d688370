// Groupie stand-in (viewbinding module; the library is not served here): a row bound through a view binding made once per view holder.
package com.xwray.groupie.viewbinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.xwray.groupie.GroupieViewHolder;
import com.xwray.groupie.Item;

public abstract class BindableItem<T extends ViewBinding> extends Item {
    protected abstract T initializeViewBinding(View view);

    public abstract void bind(T viewBinding, int position);

    @Override
    @SuppressWarnings("unchecked")
    public void bind(GroupieViewHolder viewHolder, int position) {
        if (viewHolder.binding == null) viewHolder.binding = initializeViewBinding(viewHolder.itemView);
        bind((T) viewHolder.binding, position);
    }
}
