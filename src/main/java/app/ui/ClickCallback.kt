/*
 * Dispatches on a numeric kind over an untyped target. Kind 1 needs a VideoFeedAdapter, or the
 * cast throws, and the Boolean that onBackPressed returns is dropped.
 */
package app.ui

import android.view.View
import app.search.VideoFeedAdapter

/** Kind 1: the back button of an expanded VideoFeedAdapter row collapses it. */
class ClickCallback(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            1 -> (target as VideoFeedAdapter).onBackPressed()
        }
    }
}
