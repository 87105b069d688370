/*
 * Wires the photo picker screen's buttons to the picked-photo canvas and its background chooser;
 * handle is called once with the two exit callbacks. Save and back go through SingleClickListener,
 * so repeat taps within a second are dropped, while rotate, flip and backdrop react to every tap.
 * Save writes the framed bitmap as a PNG directly under the app's files, named by
 * settings.chosenPhoto. It then records the orientation, appends the name to the design list and
 * marks it liked, before the canvas is freed.
 */
package app.imagepicker

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.click.SingleClickListener
import app.session.AppPrefs
import app.session.AppState
import app.session.Downloader
import app.ui.binding.PhotoPickerBinding
import valsaVio.customs.SpaceBarPickerPhotoBackground

/**
 * The picker screen's controls: rotate, flip and backdrop work on the photo canvas; save writes
 * the framed photo as the new chosen photo (with the orientation it was framed in), back leaves
 * it. Both free the canvas bitmaps before handing over.
 */
class RetryHandler(private val activity: FragmentActivity, private val binding: PhotoPickerBinding) {
    private val settings = AppPrefs.getInstance(activity.applicationContext)

    fun handle(onSaved: () -> Unit, onBack: () -> Unit) {
        val photo = binding.pickedPhoto
        val chooser = binding.dialogPickerBackground
        binding.pickerTop.savePicker.setOnClickListener(click {
            // Runs before chosenPhoto.value is read, so the write, the list entry and the like
            // status below all use the value this call leaves.
            settings.setNewChosenPhoto()
            // The framed bitmap is taken here, before recycleBitmaps frees the canvas bitmaps at
            // the end of this listener.
            Downloader().save(activity, photo.framedPhoto(), "", settings.chosenPhoto.value)
            settings.savedOrientationPhoto.value = AppState.getDisplayOrientation()
            // The new design joins "my designs" (the ", "-joined list the catalog reads), liked.
            val designs = settings.myPicFilesList.value
            // A blank list becomes just the new name N. A list "A" becomes "A, N".
            settings.myPicFilesList.value = if (designs.isBlank()) settings.chosenPhoto.value else "$designs, ${settings.chosenPhoto.value}"
            settings.photoItemLikeStatus.setValue(true, settings.chosenPhoto.value)
            // onSaved is not called here directly; it is handed to recycleBitmaps together with
            // the freeing of the canvas bitmaps.
            photo.recycleBitmaps(onSaved)
        })
        binding.pickerTop.backPicker.setOnClickListener(click { photo.recycleBitmaps(onBack) })
        binding.pickerBottom.rotatePicker.setOnClickListener { photo.startRotation() }
        binding.pickerBottom.flipHorizontalPicker.setOnClickListener { photo.flipHorizontal() }
        binding.pickerBottom.flipVerticalPicker.setOnClickListener { photo.flipVertical() }
        // This only makes the chooser visible. Its close() hides it again, and onSelect applies
        // the picked backdrop.
        binding.pickerBottom.backgroundPicker.setOnClickListener { chooser.visibility = View.VISIBLE }
        chooser.setListener(object : SpaceBarPickerPhotoBackground.PickerListener {
            override fun close() {
                chooser.visibility = View.GONE
            }

            // -10 is the blurred photo, -20 the custom colour, anything else a colour resource.
            override fun onSelect() {
                when (val choice = chooser.choseColor) {
                    -10 -> photo.setUseBlurred(true)
                    -20 -> photo.setBackColorInt(settings.photoBackColor.value)
                    else -> photo.setBackColorResource(choice)
                }
            }
        })
    }

    /**
     * Each call makes a separate SingleClickListener with its own timing, so save and back are
     * debounced independently.
     */
    private fun click(action: () -> Unit) = object : SingleClickListener() {
        override fun onSingleClick(v: View) = action()
    }
}
