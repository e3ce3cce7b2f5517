/*
 * Shows the watch history saved under the "videoHistory" key in a vertical RecyclerView, with an
 * edit mode for selecting and deleting records. onCreateView loads the list, and onViewCreated
 * wires the buttons and builds a HistoryAdapter over that same list object. The adapter's
 * selectedRecords set, the fragment's allSelected flag and the select-all and delete controls are
 * kept in step by updateSelectionUi. Deleting saves the shortened list, then initView reloads it
 * from storage and installs a fresh adapter. Tapping a row switches the parent pager to another
 * page and binds the record to that page's fragment.
 */
package app.video.ui

import app.config.AppConfig
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.gson.reflect.TypeToken
import com.bumptech.glide.request.RequestOptions
import app.stats.VideoStats
import app.storage.AppUtils
import com.bumptech.glide.load.MultiTransformation
import app.ui.AppContextHolder
import app.ui.NumberFormats
import app.util.AppLog
import com.bumptech.glide.Glide
import com.dralarel.qwq.video.v.sdk.CustomLinearLayoutManager
import com.dralarel.qwq.video.v.sdk.R
import com.dralarel.qwq.video.v.sdk.api.IResume
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import java.math.BigDecimal

/**
 * onCreateView must run before onViewCreated, which must run before onHiddenChanged or any click
 * handler, because those read the lateinit videoHistory and adapter.
 */
class HistoryFragment : Fragment(), IResume {
    /**
     * Replaced in onViewCreated, initView and onDeleteClick, and callers always read whichever
     * instance is current.
     */
    lateinit var adapter: HistoryAdapter
    /**
     * Runs on every hide or show, so the list is reread from storage each time the fragment
     * becomes visible or hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloaded in place, so the adapter, which holds this same list, shows what is saved.
        videoHistory.clear()
        videoHistory.addAll(AppUtils.loadList(requireContext(), "videoHistory", object :
            TypeToken<MutableList<Video.Record>>() {}.type))
        // A full rebind is needed because the whole list may have changed.
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLog.error("SettingHistory", "onCreateView===>")
        // Loaded here, before any view exists, so onViewCreated can hand this list to the adapter.
        videoHistory = AppUtils.loadList(requireContext(), "videoHistory", object :
            TypeToken<MutableList<Video.Record>>() {}.type)
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    /**
     * The delete button is enabled only when at least one record is selected. The select-all label
     * and allSelected follow whether the selected count equals the history size. For example, with
     * 3 records and 3 selected, allSelected becomes true. With an empty history and nothing
     * selected, 0 equals 0, so allSelected is also true.
     */
    private fun updateSelectionUi() {
        requireView().findViewById<TextView>(R.id.delete).isEnabled = adapter.selectedRecords.isNotEmpty()
        requireView().findViewById<TextView>(R.id.delete).setTextColor(
            if (requireView().findViewById<TextView>(R.id.delete).isEnabled) {
                // The enabled colour comes from the configured style resource.
                resources.getColor(AppContextHolder.getInstance().config.styleRes)
            } else {
                Color.parseColor("#99000000")
            }
        )
        if (adapter.selectedRecords.size == videoHistory.size) {
            requireView().findViewById<TextView>(R.id.select_all).text = "取消全选"
            allSelected = true
        } else {
            requireView().findViewById<TextView>(R.id.select_all).text = "全选"
            allSelected = false
        }
    }

