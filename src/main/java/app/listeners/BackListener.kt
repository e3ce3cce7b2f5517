/*
 * Dispatches on a numeric kind. Only kind 4 acts, and it needs the fragment to sit inside a
 * VideoPagerFragment, or the cast throws ClassCastException; other kinds do nothing.
 */
package app.listeners

import android.view.View
import androidx.fragment.app.Fragment
import app.video.ui.VideoPagerFragment

/** Kind 4: a page's back arrow goes back through its VideoPagerFragment. */
class BackListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            4 -> (fragment.parentFragment as VideoPagerFragment).handleBack()
        }
    }
}
