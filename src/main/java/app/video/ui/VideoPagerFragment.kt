/*
 * Hosts seven child fragments in one pager and routes visibility, back presses and resume calls to
 * the page it shows. Every caller reads pages by fixed index: 0 home, 1 history, 2 collection, 3
 * downloads, 4 local, and 5 and 6 the two video pages. The adapter fills pages and writes back
 * restored fragments. handleBack tells the host whether to handle the press itself.
 */
package app.video.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.dralarel.qwq.video.v.sdk.api.IResume
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager

class VideoPagerFragment : Fragment(), IResume {
    /**
     * Forwards the hint to the shown page only once this fragment's view exists. Whenever it is
     * hidden, all Jzvd players are released, whatever page is current.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (view?.findViewById<AutoHeightViewPager>(R.id.view_pager) != null) {
            val fragment =
                pages[requireView().findViewById<AutoHeightViewPager>(R.id.view_pager).currentItem] as Fragment?
            if (fragment != null) fragment.userVisibleHint = isVisibleToUser
        }
        if (!isVisibleToUser) {
            val videoFragment: VideoFragment = pages[5] as VideoFragment
            if (videoFragment != null) {
                Jzvd.releaseAllVideos()
            }
        }
    }



    /**
     * Returns true for page 0 or an index outside 0..6, meaning the caller should handle back.
     * Pages 1 to 4 reset their own state, jump to home without animation and let HomeFragment
     * react. The video pages stop playback and go to the index they report.
     */
    fun handleBack(): Boolean {
        val pager = requireView().findViewById<AutoHeightViewPager>(R.id.view_pager)
        when (pager.currentItem) {
            0 -> {
                return true
            }
            1 -> {
                val historyFragment = pages[1] as HistoryFragment
                historyFragment.initView()
                pager.setCurrentItem(0, false)
                (pages[0] as HomeFragment).handleBack()
                return false
            }
            2 -> {
                val videoCollectionFragment = pages[2] as VideoCollectionFragment
                videoCollectionFragment.enterEditMode()
                pager.setCurrentItem(0, false)
                (pages[0] as HomeFragment).handleBack()
                return false
            }
            3 -> {
                val downloadListFragment = pages[3] as DownloadListFragment
                downloadListFragment.resetEditMode()
                pager.setCurrentItem(0, false)
                (pages[0] as HomeFragment).handleBack()
                return false
            }
            4 -> {
                val localFragment = pages[4] as LocalFragment
                localFragment.resetState()
                pager.setCurrentItem(0, false)
                (pages[0] as HomeFragment).handleBack()
                return false
            }
            5 -> {
                val videoFragment = pages[5] as VideoFragment
                Jzvd.releaseAllVideos()
                // getCurrentPage is used as a pager index, so it must lie within 0..6.
                pager.setCurrentItem(videoFragment.getCurrentPage(), false)
                return false
            }
            6 -> {
                val videoFragment2 = pages[6] as VideoFragment2
                videoFragment2.pausePlayer()
                pager.setCurrentItem(videoFragment2.getPosition(), false)
                return false
            }
        }
        return true
    }

    /**
     * Each slot must keep its fragment type, because the casts in handleBack and
     * setUserVisibleHint depend on this order.
     */
    val pages: MutableList<Any> = mutableListOf(
        HomeFragment().apply { visible = true },
        HistoryFragment(),
        VideoCollectionFragment(),
        DownloadListFragment(),
        LocalFragment(),
        VideoFragment(),
        VideoFragment2()
    )

    /**
     * Writes to whichever fragment sits at index 0, which after a recreation is the one the pager
     * restored.
     */
    fun setFirstPageVisible(visible: Boolean) {
        val homeFragment = pages[0] as HomeFragment
        homeFragment.visible = visible
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_video_pager, container, false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        class FixedDurationScroller(context: Context) : Scroller(context) {
            override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
                // 强制设置为 1000ms，忽略传入的 duration
                super.startScroll(startX, startY, dx, dy, 1000)
            }

            override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
                // 强制设置为 1000ms 并调用重载方法
                super.startScroll(startX, startY, dx, dy, 1000)
            }
        }


        val viewPager = requireView().findViewById<AutoHeightViewPager>(R.id.view_pager)
        // If reflection fails, the stack trace is printed and the pager keeps the scroller it
        // already had.
        try {
            // 反射获取 ViewPager 的 mScroller 字段
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true  // 解除私有字段限制
            scrollerField.set(viewPager, FixedDurationScroller(requireContext()))  // 替换滑动控制器

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A limit of 7 covers all seven pages, so every page stays attached whichever one is
        // current.
        viewPager.offscreenPageLimit = 7
        viewPager.setSwipeEnabled(false)
        try {
            val mScrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            mScrollerField.isAccessible = true
            val interpolator: Interpolator = AccelerateInterpolator()
            val mScroller = DurationScroller(viewPager.context, interpolator)
            mScrollerField[viewPager] = mScroller
            // Both startScroll overloads read mDuration, so each programmatic page change runs
            // 5000 ms on an accelerating curve.
            mScroller.setDuration(5000) // 设置时长
        } catch (e: Exception) {
            e.printStackTrace()
        }
        viewPager.adapter = object :
            FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // FragmentPagerAdapter calls this only when childFragmentManager holds no fragment for
            // the position.
            override fun getItem(position: Int): Fragment {
                return pages[position] as Fragment
            }

            // After a recreation the pager restores its earlier pages instead of calling getItem,
            // so pages takes whichever fragment the pager shows.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { pages[position] = it }

            override fun getCount(): Int {
                return pages.size
            }
        }
    }

    /**
     * Every page must implement IResume, because a non-null page of another type makes this cast
     * throw.
     */
    override fun resume() {
        val it = pages[requireView().findViewById<AutoHeightViewPager>(R.id.view_pager).currentItem] as IResume?
        it?.resume()

    }

    /**
     * Scroller that ignores any requested duration and uses mDuration, 1200 ms until setDuration
     * changes it.
     */
    inner class DurationScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        // 设置Scroller的滑动时间
        private var mDuration = 1200
        fun setDuration(duration: Int) {
            mDuration = duration
        }

        /**
         * ViewPager's smooth scroll calls the five-argument overload, so both overloads are
         * overridden to use the same duration.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }
}