    /**
     * Returns the screen to non-edit mode, then reloads the list from storage. videoHistory is
     * reassigned to a new list object, and a new adapter with an empty selection is installed over
     * it.
     */
    fun initView() {
        view?.findViewById<LinearLayout>(R.id.select)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.edit)?.text = "编辑"
        // Runs against the adapter still installed, before it is replaced below.
        updateSelectionUi()
        adapter.isEditable = false
        videoHistory = AppUtils.loadList(requireContext(), "videoHistory", object :
            TypeToken<MutableList<Video.Record>>() {}.type)
        adapter = HistoryAdapter(videoHistory).apply {
            // The lambda reads the fragment's adapter property when it is called, so it notifies
            // whichever adapter is current at that moment.
            onSelectionChanged = { adapter.notifyDataSetChanged() }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Jumps the parent pager to the configured home page without animation. Nothing happens
        // when the parent fragment, its view or the pager is absent.
        requireView().findViewById<ImageView>(R.id.return_arrow).setOnClickListener {
            (parentFragment?.view?.findViewById<AutoHeightViewPager>(R.id.view_pager))?.setCurrentItem(
                AppConfig.setting.homePage,
                false
            )
        }
        // The label text doubles as the edit-mode state, so the label, the select bar and
        // isEditable are always changed together.
        requireView().findViewById<TextView>(R.id.edit).setOnClickListener {
            if ((it as TextView).text == "编辑") {
                requireView().findViewById<LinearLayout>(R.id.select).visibility = View.VISIBLE
                it.text = "退出"
                adapter.isEditable = true
            } else {
                requireView().findViewById<LinearLayout>(R.id.select).visibility = View.GONE
                it.text = "编辑"
                adapter.isEditable = false
            }
        }
        // Both handlers go through companion functions that receive this fragment explicitly.
        requireView().findViewById<TextView>(R.id.select_all)
            .setOnClickListener { onSelectAllClick(this, it) }
        requireView().findViewById<TextView>(R.id.delete).setOnClickListener { onDeleteClick(this, it) }
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recycler).overScrollMode = View.OVER_SCROLL_NEVER
        // The adapter holds the same list object that onCreateView loaded, so in-place changes
        // made in onHiddenChanged reach it.
        adapter = HistoryAdapter(videoHistory).apply {
            onSelectionChanged = { adapter.notifyDataSetChanged() }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun resume() {

    }

    /**
     * Being inner, the adapter can call the fragment's updateSelectionUi and read videoHistory and
     * parentFragment. An empty list is shown as a single placeholder row.
     */
    inner class HistoryAdapter(private val records: MutableList<Video.Record>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Every toggle refreshes the delete and select-all controls and rebinds the rows, so their
         * check icons show or hide.
         */
        var isEditable = false
            set(value) {
                field = value
                notifyDataSetChanged()
                updateSelectionUi()
            }
        /**
         * Membership follows Video.Record's equals and hashCode. Check icons are drawn from this
         * set, not from the records' isSelected flags.
         */
        val selectedRecords = mutableSetOf<Video.Record>()
        /**
         * Called only after bulk select or deselect. Single check-icon toggles refresh their own
         * icon instead.
         */
        var onSelectionChanged: (() -> Unit)? = null
        /**
         * Written only by getItemCount and read by view creation, binding and the bulk selection
         * methods. It stays false until the first count query.
         */
        private var empty = false
        /**
         * Empties the set but leaves each record's isSelected flag untouched, unlike deselectAll.
         */
        fun clearSelection() {
            selectedRecords.clear()
        }

        /**
         * Skipped while the placeholder is showing. Otherwise every record is added to the set and
         * flagged.
         */
        fun selectAll() {
            if (!empty) {
                records.forEachIndexed { _, record ->
                    selectedRecords.add(record)
                    record.isSelected = true
                }
                onSelectionChanged?.invoke()
            }
        }

        /**
         * Skipped while the placeholder is showing. Otherwise the set is cleared and each record's
         * isSelected flag is reset.
         */
        fun deselectAll() {
            if (!empty) {
                selectedRecords.clear()
                records.forEachIndexed { _, record -> record.isSelected = false }
                onSelectionChanged?.invoke()
            }
        }

        inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * The layout is chosen from the empty flag set by the preceding getItemCount call.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (empty) {
                HistoryViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false)
                )
            } else {
                HistoryViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_history_landscape, parent, false)
                )
            }
        }

        // The placeholder and the rows have different layouts, so they are different view types.
        override fun getItemViewType(position: Int): Int = if (records.isEmpty()) 1 else 0

        /**
         * With 0 records this returns 1 and sets empty to true, for the placeholder. With 4
         * records it returns 4.
         */
        override fun getItemCount(): Int {
            empty = records.isEmpty()
            return if (empty) 1 else records.size
        }

        /**
         * Pads single digits to two places: 7 gives "07", while 42 stays "42".
         */
        private fun formatTimeUnit(unit: Int): String {
            return if (unit in 0..9) "0$unit" else "$unit"
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The placeholder row needs no binding.
            if (!empty) {
                holder.itemView.findViewById<ImageView>(R.id.check).visibility =
                    if (isEditable) View.VISIBLE else View.GONE
                // Toggles the record at the position captured when this row was bound, then
                // redraws only this row's icon.
                holder.itemView.findViewById<ImageView>(R.id.check).setOnClickListener {
                    if (selectedRecords.contains(records[position])) {
                        selectedRecords.remove(records[position])
                    } else {
                        selectedRecords.add(records[position])
                    }
                    holder.itemView.findViewById<ImageView>(R.id.check).setImageResource(
                        if (selectedRecords.contains(records[position])) R.drawable.checked else R.drawable.check
                    )
                    // Refreshes the delete and select-all controls after a single toggle.
                    updateSelectionUi()
                }
                // Set on every bind, so a recycled row never keeps the icon of the record it
                // showed before.
                holder.itemView.findViewById<ImageView>(R.id.check).setImageResource(
                    if (selectedRecords.contains(records[position])) R.drawable.checked else R.drawable.check
                )
                holder.itemView.run {
                    Glide.with(context).load(records[position].coverUri)
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop())))
                        .into(holder.itemView.findViewById<ImageView>(R.id.imageView))
                    holder.itemView.findViewById<TextView>(R.id.title).text = records[position].title
                    holder.itemView.findViewById<TextView>(R.id.name).text = records[position].author
                    // The !! throws if a record has no duration.
                    val times = records[position].duration!!
                    // Seconds as mm:ss or hh:mm:ss, capped at 99:59:59
                    holder.itemView.findViewById<TextView>(R.id.text4).text = when {
                        // For example, 75 gives "01:15". 3725 gives 1 hour, 125/60 = 2 minutes and
                        // 125%60 = 5 seconds, which is "01:02:05". 360000 falls through to the
                        // cap.
                        times <= 0 -> "00:00"
                        times in 1..3599 -> "${formatTimeUnit(times / 60)}:${formatTimeUnit(times % 60)}"
                        times in 3600..359999 -> "${formatTimeUnit(times / 3600)}:${
                            formatTimeUnit(
                                (times % 3600) / 60
                            )
                        }:${formatTimeUnit((times % 3600) % 60)}"

                        else -> "99:59:59"
                    }
                    // A null views field shows "0". Otherwise the counted value is used as is, and
                    // only counts above 10000 are shortened with the suffix. Exactly 10000 prints
                    // "10000".
                    holder.itemView.findViewById<TextView>(R.id.views).text =
                        (if (records[position].views != null) {
                            VideoStats.viewCount(records[position]).let {
                                if (it > 10000) {
                                    val builder = StringBuilder()
                                    NumberFormats.appendDivided(10000, BigDecimal(it), 1, 1, builder)
                                    builder.append('万').toString()
                                } else {
                                    it.toString()
                                }
                            }
                        } else {
                            "0"
                        }) + "次观看"

                    // isSmall equal to true opens page 6. False or null opens page 5, with
                    // different bindItem arguments.
                    holder.itemView.setOnClickListener {
                        AppLog.error("History", videoHistory[position].isSmall.toString())
                        if (videoHistory[position].isSmall != null && videoHistory[position].isSmall!!) {
                            (parentFragment?.view?.findViewById<AutoHeightViewPager>(R.id.view_pager))?.setCurrentItem(
                                6,
                                false
                            )
                            // The cast throws unless the parent is a VideoPagerFragment. A null
                            // page entry skips the bind.
                            val pagerFragment = parentFragment as VideoPagerFragment
                            (pagerFragment.pages[6] as BaseViewFragment?)?.bindItem(
                                1,
                                records[position],
                                null,
                                null,
                                null
                            )
                        } else {
                            (parentFragment?.view?.findViewById<AutoHeightViewPager>(R.id.view_pager))?.setCurrentItem(
                                5,
                                false
                            )
                            val pagerFragment = parentFragment as VideoPagerFragment
                            (pagerFragment.pages[5] as BaseViewFragment?)?.bindItem(
                                1,
                                records[position],
                                true,
                                0,
                                ""
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Set only by updateSelectionUi and read by onSelectAllClick to decide which way to toggle.
     */
    private var allSelected = false
    /**
     * Mutated in place by onHiddenChanged, but reassigned to a fresh list by initView.
     */
    lateinit var videoHistory: MutableList<Video.Record>

    companion object {
        const val NONE = 0x0

        // Removes the first equal occurrence of each selected record, saves, and installs a new
        // adapter. initView then reloads and leaves edit mode. For example, 5 records with 2
        // selected leave 3, saved and shown.
        private fun onDeleteClick(fragment: HistoryFragment, view: View) {
            fragment.adapter.selectedRecords.forEach { record ->
                fragment.videoHistory.remove(record)
            }
            // The save must come before initView, because initView rereads the list from storage.
            AppUtils.saveList(fragment.requireContext(), "videoHistory", fragment.videoHistory)
            fragment.adapter = fragment.HistoryAdapter(fragment.videoHistory).apply {
                onSelectionChanged = { fragment.adapter.notifyDataSetChanged() }
            }
            fragment.requireView().findViewById<RecyclerView>(R.id.recycler).adapter = fragment.adapter
            // On the fresh adapter this clears the isSelected flag on every remaining record.
            fragment.adapter.deselectAll()
            fragment.adapter.clearSelection()
            fragment.initView()
        }

        // For example, with 3 records and 1 selected, allSelected is false, so all 3 get selected.
        // updateSelectionUi then flips allSelected to true and changes the label.
        private fun onSelectAllClick(fragment: HistoryFragment, view: View) {
            if (fragment.allSelected) {
                fragment.adapter.deselectAll()
            } else {
                fragment.adapter.selectAll()
            }
            fragment.updateSelectionUi()
        }
    }
}
