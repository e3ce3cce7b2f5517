/*
 * Reports visibility to pages after the framework's own resume and pause, so subclasses react to
 * showing and hiding without overriding lifecycle methods. The view cache lasts only as long as
 * one view hierarchy.
 */
package app.video.ui

import android.view.View
import androidx.fragment.app.Fragment

/**
 * A page of the app's pagers: told when it shows and hides (from its resume and pause), asked
 * first when back is pressed, and able to look its views up through a cache that clearViews empties.
 */
abstract class BaseFragment : Fragment() {
    private val cachedViews = HashMap<Int, View>()

    open fun onVisibilityChanged(visible: Boolean) {}

    /** Returns true when back is not consumed here. */
    open fun onBackPressed(): Boolean = true

    open fun clearViews() {
        cachedViews.clear()
    }

    /**
     * A lookup that finds nothing, or runs before the view exists, returns null and caches
     * nothing, so a later call tries again.
     */
    fun findCachedViewById(id: Int): View? =
        cachedViews[id] ?: view?.findViewById<View>(id)?.also { cachedViews[id] = it }

    override fun onResume() {
        super.onResume()
        onVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onVisibilityChanged(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views of a destroyed hierarchy from being returned after the view is
        // recreated.
        clearViews()
    }
}
