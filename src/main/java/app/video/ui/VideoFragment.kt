/*
 * Each bindItem shows a new record: it starts the player, fills the info views through cached
 * lookups, sets the collect icon from the stored collection and restarts the related list at page
 * 1. loadPage appends a page to related, the list that the VideoAdapter built in onViewCreated
 * reads. The load-more listener's ResultTask is given the same channel. Playback stops when the
 * page hides.
 */
package app.video.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.ResultTask
import app.search.VideoAdapter
import app.stats.VideoStats
import app.storage.AppUtils
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.dralarel.qwq.video.v.sdk.api.APIManager
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.CustomVideo
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.jvm.internal.Ref

/**
 * The player page: plays the bound record, shows its information and collect button, and lists
 * related videos of the channel that bindItem names, page by page.
 */
class VideoFragment : BaseViewFragment() {
    /**
     * The last position passed to bindItem, read back through getCurrentPage.
     */
    private var currentPage = 0
    /**
     * The next related page to request.
     */
    private var page = 1
    private val related = mutableListOf<Video.Record>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.videos).adapter = VideoAdapter(
            context,
            mapOf(
                "title" to view.findViewById<TextView>(R.id.title),
                "author" to view.findViewById<TextView>(R.id.author),
                "views" to view.findViewById<TextView>(R.id.views),
                "header" to view.findViewById<ImageView>(R.id.header),
                "collect" to view.findViewById<ImageView>(R.id.collect_jr)
            ),
            view.findViewById<CustomVideo>(R.id.video),
            related
        )
    }

    /** The pager page to return to: the position the last bindItem received. */
    fun getCurrentPage(): Int = currentPage

    override fun bindItem(position: Int, record: Video.Record?, nsfw: Boolean?, usePortrait: Int?, coverPrefix: String?) {
        // A null record throws NullPointerException here, before any view changes.
        record!!
        currentPage = position
        // These lookups need the view to exist; before that they return null and the casts throw.
        val player = findCachedViewById(R.id.video) as CustomVideo
        player.bindRecord(record)
        // Playback starts at once on bind. The views text filled next reads 1200次观看 for 1200 views
        // and 0次观看 when views is null.
        player.startVideo()
        (findCachedViewById(R.id.title) as TextView).text = record.title
        (findCachedViewById(R.id.author) as TextView).text = record.author
        (findCachedViewById(R.id.views) as TextView).text = "${VideoStats.viewCount(record)}次观看"
        Glide.with(this).load(record.authorHeadUri).into(findCachedViewById(R.id.header) as ImageView)
        val collection = AppUtils.loadList<Video.Record>(requireContext(), "collection",
            object : TypeToken<MutableList<Video.Record>>() {}.type)
        // A BooleanRef, so this code and CollectClickListener read and write one shared flag
        // instead of each holding its own Boolean.
        val isCollected = Ref.BooleanRef().apply { element = collection.contains(record) }
        (findCachedViewById(R.id.collect_jr) as ImageView).apply {
            // The full icon when the record is already in the collection; the add icon otherwise.
            setImageResource(if (isCollected.element) R.drawable.collect_full else R.drawable.collect_full_add)
            setOnClickListener(CollectClickListener(isCollected, collection, record, this@VideoFragment))
        }
        // With no coverPrefix, the channel is the empty string.
        val channel = coverPrefix ?: ""
        (findCachedViewById(R.id.refresh) as SmartRefreshLayout).setOnLoadMoreListener(ResultTask(this, channel, 0))
        // Clearing and redrawing before the load keeps the last record's related videos from
        // showing under the new one.
        page = 1
        related.clear()
        (findCachedViewById(R.id.videos) as RecyclerView).adapter?.notifyDataSetChanged()
        // loadMore is false, so loading the first page never ends a load-more indicator.
        loadPage(false, channel, null)
    }

    /** Appends the next page of the channel's videos; a load-more call also ends its indicator. */
    fun loadPage(loadMore: Boolean, channel: String, callback: ((Video) -> Unit)?) {
        // page++ sends the current number and advances at once: the first call after bindItem asks
        // for page 1 and leaves page at 2, whatever the outcome.
        APIManager(requireContext()).video(page++, ROWS, "", channel, object : APIManager.Result<Video> {
            override fun success(data: Video) {
                // Runs before the view check, so the caller hears of every successful page, even
                // after the view is gone.
                callback?.invoke(data)
                val list = view?.findViewById<RecyclerView>(R.id.videos) ?: return
                val start = related.size
                related.addAll(data.records!!)
                // With 10 related rows and 10 new ones, this notifies positions 10 to 19.
                list.adapter!!.notifyItemRangeInserted(start, related.size - start)
                if (loadMore) view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
            }

            override fun error() {
                if (loadMore) view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore(false)
            }
        })
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Showing the page again does not resume playback; only the next bindItem starts it.
        if (!visible) Jzvd.releaseAllVideos()
    }

    private companion object {
        const val ROWS = 10
    }
}
