/*
 * Runs one of four click actions, picked by the integer mode fixed at construction, and casts the
 * untyped target to the class that mode expects.
 */
package app.search

import android.view.View
import app.video.ui.FeedVideoFragment
import app.video.ui.SearchFragment
import app.video.ui.HomeFragment
import app.video.ui.LocalFragment
import app.video.ui.VideoPagerFragment
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager

class ActionClickListener(
    private val target: Any,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Mode 0 clears the search history, mode 1 asks the parent feed fragment to handle back,
        // mode 2 opens the local page, and any other value goes to LocalFragment.handleClick. A
        // target that does not match its mode's class makes the cast throw.
        when (mode) {
            0 -> (target as SearchAdapter).clearHistory(view)
            1 -> {
                val fragment = (target as SearchFragment).parentFragment as FeedVideoFragment
                fragment.handleBackPressed()
            }
            2 -> {
                // Assumes the parent pager holds a LocalFragment at page 4. That page is reset
                // first and then shown, with no scroll animation.
                val pagerFragment = (target as HomeFragment).parentFragment as VideoPagerFragment
                (pagerFragment.pages[4] as LocalFragment).resetState()
                pagerFragment.requireView().findViewById<AutoHeightViewPager>(R.id.view_pager).setCurrentItem(4, false)
            }
            else -> LocalFragment.handleClick(target as LocalFragment, view)
        }
    }
}
