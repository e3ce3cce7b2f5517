/*
 * Drives a vertical feed of video cards and lets one card grow into a detail view that plays the
 * video and lists more videos under it. onBindViewHolder wires each card's player callbacks. A
 * first start or a tap reaches expandDetail, which pins the row to full height, locks scrolling
 * and swiping, and animates videoContainer down to 0. The last frame of that animation fills the
 * detail header and calls loadVideos, which pages records into loadedRecords and shows them
 * through the VideoAdapter held in the adapter field. onBackPressed reverses these steps, and
 * expanded, expandedHolder, page, savedPage, hasMore, channelId and the two record lists carry the
 * state between these calls.
 */
package app.search

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.liulishuo.okdownload.DownloadTask
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import app.image.RoundedCorners
import com.bumptech.glide.load.MultiTransformation
import app.prefs.ConfigProvider
import app.prefs.PreferenceHelper
import app.storage.AppUtils
import app.handler.MainThreadHandler
import com.google.gson.reflect.TypeToken
import app.ui.AppContextHolder
import app.ui.ClickCallback
import app.ui.CollectClickListener
import app.ui.NumberFormats
import app.util.AppLog
import app.stats.VideoStats
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.dralarel.qwq.video.v.sdk.CustomLinearLayoutManager
import com.dralarel.qwq.video.v.sdk.api.APIManager
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import com.dralarel.qwq.video.v.sdk.widget.CustomVideo
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

/**
 * The adapter never adds to or removes from records; getItemCount and every bind read it by
 * position, ad entries included.
 */
