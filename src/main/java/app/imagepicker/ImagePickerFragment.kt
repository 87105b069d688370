/*
 * Shows the photo at AppState.shareUri as a preview shaped to the screen's aspect ratio, with a
 * blurred copy of it as the background. onViewCreated checks for a URI, wires a RetryHandler and
 * calls showPhoto. showPhoto sizes the preview once it has a valid height, then cropAndBlur
 * decodes and blurs the image on an IO coroutine. PhotoReadyCallback hands both bitmaps to the
 * main thread to be applied. On a decode failure or out-of-memory error it records the error, sets
 * AppState.columnCount to 4 and calls replaceFragmentRemovingOld with AppState.currentScreen.
 */
package app.imagepicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import app.session.AppState
import app.session.FragmentNavigator
import android.widget.Toast as Toaster
import utils.ViewBindingHelper
import com.bumptech.glide.Glide
import com.sytenia.glitter.live.wallpaper.R
import app.ui.binding.PhotoPickerBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import util.BitmapBlurer

class ImagePickerFragment : Fragment(R.layout.screen_image_picker) {
    private val binding: PhotoPickerBinding by ViewBindingHelper.viewBinding(
        this,
        PhotoPickerBinding::bind
    )

    /**
     * Set in onAttach, so it is available to every later callback, including the background
     * coroutine.
     */
    private lateinit var hostActivity: FragmentActivity
    /**
     * Pixel sizes set in onViewCreated before decodeScaled reads them; they stay 0 until then.
     */
    private var screenWidth = 0f
    private var screenHeight = 0f

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = requireActivity()
        // tag!! throws if this fragment was added without a tag; the same tag is registered again
        // in onResume and when the fragment is unhidden.
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.fade)
        setEnterTransition(transition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uri = AppState.shareUri
        // With no URI there is nothing to preview, so columnCount is reset to 0 and the method
        // returns before any sizing or decoding.
        if (uri == null) {
            AppState.columnCount = 0
            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(hostActivity, AppState.currentScreen, "photoCropperFrag")
            return
        }
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val b = binding
        // The first lambda only navigates to "myPhotoFrag" when columnCount is nonzero and sets it
        // to -1; the second resets columnCount to 0 and calls replaceFragmentRemovingOld with
        // currentScreen.
        RetryHandler(hostActivity, b).handle(
            {
                if (AppState.columnCount != 0) {
                    AppState.columnCount = -1
                    FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(hostActivity, "myPhotoFrag", "photoCropperFrag")
                }
            },
            {
                AppState.columnCount = 0
                FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(hostActivity, AppState.currentScreen, "photoCropperFrag")
            }
        )
        showPhoto(AppState.shareUri!!)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
        }
    }

    override fun onResume() {
        super.onResume()
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
    }

    private fun showPhoto(uri: Uri) {
        binding.iPickerCircularBar.visibility = View.VISIBLE
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hostActivity.display!!.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            hostActivity.windowManager.defaultDisplay.getRealMetrics(metrics)
        }
        // Real metrics include system bars, so for a 1080x2400 display the ratio is 2400/1080 ≈
        // 2.22, and a preview 1800 px tall gets a width of 1800 / 2.22 ≈ 810 px.
        val screenRatio = metrics.heightPixels.toFloat() / metrics.widthPixels
        val view = binding.pickedPhoto
        // The preview keeps the screen's aspect ratio, so its width follows from its height.
        val ready = ViewCompat.isLaidOut(view) && !view.isLayoutRequested
        // The view's height is only meaningful after layout; otherwise sizing and decoding wait
        // for the next layout pass through PhotoLayoutListener.
        if (ready) {
            view.layoutParams.width = (view.height / screenRatio).toInt()
            view.requestLayout()
            cropAndBlur(uri, PhotoReadyCallback(this))
        } else {
            view.addOnLayoutChangeListener(
                PhotoLayoutListener(screenRatio, this, uri)
            )
        }
    }

    private fun cropAndBlur(uri: Uri, callback: (bitmap: Bitmap, blurred: Bitmap?) -> Unit) {
        // The callback runs on this IO thread; PhotoReadyCallback moves the view updates back to
        // the main thread.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // A null bitmap means Glide failed; the error is shown on the UI thread and the
            // coroutine ends without blurring.
            val bitmap = decodeScaled(uri) ?: run {
                hostActivity.runOnUiThread { showLoadError() }
                return@launch
            }
            try {
                val blurred = BitmapBlurer(10f, 4).blur(hostActivity, bitmap)
                callback(bitmap, blurred)
            } catch (oom: OutOfMemoryError) {
                oom.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(oom)
                AppState.columnCount = 4
                hostActivity.runOnUiThread { showCropper() }
                cancel()
            }
        }
    }

    private fun decodeScaled(uri: Uri): Bitmap? {
        // The target is 1.5 times the screen, capped at 2400 per side; for a 1080x2400 screen that
        // is min(2400, 1620) = 1620 by min(2400, 3600) = 2400.
        val targetWidth = minOf(2400, (screenWidth * 1.5f).toInt())
        val targetHeight = minOf(2400, (screenHeight * 1.5f).toInt())
        // submit().get() blocks until decoding ends, so this must only be called off the main
        // thread, as cropAndBlur does. Memory and disk caches are skipped, and any exception
        // yields null.
        return try {
            Glide.with(hostActivity)
                .asBitmap()
                .load(uri)
                .apply(RequestOptions().override(targetWidth, targetHeight).downsample(DownsampleStrategy.CENTER_OUTSIDE))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .submit()
                .get()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    private fun showCropper() {
        FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(hostActivity, AppState.currentScreen, "photoCropperFrag")
    }

    private fun showLoadError() {
        // A duration of 1 is Toast.LENGTH_LONG.
        Toaster.makeText(hostActivity, "Can't open this photo. Please pick again.", 1).show()
        AppState.columnCount = 4
        FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(hostActivity, AppState.currentScreen, "photoCropperFrag")
    }

    private class PhotoLayoutListener(
        private val screenRatio: Float,
        private val fragment: ImagePickerFragment,
        private val uri: Uri
    ) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Removing the listener first stops the requestLayout below from triggering it again
            // and starting a second decode.
            v.removeOnLayoutChangeListener(this)
            v.layoutParams.width = (v.height / screenRatio).toInt()
            v.requestLayout()
            fragment.cropAndBlur(uri, PhotoReadyCallback(fragment))
        }
    }

    private class PhotoReadyCallback(
        private val fragment: ImagePickerFragment
    ) : (Bitmap, Bitmap?) -> Unit {

        override fun invoke(photo: Bitmap, blurred: Bitmap?) {
            // invoke is called from the IO coroutine, so the bitmaps are applied in a Runnable on
            // the UI thread.
            fragment.hostActivity.runOnUiThread(
                ApplyPhotoRunnable(fragment, blurred, photo)
            )
        }

        private class ApplyPhotoRunnable(
            private val fragment: ImagePickerFragment,
            private val blurred: Bitmap?,
            private val photo: Bitmap
        ) : Runnable {

            override fun run() {
                // By the time decoding ends the view may have been destroyed; binding is only
                // touched while the view exists.
                if (fragment.view != null) {
                    // Without a blurred bitmap the background falls back to a solid dark color.
                    if (blurred != null) {
                        fragment.binding.pickedPhoto.setBlurredBack(blurred)
                    } else {
                        fragment.binding.pickedPhoto.setBackColorInt(Color.parseColor("#111111"))
                    }
                    fragment.binding.pickedPhoto.setPhoto(photo)
                    // The progress bar shown in showPhoto is hidden only on this success path; the
                    // failure paths navigate away instead.
                    fragment.binding.iPickerCircularBar.visibility = View.GONE
                }
            }
        }
    }
}
