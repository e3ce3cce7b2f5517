/*
 * Backs the search results list. With records it shows one film row per record. With none it shows
 * a single placeholder offering fixed hot-word tags and the saved search history, or a header
 * layout when hasHeader is set. getItemCount recomputes the empty flag and switches refresh and
 * load-more on the attached refresh layout; onCreateViewHolder and onBindViewHolder read that
 * flag, so it must run first, as RecyclerView does. Tapping a tag or a history entry fills the
 * search box and searches, and tapping a row hands the record to the host for playback.
 */
package app.search

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PreferenceHelper
import app.stats.VideoStats
import app.ui.NumberFormats
import app.video.ui.FeedVideoFragment
import app.video.ui.SearchFragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import com.dralarel.qwq.video.v.sdk.widget.ZFlowLayout
import java.math.BigDecimal
import com.google.gson.reflect.TypeToken

class SearchAdapter(
    private val context: Context,
    private val fragment: SearchFragment,
    private val host: FeedVideoFragment?,
    private val searchInput: EditText,
    private val records: List<Video.Record>,
    private val autoPlay: Boolean,
    private val sourceType: Int,
    private val sourceTag: String,
    private val hasHeader: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Written only by getItemCount; true when records is empty.
     */
    private var empty = false
    /**
     * The placeholder most recently bound while empty. refreshHistory draws into it and changes no
     * view while it is null.
     */
    private var boundHolder: ItemHolder? = null
    /**
     * May stay null, in which case getItemCount skips the refresh toggles.
     */
    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * Puts the word in the search box, moves the cursor to its end and runs the fragment's search.
     */
    private fun applyHotWord(title: String, view: View) {
        searchInput.setText(title)
        searchInput.setSelection(title.length)
        fragment.search(title)
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07". Values of 10 and above, and negatives, are
     * returned unchanged, so -3 gives "-3".
     */
    private fun padTwoDigits(i: Int): String {
        return if (i in 0 until 10) {
            "0$i"
        } else {
            i.toString()
        }
    }

    /**
     * Stores an empty JSON array and redraws, which hides the history section.
     */
    fun clearHistory(view: View) {
        PreferenceHelper.put(context, "searchHistory", "[]")
        refreshHistory()
    }

    /**
     * Behaves the same as applyHotWord, but for a saved history entry.
     */
    private fun applyHistoryItem(holder: String, view: View) {
        searchInput.setText(holder)
        searchInput.setSelection(holder.length)
        fragment.search(holder)
    }

    /**
     * Switches the host's pager to page 2 and passes record i to the host with this adapter's play
     * settings. With no host, nothing happens.
     */
    private fun openRecord(i: Int, view: View) {
        host?.view?.findViewById<AutoHeightViewPager>(R.id.pager)?.setCurrentItem(2)
        host?.playInPage(records[i], autoPlay, sourceType, sourceTag)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // With a header and no results, the inflated header is left as it is, with nothing bound.
        if (hasHeader && empty) {
            return
        }

        if (empty) {
            // No results: offer hot words and the search history
            boundHolder = holder as ItemHolder
            var index = 0
            // A rebound placeholder drops the tags of its earlier binding first.
            holder.itemView.findViewById<ZFlowLayout>(R.id.flowLayout).removeAllViews()
            while (true) {
                // The loop ends once index reaches the size of the fixed hot-word list, which has
                // 11 entries, so 11 tags are added.
                val length = listOf("小姐姐", "超模", "美女", "时尚潮流", "车模", "写真", "删减片段", "主播", "搞笑", "综艺", "奇闻异事").size
                if (index >= length) break

                val textView = TextView(context)
                val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.rightMargin = context.resources.getDimensionPixelOffset(R.dimen.m8)
                params.topMargin = context.resources.getDimensionPixelOffset(R.dimen.m6)
                textView.layoutParams = params
                // The size is given in pixels taken from a dimension resource, so it is not scaled
                // again.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelOffset(R.dimen.sp14).toFloat())
                textView.setLines(1)
                textView.setSingleLine(true)
                val label = listOf("小姐姐", "超模", "美女", "时尚潮流", "车模", "写真", "删减片段", "主播", "搞笑", "综艺", "奇闻异事")[index]
                textView.text = label
                textView.setTextColor(Color.parseColor("#99000000"))
                textView.setBackgroundResource(R.drawable.tag_rect_white)
                textView.setPadding(
                    context.resources.getDimensionPixelOffset(R.dimen.m4),
                    context.resources.getDimensionPixelOffset(R.dimen.m3),
                    context.resources.getDimensionPixelOffset(R.dimen.m4),
                    context.resources.getDimensionPixelOffset(R.dimen.m3)
                )
                // label is a new val on each pass, so each tag searches for its own word.
                textView.setOnClickListener { v ->
                    this.applyHotWord(label, v)
                }
                holder.itemView.findViewById<ZFlowLayout>(R.id.flowLayout).addView(textView)
                index++
            }

            // Runs after boundHolder is set, so the history is drawn into this placeholder.
            refreshHistory()
            // Mode 0 of ActionClickListener calls clearHistory on this adapter.
            holder.itemView.findViewById<ImageView>(R.id.deleteHistoryBtn).setOnClickListener(ActionClickListener(this, 0))
        } else {
            // Both sections are hidden first, and an ad record leaves them hidden. A reused row
            // therefore keeps none of its earlier content visible.
            holder.itemView.findViewById<FrameLayout>(R.id.interstitial_mob_space).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.video_layout).visibility = View.GONE
            if (!records[i].isAd) {
                holder.itemView.findViewById<LinearLayout>(R.id.video_layout).visibility = View.VISIBLE
                Glide.with(context)
                    .load(records[i].coverUri)
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop())))
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_cover))
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = records[i].title
                holder.itemView.findViewById<TextView>(R.id.tv_author).text = records[i].author

                // Duration in seconds shown as mm:ss, or hh:mm:ss from one hour on
                val durationView = holder.itemView.findViewById<TextView>(R.id.tv_duration)
                val dur = records[i].duration!!
                // Worked cases: 0 or less gives 00:00; 125 gives 02:05; 3725 is 62 minutes, so 1
                // hour, 2 minutes and 5 seconds, giving 01:02:05; 360000 or more is over 99 hours
                // and gives 99:59:59.
                val durationText = if (dur <= 0) {
                    "00:00"
                } else {
                    val minutes = dur / 60
                    if (minutes < 60) {
                        val seconds = dur % 60
                        padTwoDigits(minutes) + ":" + padTwoDigits(seconds)
                    } else {
                        val hours = minutes / 60
                        if (hours > 99) {
                            "99:59:59"
                        } else {
                            val remainingMinutes = minutes % 60
                            // The seconds are what remains after taking out whole hours and the
                            // leftover minutes.
                            padTwoDigits(hours) + ":" + padTwoDigits(remainingMinutes) + ":" + padTwoDigits(dur - (hours * 3600) - (remainingMinutes * 60))
                        }
                    }
                }
                durationView.text = durationText

                val viewsText = holder.itemView.findViewById<TextView>(R.id.tv_views)
                val views = records[i].views
                // A null views field shows "0" without calling VideoStats. Otherwise the count
                // comes from VideoStats.viewCount.
                val viewsString = if (views != null) {
                    val count = VideoStats.viewCount(records[i])
                    // Only counts above 10000 are divided by 10000 through
                    // NumberFormats.appendDivided and get the 万 suffix. 10000 itself prints in
                    // full, and 9876 gives 9876次观看.
                    if (count > 10000) {
                        val sb = StringBuilder()
                        NumberFormats.appendDivided(10000, BigDecimal(count), 1, 1, sb)
                        sb.append('万').toString()
                    } else {
                        count.toString()
                    }
                } else {
                    "0"
                }

                viewsText.text = "${viewsString}次观看"
                // The click opens the position this row was bound at.
                holder.itemView.setOnClickListener { v ->
                    this.openRecord(i, v)
                }
            }
        }
    }

    /**
     * The layout depends only on the empty and hasHeader flags and ignores i. getItemViewType is
     * not overridden, so every row has the same view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = if (hasHeader && empty) {
            LayoutInflater.from(context).inflate(R.layout.layout_header, parent, false)
        } else if (empty) {
            LayoutInflater.from(context).inflate(R.layout.empty_holder, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_film, parent, false)
        }

        return ItemHolder(view)
    }

    /**
     * Reads the saved history, defaulting to an empty array, clears the history tags and adds one
     * tag per entry in stored order. An empty list hides the section. Every view is reached
     * through boundHolder, so with no bound placeholder only the parse happens.
     */
    fun refreshHistory() {
        // The history is stored as a JSON array of strings
        val list = Gson().fromJson<List<String>>(
            PreferenceHelper.get(context, "searchHistory", "[]") as String,
            HistoryListType().type
        ) as List<String>
        val linearLayout = boundHolder?.itemView?.findViewById<LinearLayout>(R.id.historyLayout)
        boundHolder?.itemView?.findViewById<ZFlowLayout>(R.id.historyFlowLayout)?.removeAllViews()
        if (list.isEmpty()) {
            linearLayout?.visibility = View.GONE
        } else {
            linearLayout?.visibility = View.VISIBLE
            for (holder in list) {
                val textView = TextView(context)
                val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.rightMargin = context.resources.getDimensionPixelOffset(R.dimen.m8)
                params.topMargin = context.resources.getDimensionPixelOffset(R.dimen.m6)
                textView.layoutParams = params
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelOffset(R.dimen.sp14).toFloat())
                textView.setLines(1)
                textView.setSingleLine(true)
                textView.text = holder
                textView.setTextColor(Color.parseColor("#99000000"))
                textView.setBackgroundResource(R.drawable.tag_rect_white)
                textView.setPadding(
                    context.resources.getDimensionPixelOffset(R.dimen.m4),
                    context.resources.getDimensionPixelOffset(R.dimen.m3),
                    context.resources.getDimensionPixelOffset(R.dimen.m4),
                    context.resources.getDimensionPixelOffset(R.dimen.m3)
                )
                // Each tag searches for its own history entry.
                textView.setOnClickListener { v ->
                    this.applyHistoryItem(holder, v)
                }
                boundHolder?.itemView?.findViewById<ZFlowLayout>(R.id.historyFlowLayout)?.addView(textView)
            }
        }
    }

    /**
     * The layout is first touched on the next getItemCount call.
     */
    fun setRefreshLayout(layout: SmartRefreshLayout?) {
        refreshLayout = layout
    }

    // Without results a single placeholder item is shown
    override fun getItemCount(): Int {
        // Updates empty before the list creates or binds any row. Refresh and load-more are turned
        // off while there is nothing to page.
        empty = records.isEmpty()
        return if (empty) {
            refreshLayout?.setEnableRefresh(false)
            refreshLayout?.setEnableLoadMore(false)
            1
        } else {
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadMore(true)
            records.size
        }
    }

    /**
     * One plain holder serves all three layouts, and its views are looked up by id on every bind.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Keeps the type List<String> at runtime for the Gson parse in refreshHistory.
     */
    private class HistoryListType : TypeToken<List<String>>()
}
