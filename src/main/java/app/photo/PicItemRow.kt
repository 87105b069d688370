/*
 * Shows one server wallpaper as a grid card: it sizes the text and like button from itemHeight,
 * loads the preview with Glide and runs a small download state machine. A tap on the image either
 * opens the preview screen at once, when AppState reports previewing, or posts a stop event and
 * starts a full download through GlidePictureLoader. The loader's callbacks move state between
 * idle, ready and downloading, and show or hide the progress bar, the clear button and the error
 * text. Like status, preview links and preview signatures are shared through ServerData, keyed by
 * item id.
 */
package app.photo

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.util.EventBus
import app.session.AppState
import app.session.FragmentNavigator
import app.session.GlidePictureLoader
import app.ui.binding.WallpaperCardBinding
import com.bumptech.glide.Glide
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import com.xwray.groupie.viewbinding.BindableItem
import valsaVio.customs.ImageButtonView
import valsaVio.server.ServerData

/**
 * itemHeight is in pixels and sets every size in initializeViewBinding; spanCount divides the grid
 * in getSpanSize.
 */
class PicItemRow(
    private val itemData: ServerData.Items,
    private val activity: FragmentActivity,
    private val itemHeight: Float,
    private val spanCount: Int
) : BindableItem<WallpaperCardBinding>() {

    // Download states of this item
    private val idleState = 0
    /**
     * Set when a tap starts a download, before any loader callback has run.
     */
    private val readyState = 1
    /**
     * Set by the failure callback, so a row that shows the error text is in this state and a new
     * tap is allowed to retry.
     */
    private val downloadingState = 2

    /**
     * onPreviewClick starts a download only from idle or downloading. cancelDownload acts only
     * from ready or downloading.
     */
    private var state = idleState
    /**
     * Hold the views of the latest bind so that cancelDownload can hide them without a binding.
     * They stay null until bind has run.
     */
    private var actionView: View? = null
    private var loadingView: View? = null
    private var downloadedView: View? = null

    override fun initializeViewBinding(view: View): WallpaperCardBinding {
        val binding = WallpaperCardBinding.bind(view)
        val cardView = binding.cardView
        // The card height is fixed to itemHeight, padding is 3% of it and text is 4.5%. For
        // example, itemHeight 400 gives 12 px padding and 18 px text.
        cardView.getLayoutParams().height = itemHeight.toInt()

        val nameView = binding.name
        nameView.setPadding(
            (itemHeight * 0.03f).toInt(), (itemHeight * 0.03f).toInt(),
            (itemHeight * 0.03f).toInt(), (itemHeight * 0.03f).toInt()
        )
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.045f)

        val likeBtn = binding.like
        val likeParams = likeBtn.getLayoutParams() as ConstraintLayout.LayoutParams

        // The like button is a square 15% of the height, pushed 1.5% past the end edge by a
        // negative margin. With itemHeight 400 that is 60 px and a -6 px margin.
        likeParams.width = (itemHeight * 0.15f).toInt()
        likeParams.height = (itemHeight * 0.15f).toInt()
        likeParams.setMarginEnd(-(itemHeight * 0.015f).toInt())

        return binding
    }

    override fun getLayout(): Int {
        return R.layout.item_basic
    }

    override fun getSpanSize(width: Int, index: Int): Int {
        // The first argument is the grid's total span count. With 6 spans and spanCount 3, each
        // card takes 2 spans.
        return width / spanCount
    }

    override fun bind(viewBinding: WallpaperCardBinding, p: Int) {
        // Ids of 2000 or above show the lock badge, and all lower ids show the free badge.
        if (itemData.id >= 2000) {
            viewBinding.free.setVisibility(View.GONE)
            viewBinding.lock.setVisibility(View.VISIBLE)
        } else {
            viewBinding.free.setVisibility(View.VISIBLE)
            viewBinding.lock.setVisibility(View.GONE)
        }

        viewBinding.name.setText(itemData.name)

        // Setup like button.
        val likeBtn = viewBinding.like
        val dataStore = ServerData
        // The icon follows the per-id status stored in ServerData, so every card bound to the same
        // id shows the same state.
        if (dataStore.itemLikeStatus.get(itemData.id)) {
            likeBtn.updateImage(R.drawable.like)
        } else {
            likeBtn.updateImage(R.drawable.dislike)
        }

        likeBtn.setListener(object : ImageButtonView.ClickListener {
            override fun onRippleEnd() {
            }

            override fun onStart() {
                likeBtn.playRipple()
                // The status is read again at tap time. Only a like, not an unlike, calls
                // increaseLikesFor.
                if (dataStore.itemLikeStatus.get(itemData.id)) {
                    dataStore.itemLikeStatus.put(false, itemData.id)
                    likeBtn.updateImage(R.drawable.dislike)
                } else {
                    dataStore.itemLikeStatus.put(true, itemData.id)
                    likeBtn.updateImage(R.drawable.like)
                    dataStore.increaseLikesFor(activity.applicationContext, itemData.id)
                }
            }
        })

        viewBinding.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onPreviewClick(viewBinding, v)
            }
        })

        val clearBtn = viewBinding.clear
        // The clear button acts after its ripple ends. onRippleEnd returns to idle, cancels the
        // loader and hides the download views, and the view work is skipped once the activity is
        // finishing or destroyed.
        clearBtn.setListener(object : ImageButtonView.ClickListener {
            override fun onRippleEnd() {
                state = idleState
                GlidePictureLoader.INSTANCE.cancelLoad(activity)
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            viewBinding.clear.setVisibility(View.GONE)
                            viewBinding.progressBar.setVisibility(View.GONE)
                            viewBinding.downloadErrorText.setVisibility(View.GONE)
                        }
                    })
                }
            }

            override fun onStart() {
                // Taps during a running ripple are ignored, so one ripple ends in one reset.
                if (clearBtn.isRippling()) return

                clearBtn.playRipple()
            }
        })

        // Kept after each bind so that cancelDownload, which runs outside bind, hides the views of
        // the current binding.
        actionView = viewBinding.clear
        loadingView = viewBinding.progressBar
        downloadedView = viewBinding.downloadErrorText

        // A link that loaded before for this id is reused. Otherwise the URL is built from the
        // data base URL, for example base + "preview/42.jpg" for id 42.
        val isLoadedPreviewAvailable = dataStore.loadedPreviewLink.get(itemData.id) != null
        val previewUrl = if (isLoadedPreviewAvailable) {
            dataStore.loadedPreviewLink.get(itemData.id)
        } else {
            val url =
                dataStore.getDataUrl(activity.getApplicationContext()) + "preview/" + itemData.id + ".jpg"
            url
        }

        // Requests time out after 8000 ms, prefer RGB_565 decoding and cache only the decoded
        // resource on disk. The cache key includes the per-id previewSignature, so bumping that
        // value forces a fresh fetch.
        Glide.with(activity)
            .setDefaultRequestOptions(
                RequestOptions()
                    .timeout(8000)
                    .format(DecodeFormat.PREFER_RGB_565)
            )
            .load(previewUrl)
            .placeholder(
                ColorDrawable(
                    ResourcesCompat.getColor(
                        activity.getResources(),
                        R.color.mainBack, null
                    )
                )
            )
            .transition(DrawableTransitionOptions.withCrossFade(100))
            .error(R.drawable.placeholder)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .signature(ObjectKey(
                dataStore.previewSignature.get(itemData.id)
            ))
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the drawable into the target itself.
                    return keepLink(resource, model, target, dataSource, isFirstResource)
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure the signature is bumped so that the next bind misses the old
                    // cache entry. A stored link used for this load is cleared, so the next
                    // attempt rebuilds the URL.
                    ServerData.previewSignature
                        .increment(itemData.id)
                    if (isLoadedPreviewAvailable) ServerData.loadedPreviewLink
                        .put(null, itemData.id)
                    return false
                }

                fun keepLink(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Only a newly built URL is recorded, because a reused link is already stored.
                    if (!isLoadedPreviewAvailable) {
                        ServerData.loadedPreviewLink.put(previewUrl, itemData.id)
                    }
                    return false
                }
            })
            .into(viewBinding.image)
    }

    private fun onPreviewClick(viewBinding: WallpaperCardBinding, view: View?) {
        // In previewing mode a tap opens the preview with no debounce. Otherwise a download starts
        // only after the shared sync time has passed and while no download is in the ready state.
        if (AppState.isPreviewing()) {
            state = idleState
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    showPreviewScreen(viewBinding)
                }
            })
        } else if (SystemClock.uptimeMillis() > AppState.getLastSyncTime() && (state == idleState || state == downloadingState)) {
            // The stop event is posted before this card claims the ready state.
            EventBus.post("stopOtherItemsDownload")

            state = readyState
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    startDownload(viewBinding)
                }
            })
        }
    }

    private fun showPreviewScreen(viewBinding: WallpaperCardBinding) {
        viewBinding.progressBar.setVisibility(View.GONE)
        viewBinding.clear.setVisibility(View.GONE)

        // Moves the shared sync time 1500 ms ahead, so other card taps that check it are ignored
        // while the screen changes.
        AppState.setLastSyncTime(SystemClock.uptimeMillis() + 1500)
        AppState.setTimeoutMs(itemData.id)

        try {
            // The screen is swapped only while the pictures fragment is current. Navigator
            // exceptions are logged to Crashlytics rather than thrown.
            if (FragmentNavigator.INSTANCE.currentFragmentTag.equals("picsScreenFrag")) {
                FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "showPreviewFrag", "picsScreenFrag")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance()
                .recordException(e)
        }
    }

    private fun startDownload(viewBinding: WallpaperCardBinding) {
        // Passes four lambdas. The first shows the progress views, the second gets the downloaded
        // File and opens the preview, the third resets the views and the fourth shows the error
        // text.
        GlidePictureLoader.INSTANCE.loadPicture(
            activity,
            itemData.id,
            1,
            null,

            {
                viewBinding.progressBar.setVisibility(View.VISIBLE)
                viewBinding.clear.setVisibility(View.VISIBLE)
                viewBinding.downloadErrorText.setVisibility(View.GONE)
            },

            { _: File ->
                state = idleState
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            viewBinding.progressBar.setVisibility(View.GONE)
                            viewBinding.clear.setVisibility(View.GONE)

                            // Uses the same debounce and setTimeoutMs step as showPreviewScreen,
                            // and also counts one download for this id.
                            AppState.setLastSyncTime(SystemClock.uptimeMillis() + 1500)
                            ServerData.increaseDownloadsFor(
                                activity.getApplicationContext(),
                                itemData.id
                            )
                            AppState.setTimeoutMs(itemData.id)

                            try {
                                if (FragmentNavigator.INSTANCE.currentFragmentTag.equals("picsScreenFrag")) {
                                    FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(
                                        activity,
                                        "showPreviewFrag",
                                        "picsScreenFrag"
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                FirebaseCrashlytics.getInstance()
                                    .recordException(e)
                            }
                        }
                    })
                }
            },

            {
                // Once the card is idle, a repeat call leaves the views alone.
                if (state != idleState) {
                    state = idleState
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                viewBinding.clear.setVisibility(View.GONE)
                                viewBinding.progressBar.setVisibility(View.GONE)
                                viewBinding.downloadErrorText.setVisibility(View.GONE)
                            }
                        })
                    }
                }
            },

            {
                // Failure keeps a non-idle state, so cancelDownload still resets this card and a
                // tap can retry.
                state = downloadingState
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            viewBinding.clear.setVisibility(View.GONE)
                            viewBinding.progressBar.setVisibility(View.GONE)
                            viewBinding.downloadErrorText.setVisibility(View.VISIBLE)
                        }
                    })
                }
            }
        )
    }

    fun cancelDownload() {
        // Idle cards ignore the call. An active card returns to idle, stops the loader and hides
        // its views while the activity is alive.
        if (state == readyState || state == downloadingState) {
            state = idleState
            GlidePictureLoader.INSTANCE.cancelLoad(activity)
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        hideViews()
                    }
                })
            }
        }
    }

    private fun hideViews() {
        // The null checks cover a card whose bind has not run yet.
        if (actionView != null) {
            actionView!!.setVisibility(View.GONE)
        }
        if (loadingView != null) {
            loadingView!!.setVisibility(View.GONE)
        }
        if (downloadedView != null) {
            downloadedView!!.setVisibility(View.GONE)
        }
    }
}
