/*
 * A Groupie item that only inflates item_empty; bind sets no view state.
 */
package placeholders

import com.sytenia.glitter.live.wallpaper.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/** The whole-width row the favourites tab shows when nothing is liked yet. */
class EmptyStateItem : Item() {
    override fun getLayout(): Int = R.layout.item_empty

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    }
}
