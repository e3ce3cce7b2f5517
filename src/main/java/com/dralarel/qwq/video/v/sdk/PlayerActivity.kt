/*
 * Shows a paged list of videos fetched through APIManager. Each page is appended to records, and
 * the list then either gets a new VideoAdapter or is told about the inserted rows. pageNumber
 * starts from the value saved under player_page. loadVideos moves it on before each request, steps
 * it back on error, and wraps it to 1 once a response reports no more pages. Playback is released
 * whenever the activity pauses.
 */
package com.dralarel.qwq.video.v.sdk

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PreferenceHelper
import app.search.VideoAdapter
import app.callback.PlayerActionTask
import app.util.AppLog
import cn.jzvd.Jzvd
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dralarel.qwq.video.v.sdk.api.APIManager
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.CustomVideo

class PlayerActivity : AppCompatActivity() {
    private var pageNumber: Int = 1
    private var hasMore = true
    /**
     * Holds the rows of the latest successful page.
     */
    private var pendingRecords: List<Video.Record> = ArrayList()
    private val records = mutableListOf<Video.Record>()
    private lateinit var adapter: VideoAdapter
    /**
     * Each request asks for this many rows.
     */
    private var pageSize = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558436)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.parseColor("#000000")
        // The stored page is cast to Int, so a stored value of any other type fails here.
        pageNumber = PreferenceHelper.get(this, "player_page", 1) as Int
        val layout = findViewById<SmartRefreshLayout>(R.id.refresh)
        // Pull-to-refresh is off; only loading more at the end of the list is enabled, handled by
        // PlayerActionTask.
        layout.setEnableRefresh(false)
        layout.setOnLoadMoreListener(PlayerActionTask(this, "", 0))
        // The first page is loaded with refresh false, so no load-more state is finished.
        loadVideos(false, "") {

        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the Jzvd players, so playback stops whenever the activity pauses.
        Jzvd.releaseAllVideos()
    }

    fun loadVideos(refresh: Boolean, channelId: String, callback: ((Video) -> Unit)?) {
        // Once the last response reported no more pages, paging starts over from page 1.
        if (!hasMore) {
            pageNumber = 1
        }
        // The request uses the current number and the field then moves on: from 3, page 3 is asked
        // for and pageNumber becomes 4.
        APIManager(this).video(pageNumber++, pageSize, "", channelId, object : APIManager.Result<Video> {
            override fun error() {
                // The failed page is asked for again by the next call.
                pageNumber--
                val videos = findViewById<RecyclerView>(R.id.videos)
                // On error the list is given a new adapter over the rows already in records.
                adapter = VideoAdapter(this@PlayerActivity, mapOf(
                        "title" to findViewById<TextView>(R.id.title),
                        "author" to findViewById<TextView>(R.id.author),
                        "views" to findViewById<TextView>(R.id.views),
                        "header" to findViewById<ImageView>(R.id.header),
                        "collect" to findViewById<ImageView>(R.id.collect)
                ), findViewById<CustomVideo>(R.id.video), records)
                videos.adapter = adapter
            }

            override fun success(data: Video) {
                callback?.invoke(data)
                // A null sustain throws here, after the callback has already run.
                hasMore = data.sustain!!
                // This is the index of the first new row. With 10 rows and 10 added, start is 10
                // and the count below is 10.
                val start = records.size
                pendingRecords = data.records!!
                // Every row of the new page is appended to records in order.
                for (index in 0 until pendingRecords.size) {
                    records.add(data.records!![index])
                }
                // The logged page is the next one; after asking for page 3, it reads 4.
                AppLog.error("Player", "page = $pageNumber")
                // The first rows replace the adapter; otherwise the new rows are announced
                if (start == 0) {
                    adapter = VideoAdapter(this@PlayerActivity, mapOf(
                            "title" to findViewById<TextView>(R.id.title),
                            "author" to findViewById<TextView>(R.id.author),
                            "views" to findViewById<TextView>(R.id.views),
                            "header" to findViewById<ImageView>(R.id.header),
                            "collect" to findViewById<ImageView>(R.id.collect)
                    ), findViewById<CustomVideo>(R.id.video), records)
                    val videos = findViewById<RecyclerView>(R.id.videos)
                    videos.adapter = adapter
                } else {
                    AppLog.error("PLAYER", "start = $start, size = $records")
                    adapter.notifyItemRangeInserted(start, records.size - start)
                }
                // Only a refresh call ends the loading state of the SmartRefreshLayout.
                if (refresh) {
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                }
            }
        })
    }
}
