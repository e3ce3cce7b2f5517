/*
 * Lists saved wallpaper records from the one wallpapers list that both the inline adapter and
 * handleClick read. Each row's tag is its position, which is how a click finds its record.
 * resetState refills the list and redraws, so it can run again whenever the saved list changes.
 */
package app.video.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.BackListener
import app.search.ActionClickListener
import app.storage.AppUtils
import app.util.WallpaperUtils
import com.bumptech.glide.Glide
import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.reflect.TypeToken

/** The wallpaper videos saved under "videoWallpaper"; a tapped one becomes the live wallpaper again. */
class LocalFragment : BaseFragment() {
    private val wallpapers = mutableListOf<Video.Record>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_local, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackListener(this, 4))
        view.findViewById<RecyclerView>(R.id.recycler).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_film, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val record = wallpapers[position]
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = record.title
                holder.itemView.findViewById<TextView>(R.id.tv_author).text = record.author
                Glide.with(holder.itemView).load(record.coverUri).into(holder.itemView.findViewById<ImageView>(R.id.iv_cover))
                // Set again on every bind, so a recycled row always carries its current position.
                holder.itemView.tag = position
                holder.itemView.setOnClickListener(ActionClickListener(this@LocalFragment, 3))
            }

            override fun getItemCount() = wallpapers.size
        }
        // Runs after the adapter is set, so the first load shows at once.
        resetState()
    }

    /** Reloads the saved wallpaper videos. */
    fun resetState() {
        wallpapers.clear()
        // Without a context, the list stays empty.
        context?.let {
            wallpapers.addAll(AppUtils.loadList<Video.Record>(it, "videoWallpaper", object : TypeToken<MutableList<Video.Record>>() {}.type))
        }
        // The ?. chain lets resetState run before the view exists or after it is gone; the list
        // still updates.
        view?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
    }

    companion object {
        /** A tapped row (its tag is the position) becomes the live wallpaper again. */
        @JvmStatic
        fun handleClick(fragment: LocalFragment, view: View) {
            val record = fragment.wallpapers[view.tag as Int]
            // duration is multiplied by 1000 for milliseconds: 15 gives an end of 15000, and a
            // missing duration gives 0. localUri!! throws when the record has no local file.
            WallpaperUtils.setVideoWallpaper(fragment.context, record.localUri!!, 0L, 1000L * (record.duration ?: 0))
        }
    }
}
