/*
 * Binds video records to RecyclerView rows, giving each non-ad row its own muted, looping
 * ExoPlayer and wiring its like, collect, share and download actions. onCreateViewHolder reloads
 * the liked and collected lists from AppUtils storage. onBindViewHolder reads those lists to set
 * checkbox state and writes them back after each user toggle. Every player built during a bind is
 * tracked in players until it is released: on recycle, on a rebind of the same holder, or all at
 * once when the adapter leaves the RecyclerView. Detaching a row only stops its player, and
 * pauseAllPlayers clears playWhenReady on every tracked player.
 */
package com.dralarel.qwq.video.client.sdk.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.reflect.TypeToken
import com.dralarel.qwq.video.v.sdk.api.Video
import app.ui.AppContextHolder
import app.ui.NumberFormats
import com.liulishuo.okdownload.DownloadTask
import app.handler.MainThreadHandler
import app.image.RoundedCorners
import com.google.android.exoplayer2.source.MediaSource
import app.storage.AppUtils
import app.tasks.BackgroundTasks
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.util.AppLog
import java.math.BigDecimal
import java.util.LinkedList

/**
 * activity is public so the companion's setWallpaper and the row listeners can reach it, and
 * dataSourceFactory becomes the media source factory of every player built in onBindViewHolder.
 */
