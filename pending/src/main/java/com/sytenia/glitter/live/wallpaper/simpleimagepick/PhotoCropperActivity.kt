/*
 * Lets the user pick a gallery image, then loads it off the main thread and shows it, with a
 * blurred copy as backdrop, in the PhotoCanvas found by id. onCreate records the screen size and
 * starts the pick; if storage access is missing, the pick resumes from onRequestPermissionsResult
 * instead. onActivityResult resizes the canvas to the screen's aspect ratio and starts a worker
 * thread running loadBitmap. loadBitmap chains decodeSampledBitmap, the EXIF rotation and fitSize,
 * then blurs the result. screenWidth and screenHeight are shared by the decode, the fit and touch
 * handling, and must be set before any of them run. CropClicks closes the screen through its done
 * or cancel callbacks.
 */
package com.sytenia.glitter.live.wallpaper.simpleimagepick

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.sytenia.glitter.live.wallpaper.R
import com.sytenia.glitter.live.wallpaper.ViewIds
import com.sytenia.glitter.live.wallpaper.customs.CircularBar
import com.sytenia.glitter.live.wallpaper.customs.SpaceBarPickerPhotoBackground
import com.sytenia.glitter.live.wallpaper.mywallpaper.MyPhoto
import com.sytenia.glitter.live.wallpaper.utilities.AppPrefs
import com.sytenia.glitter.live.wallpaper.utilities.BitmapBlurrer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import toasts.android.widget.util.DynamicToast
import java.io.InputStream

class PhotoCropperActivity : Activity() {
    /**
     * The two results in onRequestPermissionsResult are read in this same order.
     */
    private val storagePermissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    /**
     * Built in onCreate after the pick has started; dispatchTouchEvent checks isInitialized before
     * touching it.
     */
    private lateinit var clicks: CropClicks
    /**
     * Set in onCreate from resources.displayMetrics, in pixels. Until then it is zero, and
     * decodeSampledBitmap, fitSize and dispatchTouchEvent all read it.
     */
    private var screenWidth: Float = 0f
    private var screenHeight: Float = 0f

    /**
     * onActivityResult finishes the activity for any result whose code differs from this one or
     * that is not RESULT_OK.
     */
    private val galleryRequestCode = 1
    /**
     * When access is missing, hasStoragePermission has already asked for it, and openGallery runs
     * later from onRequestPermissionsResult once both grants arrive.
     */
    private fun pickImageIfPermitted() {
        if (hasStoragePermission(this)) {
            openGallery()
        }
    }

    private fun openGallery() {
        val intent = Intent(
            Intent.ACTION_GET_CONTENT,
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        )
        intent.type = "image/*"
        startActivityForResult(intent, galleryRequestCode)
    }

