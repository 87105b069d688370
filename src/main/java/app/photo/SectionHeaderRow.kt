/*
 * Shows a photo stored in the app's files directory under photoName as a grid card, with a like
 * toggle and an optional clear button. The like status lives in AppPrefs.photoItemLikeStatus,
 * keyed by photoName. A tap on the card, gated by the shared AppState sync time, opens the photo
 * screen and records the chosen photo. The clear button gives this row to clearPressed after its
 * ripple ends, and a failed load start sends the user to the main screen.
 */
package app.photo

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.session.AppPrefs
import app.session.AppState
import app.session.FragmentNavigator
import app.ui.binding.CardItemActionsBinding
import com.bumptech.glide.Glide
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.xwray.groupie.viewbinding.BindableItem
import valsaVio.customs.ImageButtonView

/**
 * When clearable is false, the clear button is hidden and no listener is set on it.
 */
class SectionHeaderRow(
    private val activity: FragmentActivity,
    private val itemWidth: Float,
    private val spanCount: Int,
    private val photoName: String,
    private val dataStore: AppPrefs,
    private val clearable: Boolean = true,
    private val clearPressed: (SectionHeaderRow) -> Unit,
) : BindableItem<CardItemActionsBinding>() {

    override fun initializeViewBinding(view: View): CardItemActionsBinding {
        val binding = CardItemActionsBinding.bind(view)

        val cardView = binding.card
        // The card height equals itemWidth and the name bar is 13.9% of it. For example, 400 px
        // gives a 55 px bar, 12 px padding and a 60 px like button.
        cardView.layoutParams.height = itemWidth.toInt()

        val nameView = binding.name
        val nameParams = nameView.layoutParams
        nameParams.height = (itemWidth * 0.139f).toInt()

        val pad = (itemWidth * 0.03f).toInt()
        nameView.setPadding(pad, pad, pad, pad)

        val likeBtn = binding.like
        val likeParams = likeBtn.layoutParams as ConstraintLayout.LayoutParams

        likeParams.width = (itemWidth * 0.15f).toInt()
        likeParams.height = (itemWidth * 0.15f).toInt()
        likeParams.setMarginEnd(-(itemWidth * 0.015f).toInt())

        return binding
    }

    override fun getLayout(): Int {
        return R.layout.item_photo_full
    }

    override fun getSpanSize(width: Int, index: Int): Int {
        return width / spanCount
    }

    override fun bind(viewBinding: CardItemActionsBinding, p: Int) {
        viewBinding.card.setOnClickListener(::onPreviewClick)

        val imageView = viewBinding.image
        // Posting defers the load until after bind returns, on the view's message queue.
        imageView.post(object : Runnable {
            override fun run() {
                loadPreview(imageView)
            }
        })

        val clearBtn = viewBinding.clear
        if (clearable) {
            clearBtn.setListener(object : ImageButtonView.ClickListener {
                override fun onRippleEnd() {
                    // The callback gets this row, so the owner can find and remove it.
                    clearPressed(this@SectionHeaderRow)
                }

                override fun onStart() {
                    // Taps during a running ripple are ignored, so one press calls clearPressed
                    // once.
                    if (clearBtn.isRippling()) return

                    clearBtn.playRipple()
                }
            })
            clearBtn.requestFocusFromTouch()
            clearBtn.setVisibility(View.VISIBLE)
        } else {
            clearBtn.setVisibility(View.GONE)
        }

        val likeBtn = viewBinding.like
        // The status is read again on each tap, so the toggle follows the stored value rather than
        // the icon shown.
        if (dataStore.photoItemLikeStatus.getValue(photoName)) {
            likeBtn.updateImage(R.drawable.like)
        } else {
            likeBtn.updateImage(R.drawable.dislike)
        }

        likeBtn.setListener(object : ImageButtonView.ClickListener {
            override fun onRippleEnd() {
            }

            override fun onStart() {
                likeBtn.playRipple()
                if (dataStore.photoItemLikeStatus.getValue(photoName)) {
                    dataStore.photoItemLikeStatus.setValue(false, photoName)
                    likeBtn.updateImage(R.drawable.dislike)
                } else {
                    dataStore.photoItemLikeStatus.setValue(true, photoName)
                    likeBtn.updateImage(R.drawable.like)
                }
            }
        })
    }

    private fun onPreviewClick(v: View) {
        // Taps are ignored until the debounce time has passed
        if (SystemClock.uptimeMillis() <= AppState.getLastSyncTime()) return

        // The sync time moves 1500 ms ahead before navigating, so a double tap opens the screen
        // once. chosenPhoto is set after the replace call.
        AppState.setLastSyncTime(SystemClock.uptimeMillis() + 1500)
        FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "myPhotoFrag", "picsScreenFrag")
        dataStore.chosenPhoto.value = photoName
    }

    private fun loadPreview(imageView: ImageView) {
        try {
            // Both disk and memory caching are off, so a file rewritten under the same name shows
            // its new content.
            Glide.with(activity)
                .load(Uri.fromFile(File(activity.getFilesDir(), photoName)))
                .placeholder(
                    ColorDrawable(
                        ResourcesCompat.getColor(
                            activity.getResources(),
                            R.color.mainBack, null
                        )
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.placeholder)
                .into(imageView)
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught, which Glide throws, for example, for a
            // destroyed activity. The user is then sent back to the main screen.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance()
                .recordException(e)

            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    showMainScreen()
                }
            })
        }
    }

    private fun showMainScreen() {
        // Replaces the pictures fragment with the main screen fragment.
        FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "mainScreenFrag", "picsScreenFrag")
    }
}
