package app.video.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.continue__2

/**
 * Pages come straight from the owning fragment's list, so count and items stay in step.
 */
class TabPagerAdapter internal constructor(private val yt: VideoPagerFragment, fm: FragmentManager) :
    continue__2(fm, 1) {
    override fun getItem(position: Int): Fragment {
        return yt.pages[position] as Fragment
    }

    override fun getCount(): Int {
        return yt.pages.size
    }
}
