/*
 * Provides a property delegate that makes a fragment's view binding on demand and keeps it for as
 * long as the fragment's view stays the same.
 */
package utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KProperty

/** Fragment view-binding property: `ViewBindingHelper.viewBinding(this, X::bind)`. */
object ViewBindingHelper {
    @JvmStatic
    fun <T : ViewBinding> viewBinding(fragment: Fragment, bind: (View) -> T): BindingDelegate<T> =
        BindingDelegate(fragment, bind)
}

/**
 * Binds the fragment's current view on first read and again whenever the fragment has a new view,
 * so a binding never outlives the view it was made from.
 */
class BindingDelegate<T : ViewBinding>(
    private val fragment: Fragment,
    private val bind: (View) -> T,
) {
    private var binding: T? = null

    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        // requireView throws when the fragment has no view, so the property may only be read while
        // a view exists.
        val view = fragment.requireView()
        // A cached binding is reused only while its root is the current view; otherwise bind runs
        // again and replaces it.
        binding?.let { if (it.root === view) return it }
        return bind(view).also { binding = it }
    }
}
