/*
 * Checks the short video feed on rv_tiktok: which page and channel it requests, how its
 * VideoAdapter preloads and plays rows, and what each row's controls store. The first test seeds
 * small_video_page, then follows the saved page number and the preload into a loader folder. It
 * also covers player release on rebind and the next page request as scrolling nears the end. The
 * second test walks one VideoViewHolder through like, collect, play toggling, history, download
 * and share. Each result is read back from the "cf" preferences or the files dir.
 */
package com.dralarel.qwq.video.client.sdk.view

import android.app.WallpaperManager
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.cn.oblenex.qqq.other.vip.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppRule
import testing.idleUntil
import testing.saved
import testing.startAgreed
import testing.tap
import java.io.File
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener

@RunWith(RobolectricTestRunner::class)
class ShortVideoTest {
    @get:Rule
    val app = AppRule()

    private fun prefs(context: Context) = context.getSharedPreferences("cf", Context.MODE_PRIVATE)

    @Test
    fun loadsTheSavedPagePreloadsAndPagesOn() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Seeding page 5 means the feed must request page 5 of channel 15498 and then store 6, so
        // the next start continues from the following page.
        prefs(context).edit().putInt("small_video_page", 5).commit()
        val activity = startAgreed()
        val list = activity.findViewById<RecyclerView>(R.id.rv_tiktok)
        // This feed loads three rows per page, hence the count of 3 after the first load and 6
        // after the next.
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 3 })
        assertEquals("5", app.server.lastQuery["args.page"])
        assertEquals("15498", app.server.lastQuery["args.channelId"])
        assertEquals(6, prefs(context).getInt("small_video_page", 0))
        val adapter = list.adapter as VideoAdapter
        // Each record's localUri is replaced by a preloaded file under a loader folder once its
        // download ends, and the first file must not be empty.
        assertTrue("preloads land in loader/", idleUntil { adapter.records.all { it.localUri?.contains("/loader/") == true } })
        assertTrue(File(adapter.records[0].localUri!!).length() > 0)
        val first = list.getChildAt(0).findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.player_view)
        assertTrue("the current page plays", first.player!!.playWhenReady)
        var released = false
        (first.player as ExoPlayer).addAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) { released = true }
        })
        // A change carrying a payload rebinds row 0 in place. The listener proves that the player
        // the row held before is released.
        adapter.notifyItemChanged(0, "rebind")
        assertTrue("a rebound row releases its earlier player", idleUntil { released })

        // paging on to the second video asks for more, since it is near the end
        list.smoothScrollToPosition(1)
        assertTrue(idleUntil { adapter.itemCount == 6 })
        assertEquals("6", app.server.lastQuery["args.page"])
    }

    @Test
    fun likeCollectTapDownloadShareAndHistory() {
        val activity = startAgreed()
        val list = activity.findViewById<RecyclerView>(R.id.rv_tiktok)
        assertTrue(idleUntil { list.childCount > 0 })
        val adapter = list.adapter as VideoAdapter
        val holder = list.getChildViewHolder(list.getChildAt(0)) as VideoAdapter.VideoViewHolder
        val record = adapter.records[0]

        // The checkbox toggles videoLike on and off. A double tap on the heart layout then likes
        // the video and checks the box.
        tap(holder.likeCheckBox)
        assertEquals(listOf(record.id), saved(activity, "videoLike"))
        tap(holder.likeCheckBox)
        assertEquals(emptyList<String>(), saved(activity, "videoLike"))
        holder.heartLayout.likeListener!!.onDoubleTap()
        assertEquals(listOf(record.id), saved(activity, "videoLike"))
        assertTrue(holder.likeCheckBox.isChecked)
        tap(holder.itemView.findViewById(R.id.collect))
        assertEquals(listOf(record.id), saved(activity, "collection"))

        // Each single tap flips playWhenReady from whatever it was, so two taps restore the
        // starting state.
        val player = holder.playerView.player!!
        val playing = player.playWhenReady
        holder.heartLayout.likeListener!!.onSingleTap()
        assertEquals(!playing, player.playWhenReady)
        holder.heartLayout.likeListener!!.onSingleTap()
        assertEquals(playing, player.playWhenReady)

        // HistoryPlayerListener writes the record to videoHistory when playback starts. Calling it
        // directly avoids waiting for real playback.
        HistoryPlayerListener(adapter, holder, record).onIsPlayingChanged(true)
        assertEquals(listOf(record.id), saved(activity, "videoHistory"))

        // The file is named after the last path segment of videoUri in the external files dir, and
        // the toast names its absolute path.
        holder.itemView.findViewById<android.view.View>(R.id.download).performClick()
        assertTrue(idleUntil { saved(activity, "download").isNotEmpty() })
        val file = File(activity.getExternalFilesDir(null), record.videoUri.substringAfterLast('/'))
        assertEquals(stubs.MediaServer.videoBytes(record.id!!.toInt()).size.toLong(), file.length())
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains(file.absolutePath))

        // Deleting the file and the download list first makes share fetch the video again. Share
        // then records the id in download as well as videoWallpaper, stores the path and opens the
        // live wallpaper chooser.
        file.delete()
        prefs(activity).edit().remove("download").commit()
        holder.itemView.findViewById<android.view.View>(R.id.share).performClick()
        assertTrue(idleUntil { saved(activity, "videoWallpaper").isNotEmpty() })
        assertEquals(listOf(record.id), saved(activity, "download"))
        assertEquals(file.absolutePath, prefs(activity).getString("k_wallpaper_path", null))
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertFalse(file.length() == 0L)
    }
}
