/*
 * Exposes a VideoPagerFragment's pages list to a fragment pager, so position and count come
 * straight from that list and only the current page is resumed.
 */
package app.video.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter internal constructor(private val pagerFragment: VideoPagerFragment, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return pagerFragment.pages[position] as Fragment
    }

    override fun getCount(): Int {
        return pagerFragment.pages.size
    }
}
