/*
 * Shows the locally saved download records in a RecyclerView, lets the user select and delete
 * them, and opens a tapped record in a page of the parent VideoPagerFragment. The record list is
 * read from storage under the "download" key into downloads, and a new RecordAdapter is built over
 * it each time the list is reloaded or changed. Selection lives in the adapter's selected set.
 * updateButtons reads that set to enable the delete button and to switch the select-all label and
 * the allSelected flag. Deleting removes the files and records and saves the shorter list, then
 * resetEditMode leaves edit mode and reloads the list from storage.
 */
package app.video.ui

import com.google.gson.reflect.TypeToken
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppUtils
import app.ui.AppContextHolder
import app.ui.NumberFormats
import com.bumptech.glide.Glide
import com.dralarel.qwq.video.v.sdk.CustomLinearLayoutManager
import com.dralarel.qwq.video.v.sdk.R
import com.dralarel.qwq.video.v.sdk.api.IResume
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import app.listeners.BackListener
import app.listeners.EditListener
import app.stats.VideoStats
import java.io.File
import java.math.BigDecimal

class DownloadListFragment : Fragment(), IResume {
    /**
     * Mirrors the select-all label that updateButtons sets; onSelectAllClick reads it to choose
     * between selecting all and clearing all.
     */
    private var allSelected = false
    /**
     * First assigned in onViewCreated and replaced by a new instance on every reload, so any
     * selection it holds is lost at that point.
     */
    lateinit var adapter: RecordAdapter
    /**
     * First loaded in onCreateView, before onViewCreated builds the adapter over it.
     */
    lateinit var downloads: MutableList<Video.Record>

    /**
     * Binds records into rows, or into a single placeholder row when the list is empty, and keeps
     * the edit-mode selection.
     */
    inner class RecordAdapter(private val records: MutableList<Video.Record>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Refreshed only inside getItemCount, which RecyclerView calls before it creates or binds
        // rows; a null list leaves the flag at its last value.
        private var empty = false
        private var onSelectionChanged: (() -> Unit)? = null
        // Holds the records picked for deletion; membership is decided by the records' equals and
        // hashCode.
        val selected = mutableSetOf<Video.Record>()
        // Setting it refreshes the fragment's delete and select-all buttons but does not rebind
        // rows, so check icons change only on the next bind.
        var isEditable: Boolean = false
            set(value) {
                field = value
                updateButtons()
            }

        // Zero-pads 0 to 9, so 7 gives "07"; values of 10 or more and negative values come back
        // unchanged.
        private fun padTwoDigits(i: Int): String {
            return if (i in 0..9) {
                "0$i"
            } else {
                i.toString()
            }
        }

        fun setSelectionListener(listener: () -> Unit) {
            onSelectionChanged = listener
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The placeholder row has no record to bind.
            if(empty)
                return
            holder.itemView.findViewById<ImageView>(R.id.short_checkimg)?.apply {
                visibility = if (isEditable) View.VISIBLE else View.GONE
                // Toggles this record in the selection and swaps the icon in place without
                // notifying the adapter; unlike selectAll, it leaves the record's isSelected flag
                // as it is.
                setOnClickListener { view ->
                    if (selected.contains(records!![position])) selected.remove(records[position]) else selected.add(
                        records[position]
                    )
                    holder.itemView.findViewById<ImageView>(R.id.short_checkimg)?.setImageResource(
                        if (selected.contains(records[position])) R.drawable.ic_checked else R.drawable.ic_check
                    )


                    // Keeps the delete button and the select-all label in step with the new
                    // selection size.
                    updateButtons()
                }
            }
            // On bind, the icon follows the selection that deletion uses.
            holder.itemView.findViewById<ImageView>(R.id.short_checkimg)?.setImageResource(
                if (selected.contains(records!![position]))
                    R.drawable.ic_checked
                else
                    R.drawable.ic_check
            )

            holder.itemView.apply {
                findViewById<ImageView>(R.id.iv_thumb)?.apply {
                    // Loads the cover into the thumbnail, center-cropped to the view's bounds.
                    Glide.with(holder.itemView.context).load(records!![position].coverUri).apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop()
                            )
                        )
                    ).into(this)
                }

                findViewById<TextView>(R.id.tv_title)?.apply {
                    setText(records!![position].title)
                }

