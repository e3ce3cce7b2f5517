/*
 * Shows the collection saved under the "collection" key as a list, with an edit mode for selecting
 * and deleting several entries. Tapping a row opens it on page 5 or 6 of the parent
 * VideoPagerFragment. videoCollection is loaded in onCreateView before onViewCreated builds the
 * adapter on it. Selection lives in the adapter's selectedRecords, and updateButtons turns it into
 * the delete button's state and the select-all label. Deleting saves the shortened list and then
 * leaves edit mode, which reloads from storage and installs a new adapter.
 */
package app.video.ui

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
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.MultiTransformation
import app.stats.VideoStats
import app.storage.AppUtils
import app.ui.AppContextHolder
import app.ui.NumberFormats
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.dralarel.qwq.video.v.sdk.CustomLinearLayoutManager
import com.dralarel.qwq.video.v.sdk.api.IResume
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import java.math.BigDecimal

class VideoCollectionFragment : Fragment(), IResume {
    /**
     * True when every record is selected. It is set only by updateButtons and decides what the
     * select-all click does.
     */
    private var isAllSelected = false
    lateinit var adapter: VideoAdapter
    /**
     * The adapter is built on this same instance. enterEditMode replaces it with a freshly loaded
     * list.
     */
    lateinit var videoCollection: MutableList<Video.Record>
    /**
     * Runs on every visibility change, hidden or shown, and reloads both times.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloaded in place, so the adapter, which holds this same list, shows what is saved.
        videoCollection.clear()
        videoCollection.addAll(AppUtils.loadList(requireContext(), "collection", object : TypeToken<MutableList<Video.Record>>(){}.type))
        adapter.notifyDataSetChanged()
    }
    /**
     * Delete is enabled only while something is selected. The label compares sizes, so an empty
     * collection with nothing selected (0 == 0) counts as all selected.
     */
    private fun updateButtons() {
        requireView().findViewById<TextView>(R.id.finish).isEnabled = !adapter.selectedRecords.isEmpty()
        requireView().findViewById<TextView>(R.id.finish).setTextColor(if (requireView().findViewById<TextView>(R.id.finish).isEnabled) resources.getColor(
            AppContextHolder.getInstance().config.styleRes) else Color.parseColor("#99000000"))
        if(adapter.selectedRecords.size == videoCollection.size) {
            requireView().findViewById<TextView>(R.id.select_all).text = "取消全选"
            isAllSelected = true
        } else {
            requireView().findViewById<TextView>(R.id.select_all).text = "全选"
            isAllSelected = false
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Loaded before the view exists so that onViewCreated can hand it to the adapter.
        videoCollection = AppUtils.loadList(requireContext(), "collection", object : TypeToken<MutableList<Video.Record>>(){}.type)
        return inflater.inflate(R.layout.fragment_video_collection, container, false)
    }
    // Hides the selection bar, leaves edit mode and reloads the saved collection.
    @SuppressLint("SetTextI18n")
    fun enterEditMode() {
        view?.findViewById<LinearLayout>(R.id.selection)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.edit)?.text=  "编辑"
        // Runs against the old adapter, before it is replaced. Setting editable on the next line
        // calls updateButtons again.
        updateButtons()
        adapter.editable = false
        // A new instance, so any selection held on the old list and adapter is dropped.
        videoCollection = AppUtils.loadList(requireContext(), "collection", object : TypeToken<MutableList<Video.Record>>(){}.type)
        adapter = VideoAdapter(videoCollection)
        // The lambda reads the adapter property when it runs, so it notifies whichever adapter is
        // current then.
        adapter.onChangeListener = {
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }
    override fun resume() {
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    fun onSelectAllClick(view: View) {
        if(isAllSelected) {
            adapter.deselectAll()
        } else {
            adapter.selectAll()
        }
        updateButtons()
    }
    fun onDeleteClick(view: View) {
        // Each removal drops the first element equal to the selected record.
        for (i in adapter.selectedRecords) {
            videoCollection.remove(i)
        }
        // Saved before the adapter is rebuilt, so the stored list and the shown list match.
        AppUtils.saveList(requireContext(), "collection", videoCollection)
        adapter = VideoAdapter(videoCollection)
        adapter.onChangeListener = {
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // The new adapter starts with an empty set. deselectAll mainly clears isSelected on the
        // remaining records.
        adapter.deselectAll()
        adapter.clearSelection()
        // Reloads from storage and replaces the adapter once more, leaving edit mode.
        enterEditMode()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        view.findViewById<TextView>(R.id.edit).setOnClickListener {
            // The same button toggles. In edit mode it leaves it, and otherwise it shows the
            // selection bar and the per-row icons.
            if (adapter.editable) {
                enterEditMode()
            } else {
                requireView().findViewById<LinearLayout>(R.id.selection).visibility = View.VISIBLE
                adapter.editable = true
                adapter.notifyDataSetChanged()
            }
        }
        view.findViewById<TextView>(R.id.select_all).setOnClickListener { onSelectAllClick(it) }
        view.findViewById<TextView>(R.id.finish).setOnClickListener { onDeleteClick(it) }
            view.findViewById<RecyclerView>(R.id.recycler).layoutManager = CustomLinearLayoutManager(requireContext(),
                RecyclerView.VERTICAL,false
            )
            view.findViewById<RecyclerView>(R.id.recycler).itemAnimator = DefaultItemAnimator()
            view.findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(false)
        view.findViewById<RecyclerView>(R.id.recycler).overScrollMode = View.OVER_SCROLL_NEVER
        adapter = VideoAdapter(videoCollection)
        adapter.onChangeListener = {
            adapter.notifyDataSetChanged()
        }
        view.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }
    /**
     * Binds one row per record, or a single placeholder row when there are none.
     */
    inner class VideoAdapter(private val records: List<Video.Record>) :  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Set as a side effect of getItemCount, so it is accurate only once the RecyclerView has
         * asked for the count.
         */
        private var isEmpty: Boolean = false
        /**
         * The setter refreshes the delete button and the select-all label on each change.
         */
        var editable: Boolean = false
            set(value) {
                field = value
                updateButtons()
            }
        var onChangeListener: (()->Unit)? = null
        /**
         * Linked set: insertion order is kept, and a record equal to one already present is not
         * added twice.
         */
        val selectedRecords: MutableSet<Video.Record> = linkedSetOf()
        // Pads single-digit values with a leading zero.
        private fun twoDigits(value: Int): String {
            // For example, 7 gives "07", while 12 and -3 stay "12" and "-3".
            return if (value in 0..9) "0" + value else value.toString()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (isEmpty) {
                ItemViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_search_empty, parent, false)
                )
            } else {
                ItemViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_video_editable, parent, false)
                )
            }
        }
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (isEmpty) return
            holder.itemView.findViewById<ImageView>(R.id.selectIcon).visibility = if (editable) View.VISIBLE else View.GONE
            // The listener keeps the position from bind time.
            holder.itemView.findViewById<ImageView>(R.id.selectIcon).setOnClickListener {
                // Tapping toggles the record in the set, redraws this icon and refreshes the
                // buttons.
                if (selectedRecords.contains(records[position])) {
                    selectedRecords.remove(records[position])
                } else {
                    selectedRecords.add(records[position])
                }
                holder.itemView.findViewById<ImageView>(R.id.selectIcon).setImageResource(if (selectedRecords.contains(records[position])) R.drawable.checkoutbox else R.drawable.uncheckedbox)
                updateButtons()
            }
            // The icon drawn at bind time follows selectedRecords, which deletion uses.
            holder.itemView.findViewById<ImageView>(R.id.selectIcon).setImageResource(if (selectedRecords.contains(records[position])) R.drawable.checkoutbox else R.drawable.uncheckedbox)
            holder.itemView.context.run {
                Glide.with(this)
                    .load(records[position].coverUri)
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop())))
                    .into(holder.itemView.findViewById<ImageView>(R.id.cover))
            }
            holder.itemView.findViewById<TextView>(R.id.title).text = records[position].title
            holder.itemView.findViewById<TextView>(R.id.uploader).text =
                records[position].author
            // A null duration throws here.
            val duration = records[position].duration!!
            // 59 gives 00:59. 3725 gives 62 minutes, so 1 hour, 2 minutes and 3725 - 3600 - 120 =
            // 5 seconds, shown as 01:02:05. 360000 is 100 hours, over 99, so it shows 99:59:59.
            holder.itemView.findViewById<TextView>(R.id.duration).text = if (duration <= 0) {
                "00:00"
            } else {
                val minutes = duration / 60
                if (minutes < 60) {
                    twoDigits(minutes) + ":" + twoDigits(duration % 60)
                } else {
                    val hours = minutes / 60
                    if (hours > 99) {
                        "99:59:59"
                    } else {
                        val remainingMinutes = minutes % 60
                        twoDigits(hours) + ":" + twoDigits(remainingMinutes) + ":" +
                            twoDigits(duration - hours * 3600 - remainingMinutes * 60)
                    }
                }
            }
            // A null views field shows "0". Exactly 10000 still prints as 10000, and only larger
            // counts go through NumberFormats with a trailing 万.
            val playCount = if (records[position].views != null) {
                val viewCount = VideoStats.viewCount(records[position])
                if (viewCount > 10000) {
                    val builder = StringBuilder()
                    NumberFormats.appendDivided(10000, BigDecimal(viewCount), 1, 1, builder)
                    builder.append('万').toString()
                } else {
                    viewCount.toString()
                }
            } else {
                "0"
            }
            holder.itemView.findViewById<TextView>(R.id.play_count).text = playCount + "次观看"
            // Small videos open on page 6 of the parent pager, the others on page 5.
            holder.itemView.setOnClickListener {
                // videoCollection is the list this adapter was built on at every construction
                // here. A null isSmall counts as false.
                if (videoCollection[position].isSmall != null && videoCollection[position].isSmall!!) {
                    parentFragment?.view?.findViewById<AutoHeightViewPager>(R.id.view_pager)?.setCurrentItem(6, false)
                    // If page 6 holds no BaseViewFragment, the pager still switches but nothing
                    // is shown.
                    val page = (parentFragment as VideoPagerFragment).pages[6] as BaseViewFragment?
                        ?: return@setOnClickListener
                    page.bindItem(2, records[position], null, null, null)
                    return@setOnClickListener
                }
                parentFragment?.view?.findViewById<AutoHeightViewPager>(R.id.view_pager)?.setCurrentItem(5, false)
                ((parentFragment as VideoPagerFragment).pages[5] as BaseViewFragment?)
                    ?.bindItem(2, records[position], true, 0, "")
            }
        }
        // The placeholder and the rows have different layouts, so they are different view types.
        override fun getItemViewType(position: Int): Int = if (records.isEmpty()) 1 else 0
        /**
         * Empty records still yield one item, the placeholder.
         */
        override fun getItemCount(): Int {
            isEmpty = records.isEmpty()
            return if (isEmpty) 1 else records.size
        }
        fun clearSelection() {
            selectedRecords.clear()
        }
        /**
         * Marks each record isSelected, adds it to the set, then redraws through the listener. It
         * does nothing while the placeholder is shown.
         */
        fun selectAll() {
            if(!isEmpty) {
                var c = 0
                for (i in records) {
                    selectedRecords.add(i)
                    records[c].isSelected = true
                    c++
                }
                onChangeListener?.invoke()
            }
        }
        /**
         * Clears the set and every isSelected flag, then redraws. It does nothing while the
         * placeholder is shown.
         */
        fun deselectAll() {
            if(!isEmpty) {
                selectedRecords.clear()
                var c = 0
                for (i in records) {
                    records[c].isSelected = false
                    c++
                }
                onChangeListener?.invoke()
            }
        }
        /**
         * Plain holder. Views are looked up by id on each bind.
         */
        inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
