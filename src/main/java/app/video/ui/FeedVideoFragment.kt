/*
 * Hosts three child pages in a pager that can't be swiped: recommended videos, search and a video
 * page. It moves between them only in code. The adapter, handleBackPressed and playInPage all
 * share the pages list. After a recreation, instantiateItem writes the restored fragments back
 * into that list, so these calls reach the fragments on screen. Back steps from the video page to
 * search and from search to recommendations. Each time the fragment becomes visible, it notes the
 * time and starts BackgroundTasks on a new thread.
 */
package app.video.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchAdapter
import app.tasks.BackgroundTasks
import app.util.AppLog
import cn.jzvd.Jzvd
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager

class FeedVideoFragment : Fragment() {
    /**
     * Index order is fixed: 0 is recommendations, 1 is search and 2 is the video page, and the
     * casts below depend on it.
     */
    private val pages: MutableList<BaseFragment> = mutableListOf(
        RecommendVideoFragment(),
        SearchFragment().apply { this.parent = this@FeedVideoFragment },
        VideoFragment()
    )
    /**
     * Epoch seconds, truncated to Int, taken when the fragment last became visible.
     */
    private var lastResumeTime: Int = 0
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AppLog.error("FeedVideoFragment", isVisibleToUser.toString())
        if (isVisibleToUser) {
            lastResumeTime = (System.currentTimeMillis()/1000).toInt()
            Thread(BackgroundTasks).start()
        } else {
            // Seconds spent visible: shown at 1000 and hidden at 1065 gives 65.
            val time = (System.currentTimeMillis()/1000).toInt() - lastResumeTime
            mutableMapOf(Pair("time", time))
        }
    }
    fun handleBackPressed(): Boolean {
        val pager = requireView().findViewById<AutoHeightViewPager>(R.id.pager)
        // On page 0 the recommendations page decides the result. On pages 1 and 2 back is handled
        // here by moving one page down and returning false. True comes only from an index outside
        // 0..2.
        return when(pager.currentItem) {
            0 -> pages[0].onBackPressed()
            1 -> {
                val page = pages[1] as SearchFragment
                // The search page is reached through its view, so if it has none yet, neither the
                // text nor the history is touched.
                page.view?.findViewById<EditText>(R.id.search_text)?.setText("")
                (page.view?.findViewById<RecyclerView>(R.id.recycler)?.adapter as SearchAdapter?)?.refreshHistory()
                pager.currentItem = 0
                false
            }
            2 -> {
                val page = pages[2] as VideoFragment
                // Stops every player before leaving, because the video page stays attached after
                // the switch.
                Jzvd.releaseAllVideos()
                pager.currentItem = 1
                false
            }
            else -> true
        }
    }
    /**
     * Binds the record into the video page without changing the pager's current page.
     */
    fun playInPage(record: Video.Record, autoPlay: Boolean, playbackPosition: Int, channelId: String) {
        (pages[2] as VideoFragment).bindItem(0, record, autoPlay, playbackPosition, channelId)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_video, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With three pages, a limit of 3 keeps every page attached while another is shown.
        view.findViewById<AutoHeightViewPager>(R.id.pager).offscreenPageLimit = 3
        view.findViewById<AutoHeightViewPager>(R.id.pager).setSwipeEnabled(false)
        // Only the shown page is moved to RESUMED, and the others stop at STARTED.
        view.findViewById<AutoHeightViewPager>(R.id.pager).adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return pages.size
            }
            override fun getItem(position: Int): Fragment {
                return pages[position]
            }
            // After a recreation the pager restores its earlier pages instead of calling getItem,
            // so pages takes whichever fragment the pager shows.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also {
                    pages[position] = it as BaseFragment
                    (it as? SearchFragment)?.parent = this@FeedVideoFragment
                }
        }
        view.findViewById<AutoHeightViewPager>(R.id.pager).currentItem = 0
    }
}
