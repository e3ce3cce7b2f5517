package app.search

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.video.ui.FeedVideoFragment
import app.video.ui.RecommendVideoFragment
import com.cn.oblenex.qqq.other.vip.R
import com.dralarel.qwq.video.v.sdk.widget.CustomVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppRule
import testing.idleUntil
import testing.saved
import testing.startAgreed
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun rowExpandsIntoDetailCollectsDownloadsAndBackCollapses() {
        val activity = startAgreed()
        activity.findViewById<RadioGroup>(R.id.rg).check(R.id.nav_home)
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is FeedVideoFragment } })
        val feed = activity.supportFragmentManager.fragments.filterIsInstance<FeedVideoFragment>().single()
        assertTrue(idleUntil { feed.childFragmentManager.fragments.any { it is RecommendVideoFragment && it.view != null } })
        val page = feed.childFragmentManager.fragments.filterIsInstance<RecommendVideoFragment>().single().requireView()
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(idleUntil { list.childCount > 0 })
        val adapter = list.adapter as VideoFeedAdapter
        val row = list.getChildAt(0)
        val record = adapter.records[0]
        assertEquals(record.videoUri, row.findViewById<CustomVideo>(R.id.video_view).jzDataSource.currentUrl)

        row.performClick()
        val detail = row.findViewById<View>(R.id.feed_video_info)
        assertTrue(idleUntil { detail.visibility == View.VISIBLE })
        assertEquals(record.title, row.findViewById<TextView>(R.id.video_title).text.toString())
        val related = row.findViewById<RecyclerView>(R.id.videoList)
        assertTrue(idleUntil { (related.adapter?.itemCount ?: 0) >= 10 })
        assertFalse(list.layoutManager!!.canScrollVertically())
        // the short detail list reaches its end, and the refresh layout loads the next page
        assertTrue("load more adds a page", idleUntil { related.adapter!!.itemCount >= 20 })

        row.findViewById<ImageView>(R.id.collect).performClick()
        assertEquals(listOf(record.id), saved(activity, "collection"))
        assertEquals(R.drawable.icon_follow, shadowOf(row.findViewById<ImageView>(R.id.collect).drawable).createdFromResId)

        row.findViewById<View>(R.id.download).performClick()
        assertTrue(idleUntil { saved(activity, "download") == listOf(record.id) })
        assertTrue(File(activity.getExternalFilesDir(null), record.videoUri.substringAfterLast('/')).length() > 0)

        activity.onBackPressed()
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(View.GONE, detail.visibility)
        assertTrue(list.layoutManager!!.canScrollVertically())
    }
}