    /**
     * Opens the uri twice, because the bounds pass uses up the first stream. Returns null if
     * either stream fails to open or the final decode throws.
     */
    private fun decodeSampledBitmap(uri: Uri): Bitmap? {
        val `is`: InputStream
        try {
            `is` = contentResolver.openInputStream(uri)!!
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }

        // First decode with inJustDecodeBounds=true to get the dimensions
        // without loading the bitmap into memory
        val options = BitmapFactory.Options().apply {
            inMutable = true
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds set, this decodes no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeStream(`is`, null, options)
        `is`.close()

        val imageWidth = options.outWidth
        val imageHeight = options.outHeight

        // Determine ideal max dimension (2x screen, capped at 2400) without
        // upscaling when the source is already small.
        val maxDim = 2400
        // Example: a 1080x2340 screen gives maxWidth 2160 and maxHeight min(2400, 4680) = 2400.
        val maxWidth = minOf(maxDim, (screenWidth * 2).toInt())
        val maxHeight = minOf(maxDim, (screenHeight * 2).toInt())

        // Double inSampleSize (a power of 2) until the sampled longer side
        // falls below its limit.
        var inSampleSize = 1
        // Only the longer side is tested. For a 4000x3000 image with maxWidth 2160: 4000 >= 2160
        // gives a sample size of 2, and 2000 < 2160 stops the loop. Because the test is >=, a side
        // exactly at the limit still doubles the sample size.
        if (imageWidth >= imageHeight) {
            if (imageWidth > maxWidth) {
                while ((imageWidth / inSampleSize) >= maxWidth) {
                    inSampleSize *= 2
                }
            }
        } else {
            if (imageHeight > maxHeight) {
                while ((imageHeight / inSampleSize) >= maxHeight) {
                    inSampleSize *= 2
                }
            }
        }
        // The same options object is reused, so inMutable stays true for the real decode.
        options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false
        val isFinal: InputStream
        try {
            isFinal = contentResolver.openInputStream(uri)!!
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
        // decodeStream can also return null for data it cannot decode, and that null is passed
        // back as is.
        return try {
            val decoded = BitmapFactory.decodeStream(isFinal, null, options)
            isFinal.close()
            decoded
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Size taken from the bitmap: when it is larger than the screen in both
     * directions, its longer side becomes the larger screen dimension and the
     * other side keeps the aspect ratio. Otherwise the bitmap's own size.
     */
    private fun fitSize(bitmap: Bitmap): Pair<Int, Int> {
        val imgW = bitmap.width
        val imgH = bitmap.height
        val maxW = screenWidth.toInt()
        val maxH = screenHeight.toInt()
        val decodedWidth: Int
        val decodedHeight: Int
        // All four ratios exceed 1 only when the image's shorter side is larger than the screen's
        // larger side. Example: 4000x3000 on a 1080x2340 screen takes the imgW >= imgH, portrait
        // branch, giving 2340 x (3000*2340/4000) = 2340x1755. A 2000x1500 image fails the test,
        // since 1500/2340 < 1, and keeps its size. Multiplying before dividing keeps integer
        // precision.
        if (imgW / screenWidth > 1 && imgW / screenHeight > 1 && imgH / screenHeight > 1 && imgH / screenWidth > 1) {
            if (imgW >= imgH) {
                if (screenWidth >= screenHeight) {
                    decodedWidth = maxW
                    decodedHeight = imgH * maxW / imgW
                } else if (screenHeight > screenWidth) {
                    decodedWidth = maxH
                    decodedHeight = imgH * maxH / imgW
                } else {
                    decodedWidth = imgW
                    decodedHeight = imgH
                }
            } else if (imgH > imgW) {
                if (screenWidth >= screenHeight) {
                    decodedHeight = maxW
                    decodedWidth = imgW * maxW / imgH
                } else if (screenHeight > screenWidth) {
                    decodedHeight = maxH
                    decodedWidth = imgW * maxH / imgH
                } else {
                    decodedWidth = imgW
                    decodedHeight = imgH
                }
            } else {
                decodedWidth = imgW
                decodedHeight = imgH
            }
        } else {
            decodedWidth = imgW
            decodedHeight = imgH
        }
        return Pair(decodedWidth, decodedHeight)
    }

    /**
     * Background-thread load pipeline:
     *   1) decode with inSampleSize to ~target dimensions (cheap)
     *   2) read EXIF orientation and rotate if needed
     *   3) fit to final dimensions
     *   4) blur
     *   5) hand the upright bitmap + blurBack to the callback.
     */
    private fun loadBitmap(uri: Uri, onLoaded: (Bitmap, Bitmap?) -> Unit) {
        // Runs on the worker thread. Toasts are posted to the UI thread, while finish is called
        // directly from this thread.
        val decoded = decodeSampledBitmap(uri)
        if (decoded == null) {
            runOnUiThread {
                DynamicToast.makeBurntToast(this, "Can't open this photo. Please pick again.", 1).show()
            }
            finish()
            return
        }
        // The uri is opened a third time, to read EXIF, because the decoded bitmap carries no EXIF
        // data.
        val `is`: InputStream
        try {
            `is` = contentResolver.openInputStream(uri)!!
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            runOnUiThread {
                DynamicToast.makeBurntToast(this, "Can't open this photo! Please pick again.", 1).show()
            }
            finish()
            return
        }
        val exif = ExifInterface(`is`)
        `is`.close()
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val matrix = Matrix()
        // Only the pure rotation tags are handled. Mirrored orientations fall through to 0.
        val angle: Int = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        // The rotation is post-applied and the scale below is pre-applied, so the bitmap is scaled
        // first and rotated second. fitSize therefore works in the unrotated frame, and a 90 or
        // 270 turn swaps the output: 2340x1755 becomes 1755x2340.
        if (angle != 0) matrix.postRotate(angle.toFloat())

        val (finalW, finalH) = fitSize(decoded)
        matrix.preScale(finalW.toFloat() / decoded.width, finalH.toFloat() / decoded.height)
        try {
            // The whole decoded bitmap is the source extent; the matrix scales it to the size from
            // fitSize and rotates it. Filtering is on for the rotated result.
            val rotated = Bitmap.createBitmap(
                decoded, 0, 0, decoded.width, decoded.height, matrix, true
            )
            decoded.recycle()
            // The blurrer's result is nullable. The UI callback falls back to a dark solid back
            // colour when it is null.
            val blurrer = BitmapBlurrer(blurRadius = 10f, downscaleFactor = 4)
            val blurBitmap = blurrer.blur(this, rotated)
            // Invoked on the worker thread, so the caller must post its view updates to the UI
            // thread itself.
            onLoaded(rotated, blurBitmap)
        } catch (oom: OutOfMemoryError) {
            oom.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(oom)
            finish()
        }
    }


    /**
     * A null view counts as not shown.
     */
    private fun isShown(view: View?): Boolean {
        return view?.visibility == View.VISIBLE
    }

    /**
     * Below API 23 permissions are granted at install time, so the result is true. Otherwise a
     * missing grant triggers a request with code 1 as a side effect and returns false.
     */
    private fun hasStoragePermission(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= 23) {
            val writeExternalStoragePermission =
                ContextCompat.checkSelfPermission(
                    activity,
                    WRITE_EXTERNAL_STORAGE
                )
            val readExternalStoragePermission =
                ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE)
            if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED
                || readExternalStoragePermission != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 1)
                false
            } else {
                true
            }
        } else {
            true
        }
    }