open class VideoAdapter(
    @JvmField val activity: Activity,
    fragment: Fragment,
    private val dataSourceFactory: MediaSource.Factory
) :
    RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
    /**
     * Read directly by position in onBindViewHolder and used as the item count, so code that
     * replaces or changes it must notify the adapter itself.
     */
    var records = ArrayList<Video.Record>()
    /**
     * Holds every player created in onBindViewHolder that has not been released yet, so
     * onDetachedFromRecyclerView and pauseAllPlayers can reach all live players.
     */
    private val players = LinkedList<ExoPlayer>()
    /**
     * Assigned in onCreateViewHolder, so reading it before the first holder exists throws
     * UninitializedPropertyAccessException; the newest like sits at index 0.
     */
    lateinit var likedRecords:MutableList<Video.Record>
    /**
     * Same rules as likedRecords, stored under the collection key.
     */
    private lateinit var collectedRecords:MutableList<Video.Record>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val videoViewHolder = VideoViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.a_page_history_play_video_video_item, parent, false)
        )
        // Both lists are reloaded each time a holder is created, replacing the in-memory copies;
        // nothing is lost because every toggle is saved as soon as it happens.
        likedRecords = AppUtils.loadList<Video.Record>(
            activity,
            "videoLike",
            object : TypeToken<MutableList<Video.Record>>() {}.type
        )
        collectedRecords = AppUtils.loadList<Video.Record>(
            activity,
            "collection",
            object : TypeToken<MutableList<Video.Record>>() {}.type
        )
        return videoViewHolder
    }

    @SuppressLint("LongLogTag")
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        AppLog.debug("xxxxxxxxxxxxxxxx", "我被调用了：$position")
        val record = records[position]
        // Holders are reused across positions, so the tag is overwritten on every bind.
        holder.playerView.tag = position
        // Every view property is reset first because a reused holder may still carry state from an
        // ad row or an earlier record.
        holder.adContainer.visibility = View.GONE
        holder.adContainer.removeAllViews()
        holder.infoLayout.visibility = View.VISIBLE
        holder.durationText.visibility = View.INVISIBLE
        holder.durationText.alpha = 1f
        holder.playerView.controllerHideOnTouch = false
        // A negative timeout, with auto-show and hide-on-touch turned off, means the controller
        // never appears or hides on its own.
        holder.playerView.controllerShowTimeoutMs = -1
        holder.playerView.controllerAutoShow = false
        holder.playerView.hideController()
        holder.coverImage.background = null
        holder.coverImage.visibility = View.VISIBLE
        // Ad rows only reveal the emptied ad container and skip player creation and all listeners.
        if (record.isAd) {
            holder.adContainer.visibility = View.VISIBLE
        } else {
            Glide.with(AppContextHolder.getInstance().context)
                .load(record.authorHeadUri)
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(
                                activity.resources.getDimensionPixelSize(R.dimen.dp1),
                                0,
                                1
                            )
                        )
                    )
                )
                .into(holder.avatarImage)
            // A holder rebound without recycling first releases the player it still holds.
            (holder.playerView.player as ExoPlayer?)?.let { if (players.remove(it)) it.release() }
            // A fresh player is built for each bind: paused, muted, looping its single item, and
            // added to players before it is attached to the view.
            val builder = ExoPlayer.Builder(activity)
            builder.setLoadControl(DefaultLoadControl())
            builder.setMediaSourceFactory(dataSourceFactory)
            val player = builder.build()
            player.playWhenReady = false
            player.volume = 0f
            // Seeks to the default start of the first item.
            player.seekTo(0, C.TIME_UNSET)
            player.repeatMode = Player.REPEAT_MODE_ALL
            players.add(player)
            AppLog.debug("xxxxxxxxxxxxxxxx", "我的players容量增加了：" + players.size)
            holder.playerView.player = player
            // resetPosition true drops any earlier position, so playback starts at the item's
            // default start.
            player.setMediaItems(
                listOf(MediaItem.fromUri(record.videoUri)), true
            )
            player.prepare()
            holder.playerView.keepScreenOn = true //不管是否播放video 都让屏幕常亮
            player.addListener(HistoryPlayerListener(this, holder, record))
            Glide.with(holder.playerView.context)
                .asBitmap()
                .load(record.coverUri)
                .apply(
                    RequestOptions.bitmapTransform(
                        CenterCrop()
                    )
                )
                .into(holder.coverImage)
            val viewsText = StringBuilder()
            // views and praiseNum must be non-null, or !! throws NullPointerException. Each count
            // is formatted by NumberFormats.appendDivided with 1000, and k is then appended.
            NumberFormats.appendDivided(1000, BigDecimal(record.views!!), 1, 1, viewsText)
            holder.likeCheckBox.text = viewsText.append("k").toString()
            val praiseText = StringBuilder()
            NumberFormats.appendDivided(1000, BigDecimal(record.praiseNum!!), 1, 1, praiseText)
            holder.collectCheckBox.text = praiseText.append("k").toString()
            holder.authorText.text = record.author
            holder.titleText.text = record.title
            // contains relies on Video.Record equality, so the stored records match this one only
            // if equals compares content, because the stored list is rebuilt from storage.
            holder.likeCheckBox.isChecked =
                likedRecords.contains(
                    record
                )
            holder.collectCheckBox.isChecked =
                collectedRecords.contains(
                    record
                )
            record.isSmall = true
            // The isPressed guard ignores the programmatic isChecked assignment above and any
            // other change not made by touch, so only a user tap edits the list. Checking removes
            // the record and reinserts it at index 0, which avoids duplicates and keeps the newest
            // first. The whole list is saved after every change.
            holder.likeCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                if (!buttonView.isPressed) {
                    return@setOnCheckedChangeListener
                }
                if (!isChecked) {
                    likedRecords
                        .remove(record)
                } else {
                    likedRecords
                        .remove(record)
                    likedRecords
                        .add(0, record)
                }
                AppUtils.saveList(
                    activity,
                    "videoLike",
                    likedRecords
                )
            }
            // Same guard and ordering rules as the like box, saved under the collection key.
            holder.collectCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                if (!buttonView.isPressed) {
                    return@setOnCheckedChangeListener
                }
                if (!isChecked) {
                    collectedRecords
                        .remove(record)
                } else {
                    collectedRecords
                        .remove(record)
                    collectedRecords
                        .add(0, record)
                }
                AppUtils.saveList(
                    activity,
                    "collection",
                    collectedRecords
                )
            }
            holder.heartLayout.likeListener = LikeButtonListener(this, holder, record, player)
            holder.shareText
                .setOnClickListener { view: View ->
                    setWallpaper(this, record, view)
                }
            holder.downloadText
                .setOnClickListener { view: View? ->
                    val fileName =
                        record.videoUri.substring(
                            record.videoUri.lastIndexOf("/")
                        )
                    val builder = DownloadTask.Builder(
                        record.videoUri,
                        activity.getExternalFilesDir(null)!!
                    )
                    // Progress callbacks come at most every 30 ms, and an already completed
                    // download of the same file goes straight to completion instead of downloading
                    // again.
                    builder.setMinIntervalMillisCallbackProcess(30)
                    builder.setFilename(fileName)
                    builder.setPassIfAlreadyCompleted(true)
                    val downloadTask = builder.build()
                    downloadTask.enqueue(
                        ToastDownloadListener(
                            this, record
                        )
                    )
                }
        }
    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * Clears the playlist by removing items up to Int.MAX_VALUE, then releases the player.
     */
    override fun onViewRecycled(holder: VideoViewHolder) {
        if (holder is VideoViewHolder) {
            val player =
                holder.playerView.player as ExoPlayer?
            if (player != null) {
                AppLog.debug(
                    "xxxxxxxxxxxxxxxx", "我的players的容量为：" + players.size + ",此时一个player被释放掉了！"
                )
                player.removeMediaItems(0, Int.MAX_VALUE)
                player.release()
                // Removing the player from players keeps the list limited to live instances, and
                // it lets the rebind check in onBindViewHolder see that this player is already
                // released.
                players.remove(player)
                AppLog.debug(
                    "xxxxxxxxxxxxxxxx",
                    "我的players的容量为：" + players.size + ",此时理论上应该少一个容量。"
                )
            }
        }
    }

    override fun onViewAttachedToWindow(holder: VideoViewHolder) {
    }

    /**
     * stop leaves the player allocated, attached to the view and listed in players; it is freed
     * only on recycle, rebind or detach from the RecyclerView.
     */
    override fun onViewDetachedFromWindow(holder: VideoViewHolder) {
        if (holder.playerView.player != null) {
            holder.playerView.player!!
                .stop()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Passing null removes every pending callback and message queued on this handler, not only
        // the ones this adapter posted; all tracked players are then released.
        MainThreadHandler.get().removeCallbacksAndMessages(null)
        players.forEach { it.release() }
        players.clear()
    }

    /**
     * Only clears playWhenReady, so players keep their position and loaded media.
     */
    fun pauseAllPlayers() {
        for (player in players) {
            player.playWhenReady = false
        }
    }

    /**
     * Inner, so it can reach adapter members; each view is looked up once in init.
     */
    inner class VideoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        @JvmField var playerView: PlayerView
        var adContainer: FrameLayout
        var titleText: TextView
        var durationText: TextView
        var authorText: TextView
        @JvmField var likeCheckBox: CheckBox
        var collectCheckBox: CheckBox
        var downloadText: TextView
        var shareText: TextView
        var infoLayout: LinearLayout
        var heartLayout: MyHeartRelativeLayout
        var avatarImage: ImageView
        @JvmField var coverImage: ImageView

        init {
            playerView = itemView.findViewById(R.id.player_view)
            titleText = itemView.findViewById(R.id.title)
            durationText = itemView.findViewById(R.id.duration)
            authorText = itemView.findViewById(R.id.author)
            likeCheckBox = itemView.findViewById(R.id.like)
            collectCheckBox = itemView.findViewById(R.id.collect)
            downloadText = itemView.findViewById(R.id.download)
            shareText = itemView.findViewById(R.id.share)
            adContainer = itemView.findViewById(R.id.ad_container)
            infoLayout = itemView.findViewById(R.id.info)
            avatarImage = itemView.findViewById(R.id.avatar)
            heartLayout = itemView.findViewById(R.id.heart_layout)
            coverImage = itemView.findViewById(R.id.cover)
        }
    }

    companion object {
        /**
         * Shows a toast, then downloads the record's video into the app's external files
         * directory, using the same slash-prefixed name as the download button, and hands the
         * result to SilentDownloadListener. An already completed file is reused. A thread running
         * BackgroundTasks is started before the download is queued.
         */
        private fun setWallpaper(adapter: VideoAdapter, record: Video.Record, view: View) {
            val thread = Thread(BackgroundTasks)
            thread.start()
            val args = HashMap<String, String>()
            args["place"] = "beautySetBg"

            Toast.makeText(
                adapter.activity.applicationContext,
                "正在准备壁纸",
                Toast.LENGTH_SHORT
            ).show()
            val url = record.videoUri
            val fileName = url.substring(url.lastIndexOf("/"))
            val builder =
                DownloadTask.Builder(
                    url,
                    adapter.activity.getExternalFilesDir(null)!!
                )
            builder.setMinIntervalMillisCallbackProcess(30)
            builder.setFilename(fileName)
            builder.setPassIfAlreadyCompleted(true)
            val downloadTask = builder.build()
            downloadTask.enqueue(
                SilentDownloadListener(
                    adapter, record
                )
            )
        }
    }
}
