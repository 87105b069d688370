/*
 * Opens the system content picker for images the first time the fragment is created, then replaces
 * itself with the next screen depending on whether an image came back. onAttach records the
 * fragment's tag as the navigator's current tag, and the picker callback passes that same tag as
 * the fragment to remove when it navigates onward.
 */
package app.imagepicker

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.session.AppState
import app.session.FragmentNavigator

/**
 * The gallery step: asks Android's picker for an image; a picked one goes to the cropper
 * ("photoCropperFrag") through AppState.shareUri, a cancel goes back to the screen that opened
 * the gallery with columnCount 0.
 */
class GalleryLaunchFragment : Fragment() {
    /**
     * The launcher is registered in a property initializer so that it exists before the fragment
     * is created, as the activity-result API requires. The callback then runs against the
     * fragment's activity.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val activity = requireActivity()
        if (uri != null) {
            AppState.setShareUri(uri)
            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, "photoCropperFrag", tag!!)
        } else {
            AppState.setColumnCount(0)
            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, AppState.getCurrentScreen(), tag!!)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment must be added with a tag: this `!!` and the two in the picker callback
        // throw otherwise.
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launching only on a fresh create keeps a recreated fragment from opening a second
        // picker. The pending result still arrives through the registered callback.
        if (savedInstanceState == null) picker.launch("image/*")
    }
}
