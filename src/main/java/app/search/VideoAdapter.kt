/*
 * Binds a list of Video.Record items into RecyclerView rows and, when a row is tapped, copies that
 * record into an outside detail area and starts playback. onBindViewHolder fills the cover, title,
 * author, a formatted view count and a clock-style duration, then attaches a click handler that
 * passes the bound position to onItemClick. onItemClick writes into the views supplied in
 * viewsByName, reads the saved "collection" list through AppUtils, and wires the collect icon to
 * onCollectClick, which toggles membership and writes the list back. When a player is present, the
 * record is bound to it before startVideo is called.
 */
package app.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppUtils
import app.ui.NumberFormats
import com.bumptech.glide.Glide
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.CustomVideo
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import app.stats.VideoStats
import com.bumptech.glide.load.MultiTransformation
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

/**
 * context is used only to inflate rows. A null viewsByName makes a tap skip the detail views, and
 * a null player makes it skip playback.
 */
class VideoAdapter(
    private val context: Context?,
    private val viewsByName: Map<String, View>?,
    private val player: CustomVideo?,
    private val records: List<Video.Record>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pads only 0 to 9 with a leading zero, so 7 gives "07" and 42 stays "42". Values of 100 or
     * more and negative values come back unchanged.
     */
    private fun twoDigits(value: Int): String {
        return if (value in 0..9) "0$value" else value.toString()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both containers are hidden first because holders are recycled. An ad row then returns
        // with both still hidden, so nothing from a previously bound record stays visible.
        val root = holder.itemView
        (root.findViewById<View>(R.id.adContainer) as FrameLayout).visibility = View.GONE
        (root.findViewById<View>(R.id.contentContainer) as LinearLayout).visibility = View.GONE
        if (records[position].isAd) {
            return
        }
        (root.findViewById<View>(R.id.contentContainer) as LinearLayout).visibility = View.VISIBLE
        // Glide loads the cover into the row's ImageView with a center crop, using the row view's
        // own context.
        Glide.with(root.context)
            .load(records[position].coverUri)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop())))
            .into(root.findViewById<View>(R.id.video_cover) as ImageView)
        (root.findViewById<View>(R.id.video_title) as TextView).text = records[position].title
        (root.findViewById<View>(R.id.video_author) as TextView).text = records[position].author
        val viewText = (root.findViewById<View>(R.id.video_views) as TextView)
        viewText.text = StringBuilder().apply {
            append(
                if (records[position].views != null) {
                    val countViews = VideoStats.viewCount(records[position])
                    // Counts above 10000 are passed, with 10000 as the divisor, to
                    // NumberFormats.appendDivided, which writes into the inner builder before 万 is
                    // appended. A count of exactly 10000 or less is shown as the plain integer,
                    // and a null views field shows "0".
                    if (countViews > 10000) {
                        StringBuilder().apply {
                            NumberFormats.appendDivided(10000, BigDecimal(countViews), 1, 1, this)
                            append('万')
                        }.toString()
                    } else {
                        countViews.toString()
                    }
                } else {
                    "0"
                }
            )
            // The suffix is appended in every case, so a null count reads "0次观看".
            append("次观看")
        }.toString()
        (root.findViewById<View>(R.id.video_time) as TextView).visibility = View.GONE
        val durationView = (root.findViewById<View>(R.id.video_duration) as TextView)
        // A null duration throws on !!. The arithmetic below treats the value as seconds.
        val duration = records[position].duration!!
        // A zero or negative duration shows "00:00". Under one hour the format is mm:ss, for
        // example 125 gives minutes 2 and "02:05".
        durationView.text = if (duration <= 0) {
            "00:00"
        } else {
            val minutes = duration / 60
            if (minutes < 60) {
                "${twoDigits(minutes)}:${twoDigits(duration % 60)}"
            } else {
                // From one hour up the format is hh:mm:ss. For 3725, minutes is 62, hours is 1,
                // minutes % 60 is 2 and the seconds are 3725 − 3600 − 120 = 5, giving "01:02:05".
                // At 100 hours or more the text is fixed at "99:59:59".
                val hours = minutes / 60
                if (hours > 99) {
                    "99:59:59"
                } else {
                    "${twoDigits(hours)}:${twoDigits(minutes % 60)}:${twoDigits(duration - (hours * 60 * 60) - (minutes % 60 * 60))}"
                }
            }
        }
        // The lambda captures the position given to this bind call, and the tap uses that index
        // into records.
        root.setOnClickListener { onItemClick(this, position, root) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. Every row, ad or not,
        // uses this same layout.
        val view = LayoutInflater.from(context).inflate(R.layout.white_dashboard_fragment, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return records.size
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private fun onItemClick(
            adapter: VideoAdapter,
            position: Int,
            root: View
        ) {
            // All detail updates depend on viewsByName. Each key lookup is cast directly, so a
            // missing "title", "author", "views" or "collect" entry makes the cast throw.
            val viewsByName = adapter.viewsByName
            if (viewsByName != null) {
                (viewsByName["title"] as TextView).text = adapter.records[position].title
                (viewsByName["author"] as TextView).text = adapter.records[position].author
                (viewsByName["views"] as TextView).text = StringBuilder().apply {
                    append(
                        if (adapter.records[position].views != null) {
                            val countViews = VideoStats.viewCount(adapter.records[position])
                            if (countViews > 10000) {
                                StringBuilder().apply {
                                    NumberFormats.appendDivided(10000, BigDecimal(countViews), 1, 1, this)
                                    append('万')
                                }.toString()
                            } else {
                                countViews.toString()
                            }
                        } else {
                            "0"
                        }
                    )
                    append("次观看")
                }.toString()
                // Reads the saved list stored under the "collection" key, with VideoListType
                // supplying the generic list type.
                val collection = AppUtils.loadList<Video.Record>(root.context, "collection", VideoListType().type)
                // The flag is held in a BooleanRef so the icon set here and the click handler
                // below share and change one value across taps. contains depends on how
                // Video.Record defines equality.
                val isCollected = Ref.BooleanRef().apply {
                    element = collection.contains(adapter.records[position])
                }
                (viewsByName["collect"] as ImageView).setImageResource(
                    if (isCollected.element) R.drawable.collect_full else R.drawable.collect_full_add
                )
                (viewsByName["collect"] as ImageView).setOnClickListener {
                    onCollectClick(isCollected, collection, adapter, position, root)
                }
            }
            if (adapter.viewsByName != null) {
                // The author's head image is loaded into the "header" view with the same center
                // crop as the row cover.
                Glide.with(root.context)
                    .load(adapter.records[position].authorHeadUri)
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop())))
                    .into(adapter.viewsByName["header"] as ImageView)
            }
            // The record is bound to the player before startVideo is called.
            adapter.player?.let {
                it.bindRecord(adapter.records[position])
                it.startVideo()
            }
        }

        /**
         * Requires adapter.viewsByName to be non-null, as the !! below asserts. onItemClick calls
         * this only from inside its non-null branch.
         */
        internal fun onCollectClick(
            isCollected: Ref.BooleanRef,
            videoCollection: MutableList<Video.Record>,
            adapter: VideoAdapter,
            position: Int,
            root: View
        ) {
            if (isCollected.element) {
                isCollected.element = false
                videoCollection.remove(adapter.records[position])
            } else {
                isCollected.element = true
                // Removing before inserting at index 0 keeps a single copy at the front, even if
                // the record was already in the list.
                videoCollection.remove(adapter.records[position])
                videoCollection.add(0, adapter.records[position])
                Toast.makeText(root.context, "收藏成功", Toast.LENGTH_SHORT).show()
            }
            (adapter.viewsByName!!["collect"] as ImageView).setImageResource(
                if (isCollected.element) R.drawable.collect_full else R.drawable.collect_full_add
            )
            // The whole list is written back on every tap, after the flag and icon have changed.
            AppUtils.saveList(root.context, "collection", videoCollection)
        }
    }
}
