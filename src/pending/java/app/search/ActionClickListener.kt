package app.search

import android.view.View
import app.video.ui.FeedVideoFragment
import app.video.ui.SearchFragment
import app.video.ui.SettingFragment
import app.video.ui.SettingPage
import app.video.ui.VideoPagerFragment
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager

/**
 * The mode picks both the action and the type that target is cast to. A target of the wrong type
 * throws ClassCastException.
 */
class ActionClickListener(
    private val target: Any,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> (target as SearchAdapter).clearHistory(view)
            1 -> {
                val fragment = (target as SearchFragment).parentFragment as FeedVideoFragment
                fragment.handleBackPressed()
            }
            2 -> {
                val pagerFragment = (target as SettingFragment).parentFragment as VideoPagerFragment
                (pagerFragment.getPages()[4] as SettingPage).refresh()
                pagerFragment.findViewCached<AutoHeightViewPager>(R.id.vp).abstract__3(4, false)
            }
            else -> SettingPage.handleClick(target as SettingPage, view)
        }
    }
}