                findViewById<TextView>(R.id.tv_author)?.apply {
                    setText(records!![position].author)
                }
                findViewById<TextView>(R.id.video_duration)?.apply {
                    var convertedDuration = ""
                    // Duration is in seconds and must be non-null; zero or a negative value shows
                    // "00:00".
                    val durationSeconds = records!![position].duration!!
                    convertedDuration = if (durationSeconds <= 0) {
                        "00:00"
                    } else {
                        val minutes = durationSeconds / 60
                        // Under an hour the text is MM:SS, so 125 gives minutes 2 and "02:05".
                        // Otherwise it is HH:MM:SS, so 3725 gives hours 1, minutes%60 of 2 and
                        // 3725-3600-120 = 5, which is "01:02:05". Above 99 hours the text is
                        // capped at "99:59:59".
                        if (minutes < 60) {
                            "${padTwoDigits(minutes)}:${padTwoDigits(durationSeconds % 60)}"
                        } else {
                            val hours = minutes / 60
                            if (hours > 99) "99:59:59"
                            else "${padTwoDigits(hours)}:${padTwoDigits(minutes % 60)}:${
                                padTwoDigits(
                                    (durationSeconds - hours * 3600) - (minutes % 60) * 60
                                )
                            }"
                        }

                    }
                    text = convertedDuration
                }

                findViewById<TextView>(R.id.video_play_count)?.apply {
                    // A null views field shows 0. Otherwise the count from VideoStats is shown as
                    // is up to and including 10000. Above that it is divided by 10000 through
                    // NumberFormats.appendDivided and given the 万 suffix, and the viewing label
                    // follows in every case.
                    text = "${
                        if (records!![position].views != null) {
                            val viewCount = VideoStats.viewCount(records[position])
                            if (viewCount > 10000) {
                                val builder = StringBuilder()
                                NumberFormats.appendDivided(10000, BigDecimal(viewCount), 1, 1, builder)
                                builder.append('万').toString()
                            } else "$viewCount"
                        } else {
                            "0"
                        }
                    }次观看"
                }


                // Switches the parent's pager without animation, then hands the record to that
                // page. Small records go to page 6 with null extras, and all others go to page 5
                // with true, 0 and an empty string.
                setOnClickListener {
                    if (downloads[position].isSmall != null && downloads[position].isSmall!!) {
                        parentFragment?.view?.findViewById<AutoHeightViewPager>(
                            R.id.view_pager
                        )?.setCurrentItem(6, false)
                        // The cast throws if the parent is not a VideoPagerFragment; a null page
                        // is skipped by the safe call.
                        val parentFragment = parentFragment as VideoPagerFragment
                        val pagerItem =
                            parentFragment.pages[6] as BaseViewFragment?
                        pagerItem?.bindItem(
                            3,
                            records!![position],
                            null,
                            null,
                            null
                        )
                    } else {
                        parentFragment?.view?.findViewById<AutoHeightViewPager>(
                            R.id.view_pager
                        )?.setCurrentItem(5, false)
                        val parentFragment = parentFragment as VideoPagerFragment
                        val pagerItem =
                            parentFragment.pages[5] as BaseViewFragment?
                        pagerItem?.bindItem(
                            3,
                            records!![position],
                            true,
                            0,
                            ""
                        )
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // The empty flag picks between the placeholder layout and the record-row layout.
            return if (empty) ViewHolder(
                LayoutInflater.from(requireContext())
                    .inflate(2131558448, parent, false)
            ) else ViewHolder(
                LayoutInflater.from(requireContext())
                    .inflate(2131558451, parent, false)
            )
        }

        // Clears only the set; the records' isSelected flags and the bound icons stay as they are
        // until the rows are rebound.
        fun clearSelection() {
            selected.clear()
        }

        override fun getItemCount(): Int {
            records?.apply {
                empty = records.isEmpty()
            }
            // An empty list still reports one item so that the placeholder row is shown.
            return if (empty) 1 else records!!.size
        }

        // Marks every record both in the set and in its isSelected flag, then calls the listener.
        // The fragment wires that listener to notifyDataSetChanged, so the check icons redraw.
        // Does nothing for an empty list.
        fun selectAll() {
            if (!empty) {
                records?.let {
                    it.forEachIndexed { index, video ->
                        selected.add(video)
                        it[index].isSelected = true
                    }
                    onSelectionChanged?.invoke()
                }
            }
        }

        // The reverse of selectAll; for an empty list it does nothing, so the set is not cleared
        // in that case.
        fun deselectAll() {
            if (!empty) {
                selected.clear()
                records?.let {
                    it.forEachIndexed { index, _ ->
                        it[index].isSelected = false
                    }
                    onSelectionChanged?.invoke()
                }
            }
        }



        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Deletes the file at each selected record's localUri, which must be non-null, and removes the
     * record from downloads, then saves the shorter list under "download".
     */
    private fun deleteSelected() {
        adapter.selected.forEach {
            File(it.localUri!!).delete()
            downloads.remove(it)
        }
        AppUtils.saveList(requireContext(), "download", downloads)
        // The adapter is rebuilt over the shorter list, and then resetEditMode reloads the saved
        // list and builds another adapter, so the list on screen is the one just stored.
        adapter = RecordAdapter(downloads)
        adapter.setSelectionListener {
            adapter.notifyDataSetChanged()
        }
        view!!.findViewById<RecyclerView>(R.id.dl_recycler_view).setAdapter(adapter)
        adapter.deselectAll()
        adapter.clearSelection()
        resetEditMode()
    }

    /**
     * Hides the bottom bar, restores the edit label and refreshes the buttons against the current
     * adapter, then reloads the stored list and installs a new adapter with no selection.
     */
    fun resetEditMode() {
        view!!.let { view ->
            view.findViewById<LinearLayout>(R.id.linear_bottom)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_edit)?.text = "编辑"
            // Runs before the adapter is replaced, so it still counts the old adapter's selection.
            updateButtons()
            adapter.isEditable = false
            downloads = AppUtils.loadList(requireContext(), "download", object: TypeToken<MutableList<Video.Record>>(){}.type)
            adapter = RecordAdapter(downloads)
            // The listener reads the adapter property when it fires, so it notifies whichever
            // adapter is current at that moment.
            adapter.setSelectionListener {
                adapter.notifyDataSetChanged()
            }
            view.findViewById<RecyclerView>(R.id.dl_recycler_view).setAdapter(adapter)
        }
    }

    /**
     * allSelected comes from the last updateButtons call, so each click switches between the two
     * states.
     */
    private fun onSelectAllClick() {
        if (allSelected) adapter.deselectAll() else adapter.selectAll()
        updateButtons()
    }

    /**
     * Needs both the view and the adapter to exist; onViewCreated sets up both.
     */
    private fun updateButtons() {
        view!!.let { view ->
            view.findViewById<TextView>(R.id.delete)!!.isEnabled = adapter.selected.isNotEmpty()
            view.findViewById<TextView>(R.id.delete)!!.setTextColor(
                if (view.findViewById<TextView>(R.id.delete)!!.isEnabled)
                    resources.getColor(AppContextHolder.getInstance().config.styleRes)
                else
                    Color.parseColor("#99000000")
            )

            // Compares sizes only. With no downloads and no selection, 0 equals 0, so the label
            // reads cancel-all and allSelected becomes true.
            if (adapter.selected.size == downloads.size) {
                view.findViewById<TextView>(R.id.checkall)!!.text = "取消全选"
                allSelected = true
            } else {
                view.findViewById<TextView>(R.id.checkall)!!.text = "全选"
                allSelected = false
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Loaded here so that the list exists when onViewCreated builds the adapter.
        downloads = AppUtils.loadList(requireContext(), "download", object: TypeToken<MutableList<Video.Record>>(){}.type)
        return inflater.inflate(R.layout.fragment_download_list, container, false)
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // Each call reloads the stored list and installs a new adapter, which drops any selection;
        // the view must already exist because it is dereferenced.
        downloads = AppUtils.loadList(requireContext(), "download", object: TypeToken<MutableList<Video.Record>>(){}.type)
        adapter = RecordAdapter(downloads)
        adapter.setSelectionListener {
            adapter.notifyDataSetChanged()
        }
        view!!.findViewById<RecyclerView>(R.id.dl_recycler_view).setAdapter(adapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackListener(this, 4))
        view.findViewById<TextView>(R.id.tv_edit).setOnClickListener(EditListener(this, 3))
        view.findViewById<TextView>(R.id.checkall).setOnClickListener { onSelectAllClick() }
        view.findViewById<TextView>(R.id.delete).setOnClickListener { deleteSelected() }

        // Set up RecyclerView
        view.findViewById<RecyclerView>(R.id.dl_recycler_view).setLayoutManager(
            CustomLinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL, false
            )
        )
        view.findViewById<RecyclerView>(R.id.dl_recycler_view).setItemAnimator(androidx.recyclerview.widget.DefaultItemAnimator())
        view.findViewById<RecyclerView>(R.id.dl_recycler_view).setHasFixedSize(false)
        view.findViewById<RecyclerView>(R.id.dl_recycler_view).setOverScrollMode(View.OVER_SCROLL_NEVER)
        adapter = RecordAdapter(downloads)
        adapter.setSelectionListener {
            adapter.notifyDataSetChanged()
        }
        view.findViewById<RecyclerView>(R.id.dl_recycler_view).setAdapter(adapter)
    }

    override fun resume() {

    }
}
