/*
 * Drives the home tab's video feed under Robolectric, against the server exposed by AppRule. The
 * tests check that a row expands into a detail view, that collect and download work, that back
 * collapses the row, that related-video requests advance the stored page counter, and how the
 * detail list loads more pages. openFeed must run first in each test: it starts the activity,
 * selects the home tab and waits until the recommend page shows more than one row. Every later
 * step reads views of that list and the activity it sets.
 */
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
import com.cn.oblenex.qqq.other.vip.activity.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val app = AppRule()

    /**
     * Set by openFeed; tests read it only after that call.
     */
    private lateinit var activity: MainActivity
    /**
     * The same preferences file the app pages from. A test writes feedvideo_page here before
     * openFeed so paging starts from a known value.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("cf", 0)

    /** Opens the home tab and returns its feed once rows show. */
    private fun openFeed(): RecyclerView {
        activity = startAgreed()
        activity.findViewById<RadioGroup>(R.id.rg).check(R.id.nav_home)
        // Waits for the fragment to be attached before single(), which throws on zero or on more
        // than one match.
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is FeedVideoFragment } })
        val feed = activity.supportFragmentManager.fragments.filterIsInstance<FeedVideoFragment>().single()
        // Child pages are created after the feed itself, and requireView below throws until the
        // recommend page has a view.
        assertTrue(idleUntil { feed.childFragmentManager.fragments.any { it is RecommendVideoFragment && it.view != null } })
        val page = feed.childFragmentManager.fragments.filterIsInstance<RecommendVideoFragment>().single().requireView()
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        // More than one row, so tests can expand both child 0 and child 1.
        assertTrue(idleUntil { list.childCount > 1 })
        return list
    }

    @Test
    fun rowExpandsIntoDetailCollectsDownloadsAndBackCollapses() {
        val list = openFeed()
        val adapter = list.adapter as VideoFeedAdapter
        // Child 0 is record 0 because the list has not been scrolled.
        val row = list.getChildAt(0)
        val record = adapter.records[0]
        // The row's player is bound to the record's URL before any click.
        assertEquals(record.videoUri, row.findViewById<CustomVideo>(R.id.video_view).jzDataSource.currentUrl)

        // Clicking expands the row in place; its detail pane and related list live inside the same
        // row view.
        row.performClick()
        val detail = row.findViewById<View>(R.id.feed_video_info)
        assertTrue(idleUntil { detail.visibility == View.VISIBLE })
        assertEquals(record.title, row.findViewById<TextView>(R.id.video_title).text.toString())
        val related = row.findViewById<RecyclerView>(R.id.videoList)
        assertTrue(idleUntil { (related.adapter?.itemCount ?: 0) >= 10 })
        // While the detail is open the feed must not scroll vertically.
        assertFalse(list.layoutManager!!.canScrollVertically())

        // Collecting stores the record id under the collection key and switches the icon to
        // icon_follow at once, with no wait.
        row.findViewById<ImageView>(R.id.collect).performClick()
        assertEquals(listOf(record.id), saved(activity, "collection"))
        assertEquals(R.drawable.icon_follow, shadowOf(row.findViewById<ImageView>(R.id.collect).drawable).createdFromResId)

        row.findViewById<View>(R.id.download).performClick()
        assertTrue(idleUntil { saved(activity, "download") == listOf(record.id) })
        // The file is named after the last path segment of videoUri, e.g. a URI ending in /a/b.mp4
        // is saved as b.mp4.
        assertTrue(File(activity.getExternalFilesDir(null), record.videoUri.substringAfterLast('/')).length() > 0)

        // Back only collapses the row: the activity's ViewPager2 stays on item 1, the detail hides
        // and scrolling comes back.
        activity.onBackPressed()
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(View.GONE, detail.visibility)
        assertTrue(list.layoutManager!!.canScrollVertically())
    }

    @Test
    fun eachExpansionAsksOncePerPageFromTheFeedChannel() {
        // Starts the counter at 60, so exactly one request for the expansion should leave 61.
        prefs().edit().putInt("feedvideo_page", 60).commit()
        val list = openFeed()
        (list.adapter as VideoFeedAdapter).records[0].categoryIds = "40"
        list.getChildAt(0).performClick()
        assertTrue(idleUntil { app.server.lastQuery["args.channelId"] == "thomas" })
        // The condition never holds, so this waits out the whole period; any second request would
        // have raised the counter before the check.
        idleUntil(1000) { false }
        assertEquals("one request for the expansion", 61, prefs().getInt("feedvideo_page", 0))

        // the last page ended the first detail list; the next expansion asks again, from the feed's channel
        activity.onBackPressed()
        assertTrue(idleUntil { list.childCount > 1 })
        // Expands a different row; this request must carry the next page, 61, and an empty
        // channelId.
        list.getChildAt(1).performClick()
        var query: Map<String, String> = emptyMap()
        // The query is captured inside the wait, so the channelId check reads the same request
        // that matched page 61.
        assertTrue(idleUntil { query = app.server.lastQuery; query["args.page"] == "61" })
        assertEquals("", query["args.channelId"])
    }

    @Test
    fun detailLoadMoreAppendsAfterItsRowsAndKeepsThemWhenAPageFails() {
        val list = openFeed()
        val adapter = list.adapter as VideoFeedAdapter
        val row = list.getChildAt(0)
        // With auto load-more off, only the explicit onLoadMore calls below fetch pages, which
        // keeps the row counts exact.
        val refresh = row.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply { setEnableAutoLoadMore(false) }
        row.performClick()
        val related = row.findViewById<RecyclerView>(R.id.videoList)
        assertTrue(idleUntil { related.adapter?.itemCount == 10 })
        var inserted = -1
        // Records where the next insert starts, to prove pages are appended rather than prepended.
        related.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = positionStart }
        })
        adapter.onLoadMore(refresh)
        assertTrue(idleUntil { related.adapter!!.itemCount == 20 })
        // The second page of 10 lands at positions 10 to 19, after the first page's rows.
        assertEquals(10, inserted)

        val shown = related.adapter
        // Points the API at the URL of a server that is already closed, so the next page request
        // fails.
        System.setProperty("app.api.server", stubs.MediaServer().apply { close() }.url)
        adapter.onLoadMore(refresh)
        // Even a failed load swaps in a new adapter, which is why the wait compares identity and
        // not the count.
        assertTrue(idleUntil { related.adapter !== shown })
        // The 20 rows loaded before the failure are kept.
        assertEquals(20, related.adapter!!.itemCount)
        System.setProperty("app.api.server", app.server.url)
        adapter.onLoadMore(refresh)
        assertTrue(idleUntil { related.adapter!!.itemCount == 30 })
        // Pages 1 and 2 succeeded and the failed attempt was page 3, so the retry asks for 3 again
        // rather than 4.
        assertEquals("the failed page is asked for again", "3", app.server.lastQuery["args.page"])
    }
}