class VideoFeedAdapter(
    val context: Context?,
    private val fragment: Fragment,
    private val refreshLayout: SmartRefreshLayout?,
    private var channelId: String,
    isEnabled: Boolean,
    startPage: Int,
    private val videoContainer: LinearLayout,
    private val viewPager: AutoHeightViewPager,
    private val recyclerView: RecyclerView?,
    private val layoutManager: CustomLinearLayoutManager,
    val records: MutableList<Video.Record>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays -1 until expandDetail stores the expanded row; onBackPressed rebinds that row's record
     * only when the value is above -1.
     */
    private var playingIndex: Int = -1
    /**
     * First assigned in onBindViewHolder, so notifyDataSetChanged calls in expandDetail,
     * onBackPressed or loadVideos need at least one card to have been bound, or the lateinit read
     * throws.
     */
    private lateinit var adapter: VideoAdapter
    /**
     * Next page number to request; loadVideos passes page++, so during a request this already
     * points one past it, and error() steps it back.
     */
    private var page: Int = 1
    private var pageSize: Int = 10
    /**
     * Guards expandDetail so only one row is expanded at a time, and selects the collapse path in
     * onBackPressed.
     */
    private var expanded: Boolean = false
    /**
     * Read once at construction; if the container has not been measured yet this is 0, and both
     * height animations then run from 0 to 0.
     */
    private var expandedHeight: Int = videoContainer.measuredHeight
    /**
     * Backing list of the detail VideoAdapter; loadVideos appends each page and both expansion and
     * collapse clear it.
     */
    private var loadedRecords: MutableList<Video.Record> = ArrayList()
    /**
     * Copied from the response's sustain flag; once false, loadVideos only closes the load-more
     * spinner.
     */
    private var hasMore: Boolean = true
    /**
     * Set while a row is expanded and null otherwise; loadVideos and the final animation frame do
     * nothing while it is null.
     */
    private var expandedHolder: RecyclerView.ViewHolder? = null
    private var scrollOffset: Int = 0
    /**
     * Holds the most recent page only, as the same list object the response carried;
     * onAutoComplete picks from it, and collapse empties it.
     */
    private var latestRecords: MutableList<Video.Record> = ArrayList()
    /**
     * Page read from preferences at expansion; success compares page with savedPage + 1 to spot
     * the first response of that expansion.
     */
    private var savedPage = 0
    /**
     * Keeps the constructor's channel, since channelId itself is overwritten on each expansion.
     */
    private val feedChannelId = channelId

    /**
     * An ad record runs the callback, clears the shared main handler's pending messages and starts
     * visibility polling; any other record is bound, started, and gets a collect button built from
     * the stored "collection" list.
     */
    private fun bindRecord(
        holder: RecyclerView.ViewHolder,
        record: Video.Record,
        callback: (() -> Unit)?
    ) {
        // Shown in both branches, whereas onBindViewHolder hides it for ad rows.
        holder.itemView.findViewById<LinearLayout>(R.id.main_video_info).visibility = View.VISIBLE
        return if (record.isAd) {
            callback?.invoke()
            MainThreadHandler.get().removeCallbacksAndMessages(null)
            checkVisibility(holder)
        } else {
            holder.itemView.findViewById<CustomVideo>(R.id.video_view).bindRecord(record)
            holder.itemView.findViewById<CustomVideo>(R.id.video_view).startVideo()
            // Reloaded on every bind so the icon reflects whatever was last saved under
            // "collection".
            var videoCollection: MutableList<Video.Record> = AppUtils.loadList(
                holder.itemView.context,
                "collection",
                object : TypeToken<MutableList<Video.Record>>() {}.type
            )
            // The BooleanRef is shared with the click listener, so a toggle there changes the same
            // flag later clicks read.
            var isCollected = Ref.BooleanRef().apply {
                this.element = videoCollection.contains(record)
            }
            holder.itemView.findViewById<ImageView>(R.id.collect).setImageResource(if (isCollected.element) R.drawable.icon_follow else R.drawable.icon_unfollow)
            holder.itemView.findViewById<ImageView>(R.id.collect).setOnClickListener(
                CollectClickListener(
                    isCollected,
                    videoCollection,
                    record,
                    holder.itemView,
                    1
                )
            )
            Unit
        }
    }

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    }

    /**
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_viewpager_video, parent, false)
        return VideoViewHolder(view)
    }

    /**
     * fileName runs from the last '/' to the end, so the slash is kept: ".../v/abc.mp4" gives
     * "/abc.mp4". The file goes to the app's external files directory, progress is reported at
     * most every 30 ms, and a finished earlier download is passed instead of fetched again. A null
     * videoUri or unavailable external storage throws through the !! operators.
     */
    fun startDownload(
        index: Int,
        holder: View,
        v: View
    ): Unit {
        val videoUri = records[index].videoUri!!
        val fileName = videoUri.substring(
            videoUri.lastIndexOf("/"),
            videoUri.length
        )
        AppLog.error("Video", records[index].videoUri)
        DownloadTask.Builder(
            records[index].videoUri!!,
            holder.context.getExternalFilesDir(null)!!
        ).apply {
            this.setMinIntervalMillisCallbackProcess(30)
            this.setFilename(fileName)
            this.setPassIfAlreadyCompleted(true)
        }.build().enqueue(DownloadListener(this, index, holder))
        Toast.makeText(holder.context, "开始下载", Toast.LENGTH_SHORT).show()
    }

    /**
     * Public entry that the player's first-start callback in onBindViewHolder uses to reach
     * expandDetail.
     */
    fun expandItemAt(
        holder: RecyclerView.ViewHolder,
        index: Int
    ): Unit {
        expandDetail(holder, index)
    }

    /**
     * Public route into bindRecord, used by the lambda passed to playRecordWithCallback.
     */
    fun bindRecordWithCallback(
        holder: RecyclerView.ViewHolder,
        record: Video.Record,
        callback: (() -> Unit)?
    ): Unit {
        bindRecord(holder, record, callback)
    }

    /**
     * The RefreshLayout argument is unused; the next page comes from the channelId chosen at the
     * last expansion.
     */
    fun onLoadMore(
        refreshLayout: RefreshLayout
    ): Unit {
        loadVideos(true, channelId)
    }

    /**
     * Taps on ad rows do nothing.
     */
    fun onItemClick(
        index: Int,
        holder: RecyclerView.ViewHolder,
        itemView: View,
        v: View
    ): Unit {
        return if (records[index].isAd) {
            Unit
        } else {
            // Read before expandDetail, which sets expanded to true; the video is only started
            // when this tap caused the expansion and the player state is not 5.
            val wasExpanded = expanded
            expandDetail(holder, index)
            if (itemView.findViewById<CustomVideo>(R.id.video_view).state != 5 && !wasExpanded) {
                itemView.findViewById<CustomVideo>(R.id.video_view).startVideo()
            }
            Unit
        }
    }

    /**
     * Returns at once when a row is already expanded. Otherwise it switches off refresh and
     * load-more on both refresh layouts, saves the scroll offset, pins the row at the top with
     * full height, locks feed scrolling and pager swiping, and starts the shrink animation.
     */
    private fun expandDetail(holder: RecyclerView.ViewHolder, index: Int): Unit {
        val itemView = holder.itemView
        if (expanded) {
            return
        }
        itemView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(false)
        // Saved so onBackPressed can scroll the feed back to this offset after collapsing.
        scrollOffset = recyclerView?.computeVerticalScrollOffset()?.toInt() ?: 0
        playingIndex = index
        // Puts the row's top edge at the top of the list before it is stretched to MATCH_PARENT.
        layoutManager.scrollToPositionWithOffset(index, 0)
        itemView.layoutParams
            .let { it as RecyclerView.LayoutParams }
            .apply { height = RecyclerView.LayoutParams.MATCH_PARENT }
            .let { itemView.layoutParams = it }
        layoutManager.setScrollEnabled(false)
        viewPager.setSwipeEnabled(false)
        // Shrinks the container from expandedHeight to 0 over 300 ms; each frame goes to
        // onDetailAnimUpdate.
        ValueAnimator.ofInt(expandedHeight, 0).apply {
            duration = 300L
            addUpdateListener { animation ->
                onDetailAnimUpdate(index, animation)
            }
        }.start()
        // Set right after start(), before any animation frame runs, so the final frame finds
        // expandedHolder filled.
        expanded = true
        expandedHolder = holder
        // This listener replaces the one bindRecord set, so while expanded, collecting goes
        // through toggleCollect, which also shows a toast.
        var videoCollection: MutableList<Video.Record> = AppUtils.loadList(
            itemView.context,
            "collection",
            object : TypeToken<MutableList<Video.Record>>() {}.type
        )
        var isCollected = Ref.BooleanRef().apply {
            this.element = videoCollection.contains(records[index])
        }
        itemView.findViewById<ImageView>(R.id.collect).apply {
            setImageResource(if (isCollected.element) R.drawable.icon_follow else R.drawable.icon_unfollow)
            setOnClickListener { v ->
                toggleCollect(
                    isCollected,
                    videoCollection,
                    index,
                    itemView,
                    v
                )
            }
        }
        itemView.findViewById<CustomVideo>(R.id.video_view).setBackClickListener(
            ClickCallback(this, 1))
        Unit
    }

    /**
     * Polls until the card is fully on screen, then stops. delaySec is in milliseconds: a
     * delaySeconds of 3 gives 3000. The cast needs context to be an Activity, and a null context
     * throws.
     */
    fun checkVisibility(holder: RecyclerView.ViewHolder) {
        val delaySec =
            ConfigProvider.of(context!!).delaySeconds * 1000
        if (!(context as Activity).isFinishing) {
            // While the window lacks focus or the fragment is not resumed, the check is only
            // rescheduled.
            if (!context.hasWindowFocus() || !fragment.isResumed) {
                // A null token removes every pending callback on the handler, so at most one poll
                // stays queued, but other posts are dropped too.
                MainThreadHandler.get().removeCallbacksAndMessages(null)
                MainThreadHandler.postDelayed({ checkVisibility(holder) }, delaySec)
                return
            }
        }
        if (!context.isFinishing) {
            val rect: Rect = Rect()
            val visible = holder.itemView.getGlobalVisibleRect(rect)
            // A 1080x600 card with 400 px on screen gives a rect height of 400, below 600, so the
            // check runs again after the delay.
            val full = rect.width() >= holder.itemView.measuredWidth && rect.height() >= holder.itemView.measuredHeight
            if (!visible || !full) {
                MainThreadHandler.get().removeCallbacksAndMessages(null)
                MainThreadHandler.postDelayed({ checkVisibility(holder) }, delaySec)
            }
        }
    }

    /**
     * Runs on every animation frame. All detail setup happens only on the final frame, where the
     * height is 0.
     */
    fun onDetailAnimUpdate(index: Int, animation: ValueAnimator): Unit {
        // The animator yields Ints, from expandedHeight down to 0.
        val value = animation.animatedValue as Int
        videoContainer.layoutParams
            .apply {
                height = value
            }
            .let {
                // Reassigning layoutParams makes the view request a new layout, so the new height
                // shows on this frame.
                videoContainer.layoutParams = it
            }
        // Both conditions are needed: with a small or zero expandedHeight, rounding can yield 0 on
        // early frames, and the fraction check keeps the setup to the last one.
        if (value == 0 && animation.animatedFraction == 1f) {
            videoContainer.visibility = View.GONE
            expandedHolder?.let { holder ->
                val itemView = holder.itemView
                itemView.findViewById<LinearLayout>(R.id.feed_header).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.feed_video_info).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.video_title).setText(records[index].title)
                itemView.findViewById<TextView>(R.id.nick_name)
                    .setText(records[index].author)
                val viewsText = if (records[index].views != null) {
                    val count = VideoStats.viewCount(records[index])
                    // Counts above 10000 are divided by 10000 through NumberFormats.appendDivided
                    // and given the 万 suffix; 10000 itself prints as the plain "10000".
                    if (count > 10000) {
                        val builder = StringBuilder()
                        NumberFormats.appendDivided(10000, BigDecimal(count), 1, 1, builder)
                        builder.append('万').toString()
                    } else {
                        count.toString()
                    }
                } else {
                    "0"
                }
                itemView.findViewById<TextView>(R.id.views).setText(viewsText + "次观看")
                // The avatar is skipped when context is null.
                if (context != null) {
                    Glide.with(context).load(records[index].authorHeadUri).apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(
                                    context.resources.getDimensionPixelSize(
                                        R.dimen.width_8dp
                                    ),
                                    0,
                                    1
                                )
                            )
                        )
                    )
                        .into(itemView.findViewById<ImageView>(R.id.avatar))
                }
                // The detail list is set up again on every expansion.
                itemView.findViewById<RecyclerView>(R.id.videoList).layoutManager =
                    CustomLinearLayoutManager(
                        context,
                        RecyclerView.VERTICAL,
                        false
                    )
                itemView.findViewById<RecyclerView>(R.id.videoList).itemAnimator =
                    DefaultItemAnimator()
                itemView.findViewById<RecyclerView>(R.id.videoList).setHasFixedSize(false)
                itemView.findViewById<RecyclerView>(R.id.videoList).overScrollMode =
                    View.OVER_SCROLL_NEVER
                // Restores the stored page, default 1, and copies it to savedPage so the first
                // response can be recognised.
                page =
                    PreferenceHelper.get(context!!, "feedvideo_page", 1) as Int
                savedPage = page
                // This overwrites the channelId field, not a local, so later onLoadMore calls keep
                // this expansion's channel. Each expansion starts again from the feed's channel.
                channelId =
                    if (records[index].categoryIds != null && records[index].categoryIds!!
                            .contains("40")
                    )
                        "thomas"
                    else
                        feedChannelId
                // Empties the detail rows and resets hasMore before the first request, so the new
                // channel starts from scratch.
                loadedRecords.clear()
                hasMore = true
                adapter.notifyDataSetChanged()
                // isLoadMore is false here, so no spinner is closed when this page arrives.
                loadVideos(false, channelId)
                itemView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                    onLoadMore(it)
                }
            }
        }
    }

    /**
     * The collapse animation starts at 0, so the container becomes visible on its first frame and
     * then grows back to expandedHeight.
     */
    fun onCollapseUpdate(animation: ValueAnimator): Unit {
        val value = animation.animatedValue as Int
        if (value == 0) {
            videoContainer.visibility = View.VISIBLE
        }
        videoContainer.layoutParams
            .apply {
                height = value
            }
            .let {
                videoContainer.layoutParams = it
            }
        Unit
    }

    /**
     * Collecting removes any matching entry before inserting at index 0, so the record appears
     * once, at the front; list matching uses the record's equals. The full list is saved after
     * every toggle, and only collecting shows a toast.
     */
    fun toggleCollect(
        isCollected: Ref.BooleanRef,
        videoCollection: MutableList<Video.Record>,
        index: Int,
        itemView: View,
        v: View
    ): Unit {
        if (isCollected.element) {
            isCollected.element = false
            videoCollection.remove(records[index])
        } else {
            isCollected.element = true
            videoCollection.remove(records[index])
            videoCollection.add(0, records[index])
            Toast.makeText(itemView.context, "收藏成功", Toast.LENGTH_SHORT).show()
        }
        itemView.findViewById<ImageView>(R.id.collect).apply {
            setImageResource(if (isCollected.element) R.drawable.icon_follow else R.drawable.icon_unfollow)
        }
        AppUtils.saveList(itemView.context, "collection", videoCollection)
    }

    /**
     * Returns the opposite of handled: false after a collapse or a fullscreen exit, and true when
     * neither happened.
     */
    fun onBackPressed(): Boolean {
        var handled: Boolean = expanded
        if (expanded) {
            expandedHolder?.let { holder ->
                val itemView = holder.itemView
                // The player is reset and its back listener removed first, so the back press in
                // performBack does not reach ClickCallback again.
                itemView.findViewById<CustomVideo>(R.id.video_view).setStarted(false)
                itemView.findViewById<CustomVideo>(R.id.video_view).setBackClickListener(null)
                itemView.findViewById<CustomVideo>(R.id.video_view).performBack()
                refreshLayout?.setEnableRefresh(true)
                refreshLayout?.setEnableLoadMore(true)
                layoutManager.setScrollEnabled(true)
                // Scrolls from the pinned row back to the offset saved in expandDetail.
                recyclerView?.scrollBy(0, scrollOffset - recyclerView.computeVerticalScrollOffset())
                itemView.findViewById<LinearLayout>(R.id.feed_header).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.feed_video_info).visibility = View.GONE
                itemView.layoutParams
                    .let { it as RecyclerView.LayoutParams }
                    .apply { height = RecyclerView.LayoutParams.WRAP_CONTENT }
                    .let { itemView.layoutParams = it }
                viewPager.setSwipeEnabled(true)
                // Grows the container back from 0 to expandedHeight over 300 ms through
                // onCollapseUpdate.
                ValueAnimator.ofInt(0, expandedHeight).apply {
                    duration = 300L
                    addUpdateListener { animation ->
                        onCollapseUpdate(animation)
                    }
                }.start()
                expanded = false
                expandedHolder = null
                // onAutoComplete can rebind this card to a record from the detail list, so the
                // row's own feed record is bound again.
                if (playingIndex > -1) {
                    itemView.findViewById<CustomVideo>(R.id.video_view).bindRecord(records[playingIndex])
                }
                // With latestRecords empty, onAutoComplete no longer picks detail records once the
                // card is back in the feed.
                latestRecords.clear()
                loadedRecords.clear()
                adapter.notifyDataSetChanged()
                handled = true
            }
        } else {
            AppLog.error("FEEDV", "AAAA")

            // When no row is expanded, back only leaves fullscreen on the current player, if there
            // is one.
            var customVideo = CustomVideo.getCurrentInstance()
            if (customVideo != null) {
                AppLog.error("FEEDV", customVideo.isFullscreen().toString())
                if (customVideo.isFullscreen()) {
                    customVideo.clickFullscreen()
                    handled = true
                } else {
                    handled = false
                }
            } else {
                handled = false
            }
        }

        return !handled
    }

    /**
     * Does nothing unless a row is expanded. With hasMore false it only closes a pending
     * load-more. Otherwise page++ sends the current value and advances it: page 3 requests page 3
     * and leaves page at 4.
     */
    fun loadVideos(isLoadMore: Boolean, channelId: String): Unit {
        expandedHolder?.let { holder ->
            val itemView = holder.itemView
            if (!hasMore) {
                if (isLoadMore) {
                    itemView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            } else {
                AppLog.error("LoadDetail", "Page = $page")
                APIManager(context!!).video(
                    page++,
                    pageSize,
                    "",
                    channelId,
                    object : APIManager.Result<Video> {
                        override fun success(data: Video) {
                            // Responses that arrive after the activity is gone are dropped, and
                            // page stays advanced.
                            if (fragment.activity != null && !fragment.activity!!.isFinishing) {
                                val size = loadedRecords.size
                                AppLog.error("size", size.toString())
                                latestRecords = data.records!!
                                // A null sustain or records in the response throws through the !!
                                // operators.
                                hasMore = data.sustain!!
                                val start = size
                                // Bumps the stored page on every success, so the next expansion
                                // resumes after the last page fetched: stored 3 means page 3 is
                                // requested and 4 is stored.
                                PreferenceHelper.put(
                                    context!!,
                                    "feedvideo_page",
                                    (PreferenceHelper.get(
                                        context!!,
                                        "feedvideo_page",
                                        1
                                    ) as Int) + 1
                                )
                                for (record in data.records!!.indices) {
                                    loadedRecords.add(data.records!![record])
                                }
                                AppLog.error(
                                    "Player",
                                    "page = " + page + ",pp=" + savedPage
                                )
                                // page is already one past the request, so equality with savedPage
                                // + 1 marks this expansion's first response, which gets a new
                                // VideoAdapter over loadedRecords; the old adapter is notified
                                // first.
                                if (page == savedPage + 1) {
                                    adapter.notifyDataSetChanged()
                                    adapter = VideoAdapter(
                                        context,
                                        mapOf(
                                            "title" to itemView.findViewById<TextView>(R.id.video_title),
                                            "author" to itemView.findViewById<TextView>(R.id.nick_name),
                                            "views" to itemView.findViewById<TextView>(R.id.views),
                                            "header" to itemView.findViewById<ImageView>(R.id.avatar),
                                            "collect" to itemView.findViewById<ImageView>(R.id.collect)
                                        ),
                                        itemView.findViewById<CustomVideo>(R.id.video_view),
                                        loadedRecords
                                    )
                                    itemView.findViewById<RecyclerView>(R.id.videoList).adapter =
                                        adapter
                                } else {
                                    AppLog.error(
                                        "PLAYER",
                                        "start = " + start + ", size = " + (loadedRecords.size - size)
                                    )
                                    // Later pages only insert their rows: with 10 loaded and 10
                                    // more received, start is 10 and the count is 10.
                                    adapter.notifyItemRangeInserted(
                                        start,
                                        loadedRecords.size - size
                                    )
                                }
                                if (isLoadMore) {
                                    itemView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                        .finishLoadMore()
                                }
                            }
                        }

                        // On failure the page is asked for again next time, and the detail list is
                        // shown through a new adapter over the records loaded so far.
                        override fun error() {
                            // Undoes the increment from the request, while the stored page is left
                            // as it was.
                            page--
                            if (fragment.activity != null && !fragment.activity!!.isFinishing) {
                                adapter.notifyDataSetChanged()
                                adapter = VideoAdapter(
                                    context,
                                    mapOf(
                                        "title" to itemView.findViewById<TextView>(R.id.video_title),
                                        "author" to itemView.findViewById<TextView>(R.id.nick_name),
                                        "views" to itemView.findViewById<TextView>(R.id.views),
                                        "header" to itemView.findViewById<ImageView>(R.id.avatar),
                                        "collect" to itemView.findViewById<ImageView>(R.id.collect)
                                    ),
                                    itemView.findViewById<CustomVideo>(R.id.video_view),
                                    loadedRecords
                                )
                                itemView.findViewById<RecyclerView>(R.id.videoList).adapter =
                                    adapter
                                if (isLoadMore) {
                                    // Passing false closes the spinner with a failed state.
                                    itemView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Holders are reused, so the info block and the ad frame are hidden first; ad rows return with
     * both hidden. Every bind replaces the adapter field with an empty VideoAdapter for this card,
     * and the listeners below use position as it was at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int): Unit {
        val itemView = holder.itemView
        itemView.findViewById<LinearLayout>(R.id.main_video_info).visibility = View.GONE
        itemView.findViewById<FrameLayout>(R.id.adFrame).visibility = View.GONE
        if (records[position].isAd) {
            return
        }
        itemView.findViewById<ImageView>(R.id.download).apply {
            this.setOnClickListener { v ->
                startDownload(position, itemView, v)
            }
        }
        itemView.findViewById<LinearLayout>(R.id.main_video_info).visibility = View.VISIBLE
        adapter = VideoAdapter(
            itemView.context,
            mapOf(
                "title" to itemView.findViewById<TextView>(R.id.video_title),
                "author" to itemView.findViewById<TextView>(R.id.nick_name),
                "views" to itemView.findViewById<TextView>(R.id.views),
                "header" to itemView.findViewById<ImageView>(R.id.avatar),
                "collect" to itemView.findViewById<ImageView>(R.id.collect)
            ),
            itemView.findViewById<CustomVideo>(R.id.video_view),
            ArrayList()
        )
        itemView.findViewById<TextView>(R.id.author)
            .setText(records[position].author)
        val viewsText = if (records[position].views != null) {
            val count = VideoStats.viewCount(records[position])
            if (count > 10000) {
                val builder = StringBuilder()
                NumberFormats.appendDivided(10000, BigDecimal(count), 1, 1, builder)
                builder.append('万').toString()
            } else {
                count.toString()
            }
        } else {
            "0"
        }
        itemView.findViewById<TextView>(R.id.view_count)
            .setText(viewsText)
        itemView.findViewById<TextView>(R.id.comment_count)
            .setText("" + records[position].praiseNum)
        Glide.with(AppContextHolder.getInstance().context)
            .load(records[position].authorHeadUri).apply(
            RequestOptions.bitmapTransform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(
                        itemView.context.resources.getDimensionPixelSize(
                            R.dimen.width_8dp
                        ),
                        0,
                        1
                    )
                )
            )
        )
            .into(itemView.findViewById<ImageView>(R.id.author_avatar))
        // The player's first start expands this card.
        itemView.findViewById<CustomVideo>(R.id.video_view).setOnFirstStart {
            expandItemAt(
                holder,
                position
            )
        }
        // When the player passes back a callback, a fresh record flagged as an ad is built and
        // sent through the ad branch of bindRecord.
        itemView.findViewById<CustomVideo>(R.id.video_view).playRecordWithCallback(
            records[position]
        ) {
            val record = Video.Record().apply { this.isAd = true }
            bindRecordWithCallback(holder, record, it)
        }

        // After playback finishes, one visibility check is queued 500 ms later.
        itemView.findViewById<CustomVideo>(R.id.video_view).setOnFinish {
            MainThreadHandler.postDelayed({ checkVisibility(holder) }, 500)
        }

        // Picks a random record from the latest fetched page; when expanded, the detail header is
        // refreshed to match, and the record then plays in this card through bindRecord.
        itemView.findViewById<CustomVideo>(R.id.video_view).setOnAutoComplete {
            if (latestRecords.size > 0) {
                // The index ranges over 0 until size, so any entry of latestRecords can be picked.
                var record = latestRecords[(0 until latestRecords.size).random()]
                if (expanded) {
                    expandedHolder?.let { detailHolder ->
                        val detailView = detailHolder.itemView
                        detailView.findViewById<TextView>(R.id.video_title)
                            .setText(record.title)
                        detailView.findViewById<TextView>(R.id.nick_name)
                            .setText(record.author)
                        val recordViewsText = if (record.views != null) {
                            val count = VideoStats.viewCount(record)
                            if (count > 10000) {
                                val builder = StringBuilder()
                                NumberFormats.appendDivided(10000, BigDecimal(count), 1, 1, builder)
                                builder.append('万').toString()
                            } else {
                                count.toString()
                            }
                        } else {
                            "0"
                        }
                        detailView.findViewById<TextView>(R.id.views).setText(recordViewsText + "次观看")

                        if (itemView.context != null) {
                            Glide.with(AppContextHolder.getInstance().context)
                                .load(record.authorHeadUri).apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation(
                                        CenterCrop(),
                                        RoundedCorners(
                                            itemView.context.resources.getDimensionPixelSize(
                                                R.dimen.width_8dp
                                            ),
                                            0,
                                            1
                                        )
                                    )
                                )
                            )
                                .into(detailView.findViewById<ImageView>(R.id.avatar))
                        }
                    }
                }
                bindRecord(holder, record, null)
            }
        }
        // Taps on the card go to onItemClick, which expands it.
        itemView.setOnClickListener { v ->
            onItemClick(
                position,
                holder,
                itemView,
                v
            )
        }
    }

    /**
     * Ad records count as rows, so they also go through onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return records.size
    }
}
