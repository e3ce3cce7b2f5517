/*
 * Runs PlayerActivity against the local MediaServer. The activity resumes from player_page in the
 * "cf" preferences, fills the videos list ten rows at a time, plays a clicked row in its
 * CustomVideo and keeps its rows through a failed request. Loading more appends to the same
 * adapter. The reload after an error swaps in a new adapter that still holds the earlier rows, and
 * the failed page is requested again once the server answers.
 */
package com.dralarel.qwq.video.v.sdk

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.PlayerActionTask
import com.cn.oblenex.qqq.other.vip.R
import com.dralarel.qwq.video.v.sdk.widget.CustomVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.AppRule
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun resumesTheSavedPageListsPlaysLoadsMoreAndKeepsItsRowsOnError() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cf", 0).edit().putInt("player_page", 3).commit()
        val activity = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.videos)
        assertTrue(idleUntil { list.childCount > 0 })
        assertEquals("3", app.server.lastQuery["args.page"])
        assertEquals(10, list.adapter!!.itemCount)

        // Clicking the first row copies its title into the header and points the player at that
        // row's video. With ten rows per page, page 3 starts at id 20, hence /20.mp4.
        list.getChildAt(0).performClick()
        val title = list.getChildAt(0).findViewById<TextView>(R.id.video_title).text.toString()
        assertEquals(title, activity.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(activity.findViewById<CustomVideo>(R.id.video).jzDataSource.currentUrl.toString().endsWith("/20.mp4"))

        val adapter = list.adapter!!
        var inserted = -1
        // The observer records where the insert began, and a start of 10 proves the next ten rows
        // were added after the first ten.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = positionStart }
        })
        PlayerActionTask(activity, "", 0).onLoadMore(activity.findViewById(R.id.refresh))
        assertTrue(idleUntil { list.adapter!!.itemCount == 20 })
        assertEquals("4", app.server.lastQuery["args.page"])
        assertSame("the next page is appended to the same list", adapter, list.adapter)
        assertEquals(10, inserted)

        // Pointing the API setting at a server that is already closed makes the next load fail.
        // The list is rebuilt but keeps its 20 rows.
        System.setProperty("app.api.server", stubs.MediaServer().apply { close() }.url)
        activity.loadVideos(true, "", null)
        assertTrue(idleUntil { list.adapter !== adapter })
        assertEquals(20, list.adapter!!.itemCount)
        System.setProperty("app.api.server", app.server.url)
        // With the working server back, the reload asks for page 5 and brings the list to 30 rows,
        // so the failure did not advance the page.
        activity.loadVideos(true, "", null)
        assertTrue(idleUntil { list.adapter!!.itemCount == 30 })
        assertEquals("the failed page is asked for again", "5", app.server.lastQuery["args.page"])
    }
}
