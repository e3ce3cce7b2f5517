/*
 * Drives the two video pages hosted in the mine tab's VideoPagerFragment through Robolectric
 * against the local MediaServer. It checks what a bound record shows and which id lists it writes
 * to the "cf" preferences. Each test starts an agreed MainActivity, opens the mine tab with mine()
 * and takes a page by index: 5 for VideoFragment and 6 for VideoFragment2. It then binds a record
 * built by record(id, server) before tapping views. Stored lists are read back through
 * saved(activity, key), and the like list puts a new id ahead of one already stored.
 */
package app.video.ui

import android.app.WallpaperManager
import app.callback.ResultTask
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cn.oblenex.qqq.other.vip.R
import com.cn.oblenex.qqq.other.vip.activity.MainActivity
import com.dralarel.qwq.video.client.sdk.view.MyHeartRelativeLayout
import com.google.android.exoplayer2.ui.PlayerView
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
import testing.record
import testing.saved
import testing.startAgreed
import testing.tap
import java.io.File
import app.storage.AppUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener

@RunWith(RobolectricTestRunner::class)
class PlayerPagesTest {
    @get:Rule
    val app = AppRule()

    /**
     * Checks the mine radio button and waits until the pager fragment has a view and every one of
     * its pages has one too, since bindItem and requireView need a created view. single() fails if
     * more than one pager fragment is attached.
     */
    private fun mine(activity: MainActivity): VideoPagerFragment {
        activity.findViewById<RadioGroup>(R.id.rg).check(R.id.nav_mine)
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is VideoPagerFragment && it.view != null } })
        val pager = activity.supportFragmentManager.fragments.filterIsInstance<VideoPagerFragment>().single()
        assertTrue(idleUntil { pager.pages.all { (it as androidx.fragment.app.Fragment).view != null } })
        return pager
    }

    @Test
    fun playerPageShowsCollectsListsRelatedAndWritesHistory() {
        val activity = startAgreed()
        val page = mine(activity).pages[5] as VideoFragment
        val record = record(5, app.server)
        // Binding alone writes the history entry, so videoHistory holds "5" right after the call,
        // with no playback needed.
        page.bindItem(2, record, true, 0, "101")
        val view = page.requireView()
        assertEquals("t5", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("a5", view.findViewById<TextView>(R.id.author).text.toString())
        assertEquals("12345次观看", view.findViewById<TextView>(R.id.views).text.toString())
        // getCurrentPage reports the position handed to bindItem, 2 here.
        assertEquals(2, page.getCurrentPage())
        assertEquals(listOf("5"), saved(activity, "videoHistory"))

        // The collect icon toggles: the first click stores the id and shows collect_full, and the
        // second removes it and leaves an empty list.
        view.findViewById<ImageView>(R.id.collect_jr).performClick()
        assertEquals(listOf("5"), saved(activity, "collection"))
        assertEquals(R.drawable.collect_full, shadowOf(view.findViewById<ImageView>(R.id.collect_jr).drawable).createdFromResId)
        view.findViewById<ImageView>(R.id.collect_jr).performClick()
        assertEquals(emptyList<String>(), saved(activity, "collection"))

        val related = view.findViewById<RecyclerView>(R.id.videos)
        // Waits for the first related rows, then loops a fixed second with a condition that never
        // holds, so later loads settle before the row count is taken.
        assertTrue(idleUntil { related.childCount > 0 })
        idleUntil(1000) { false }
        val loaded = related.adapter!!.itemCount
        // A ResultTask for channel "101" at offset 0 asks for the next page, and the list must
        // grow by exactly ten rows.
        ResultTask(page, "101", 0).onLoadMore(view.findViewById(R.id.refresh))
        assertTrue("load more adds a page", idleUntil { related.adapter!!.itemCount == loaded + 10 })
        // Clicking a related row binds that video, and the new head of videoHistory must belong to
        // channel "101" according to MediaServer.channelOf.
        related.getChildAt(0).performClick()
        assertEquals("101", stubs.MediaServer.channelOf(saved(activity, "videoHistory")[0]!!.toInt()))
    }

    @Test
    fun secondPlayerPageBindsLikesCollectsPausesSharesAndDownloads() {
        val activity = startAgreed()
        // Index 6 is a VideoFragment2, whose bindItem here takes only the position and the record.
        val page = mine(activity).pages[6] as VideoFragment2
        val record = record(7, app.server)
        page.bindItem(1, record, null, null, null)
        val view = page.requireView()
        val player = view.findViewById<PlayerView>(R.id.playerView).player!!
        // The player's current item must point at the record's videoUri, and the heart's text
        // shows the praise count shortened to "12.3k".
        assertEquals(record.videoUri, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("12.3k", view.findViewById<CheckBox>(R.id.heart).text.toString())

        // The heart toggles videoLike while likeCount toggles collection, so the two lists change
        // independently.
        tap(view.findViewById(R.id.heart))
        assertEquals(listOf("7"), saved(activity, "videoLike"))
        tap(view.findViewById(R.id.likeCount))
        assertEquals(listOf("7"), saved(activity, "collection"))
        tap(view.findViewById(R.id.heart))
        assertEquals(emptyList<String>(), saved(activity, "videoLike"))
        // A double tap on the heart layout likes and checks the box without pausing, and a single
        // tap then pauses by clearing playWhenReady.
        val heart = view.findViewById<MyHeartRelativeLayout>(R.id.center)
        heart.likeListener!!.onDoubleTap()
        assertEquals(listOf("7"), saved(activity, "videoLike"))
        assertTrue(view.findViewById<CheckBox>(R.id.heart).isChecked)
        assertTrue(player.playWhenReady)
        heart.likeListener!!.onSingleTap()
        assertFalse(player.playWhenReady)

        // Share downloads the video into the external files dir as 7.mp4 and records id 7 in
        // videoWallpaper. It also stores the file's path under k_wallpaper_path and starts the
        // live wallpaper chooser.
        view.findViewById<TextView>(R.id.shareText).performClick()
        assertTrue(idleUntil { saved(activity, "videoWallpaper") == listOf("7") })
        val file = File(activity.getExternalFilesDir(null), "7.mp4")
        assertEquals(file.absolutePath, activity.getSharedPreferences("cf", 0).getString("k_wallpaper_path", null))
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity.application).nextStartedActivity.action)

        // Removing the download list first lets the download click record id 7 again. The file's
        // length must match the bytes MediaServer serves for id 7.
        activity.getSharedPreferences("cf", 0).edit().remove("download").commit()
        view.findViewById<TextView>(R.id.download).performClick()
        assertTrue(idleUntil { saved(activity, "download") == listOf("7") })
        assertEquals(stubs.MediaServer.videoBytes(7).size.toLong(), file.length())

        // the next bind releases this player and keeps a like saved elsewhere meanwhile
        var released = false
        (player as ExoPlayer).addAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) { released = true }
        })
        // Record 3 is written straight into videoLike before the rebind, so liking record 8 must
        // put "8" in front of it rather than replace it.
        AppUtils.saveList(activity, "videoLike", listOf(record(3, app.server)))
        page.bindItem(1, record(8, app.server), null, null, null)
        assertTrue(idleUntil { released })
        tap(view.findViewById(R.id.heart))
        assertEquals(listOf("8", "3"), saved(activity, "videoLike"))
    }
}
