/*
 * Fills a Groupie section with the "my designs" tab. reset rebuilds it from the comma-separated
 * design list in AppPrefs, and resume rebuilds only when this tab's new-design card is the first
 * item. delete removes a design's files and its list entry, then rebuilds. The new-design card is
 * one instance reused across resets, which is how resume recognises the tab by reference.
 */
package items

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.photo.SectionHeaderRow
import app.session.AppPrefs
import app.session.AppState
import app.session.FragmentNavigator
import app.ui.binding.CardItemBinding
import com.sytenia.glitter.live.wallpaper.R
import com.xwray.groupie.Section
import com.xwray.groupie.viewbinding.BindableItem
import java.io.File

/**
 * The "my designs" tab of the catalog: a card that starts a new design from a gallery photo, then
 * one card per saved design (AppPrefs.myPicFilesList); a design's clear button deletes its files.
 */
class PicsLoader(
    private val activity: FragmentActivity,
    private val section: Section,
    private val itemWidth: Float,
    private val spanCount: Int,
) {
    private val prefs = AppPrefs.getInstance(activity.applicationContext)
    private val newDesign = NewDesignItem()

    /**
     * Names are stored joined by ", "; blank parts are dropped, so an empty preference gives no
     * designs and "a, b" gives two.
     */
    private fun designs(): List<String> = prefs.myPicFilesList.value.split(", ").filter { it.isNotBlank() }

    fun reset() {
        section.clear()
        section.add(newDesign)
        section.addAll(designs().map { name ->
            SectionHeaderRow(activity, itemWidth, spanCount, name, prefs) { delete(name) }
        })
    }

    /** Shows the designs again if this tab is the one on screen, since one may have been saved meanwhile. */
    fun resume() {
        // Leaves the section alone when it is empty or when its first item belongs to another tab.
        if (section.itemCount > 0 && section.getItem(0) === newDesign) reset()
    }

    private fun delete(name: String) {
        // Deletes the design and its bin and png mask files under filesDir; File.delete returns
        // false for a missing file, so absent masks are skipped.
        for (path in listOf(name, prefs.getBinMapPath(name), prefs.getPngMapPath(name))) File(activity.filesDir, path).delete()
        // Clears the design's like status so it no longer counts as liked.
        prefs.photoItemLikeStatus.setValue(false, name)
        // Rewrites the list without this name, removing every entry equal to it.
        prefs.myPicFilesList.value = designs().filter { it != name }.joinToString(", ")
        reset()
    }

    /** The photo picker returns to this screen when left (AppState.currentScreen), else opens the new design. */
    private inner class NewDesignItem : BindableItem<CardItemBinding>() {
        override fun getLayout(): Int = R.layout.card_item

        /**
         * Takes a single grid column whatever the span count.
         */
        override fun getSpanSize(spanCount: Int, position: Int): Int = 1

        /**
         * The height is set to itemWidth, so the card is square.
         */
        override fun initializeViewBinding(view: View): CardItemBinding =
            CardItemBinding.bind(view).also { it.card.layoutParams.height = itemWidth.toInt() }

        override fun bind(viewBinding: CardItemBinding, position: Int) {
            viewBinding.name.setText(R.string.newDesign)
            viewBinding.card.setOnClickListener {
                // The return screen and the column count are set before navigating, so the gallery
                // step finds them when it runs.
                AppState.setCurrentScreen("picsScreenFrag")
                AppState.setColumnCount(1)
                FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "galleryLaunch", "picsScreenFrag")
            }
        }
    }
}