    /**
     * While the crop controls are open and unlocked, any ACTION_DOWN above the bottom band hides
     * the picker background if it is visible. The event is always passed on to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (::clicks.isInitialized && clicks.isOpen) {
            if (!clicks.isLocked && ev.action == MotionEvent.ACTION_DOWN) {
                if (ev.rawY < screenHeight - clicks.bottomMargin()) {
                    if (isShown(findViewById<SpaceBarPickerPhotoBackground>(ViewIds.dialogPickerBackground)))
                        clicks.hideBackground(findViewById<SpaceBarPickerPhotoBackground>(ViewIds.dialogPickerBackground))
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getTheme(): Resources.Theme {
        val theme: Resources.Theme = super.getTheme()
        // The no-action-bar style is layered onto the theme on every call below API 28.
        if (Build.VERSION.SDK_INT < 28) {
            theme.applyStyle(R.style.AppTheme_WithNoActionBar, true)
        }
        return theme
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            if (data == null || data.data == null) {
                DynamicToast.makeBurntToast(this, "Could't open photo. Please try again", 1).show()
                return
            }
            findViewById<CircularBar>(ViewIds.iPickerCircularBar).visibility = View.VISIBLE

            val displayMetrics = DisplayMetrics()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display!!.getRealMetrics(displayMetrics)
            } else {
                //deprecated in API 30
                val activityDisplay = windowManager.defaultDisplay
                activityDisplay.getRealMetrics(displayMetrics)
            }
            val gh: Int = displayMetrics.heightPixels
            val gw: Int = displayMetrics.widthPixels

            // Height-to-width ratio of the full display. Example: 2340/1080 ≈ 2.167, so a canvas
            // 1800 px tall is set to 830 px wide.
            val screenProps: Float = gh.toFloat() / gw

            // post defers the resize until the canvas has been laid out and its height is known.
            findViewById<PhotoCanvas>(ViewIds.pickedPhoto).post {
                findViewById<PhotoCanvas>(ViewIds.pickedPhoto).layoutParams.width =
                    (findViewById<PhotoCanvas>(ViewIds.pickedPhoto).height / screenProps).toInt()
                findViewById<PhotoCanvas>(ViewIds.pickedPhoto).requestLayout()
            }

            // The decode, rotation and blur run off the main thread. The callback moves its view
            // updates back onto it.
            Thread {
                val uri = data.data!!
                loadBitmap(uri) { bitmap, blurBitmap ->
                    runOnUiThread {
                        if (blurBitmap != null) {
                            findViewById<PhotoCanvas>(ViewIds.pickedPhoto).setBlurredBack(blurBitmap)
                        } else {
                            findViewById<PhotoCanvas>(ViewIds.pickedPhoto).setBackColorInt(Color.parseColor("#111111"))
                        }
                        findViewById<PhotoCanvas>(ViewIds.pickedPhoto).setPhoto(bitmap)
                        findViewById<CircularBar>(ViewIds.iPickerCircularBar).visibility = View.GONE
                    }
                }
            }.start()
        } else finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before pickImageIfPermitted, so the decode and fit that follow a pick see the real
        // screen size.
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        setContentView(R.layout.activity_image_picker)
        var settingsCaller = true

        val extras: Bundle? = intent.extras
        if (extras != null) {
            // settingsCaller stays true when there are no extras, when "caller" is missing, or
            // when it equals "noWallpaper".
            settingsCaller = (extras.getString("caller", "noWallpaper") == "noWallpaper")
        }
        val settingsCallerFinal: Boolean = settingsCaller
        AppPrefs.prefs.setShowHint(false)
        pickImageIfPermitted()
        clicks = CropClicks(this)
        clicks.setCallbacks(
            onDone = {
                if (settingsCallerFinal) {
                    // A settings-style caller goes on to MyPhoto with FLAG_ACTIVITY_CLEAR_TOP. Any
                    // other caller simply receives RESULT_OK.
                    val i = Intent()
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    i.setClass(this, MyPhoto::class.java)
                    startActivity(i)
                } else {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            },
            onCancel = {
                if (!settingsCallerFinal) setResult(Activity.RESULT_CANCELED)
                finish()
            }
        )
    }

    /**
     * requestCode is not checked. Any result length other than two, such as an empty array from an
     * interrupted request, is treated as a denial. A denial toasts, returns result code 4 and
     * finishes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                DynamicToast.makeBurntToast(this, "Access to gallery denied", 1).show()
                setResult(4, Intent())
                finish()
            }
        } else {
            DynamicToast.makeBurntToast(this, "Access to gallery denied", 1).show()
            setResult(4, Intent())
            finish()
        }
    }

}
