/*
 * Forwards a collect click to one of two adapters, picked by mode. Mode 0 calls
 * VideoFeedAdapter.toggleCollect, and any other value calls VideoAdapter.onCollectClick. The
 * BooleanRef, list, index and item view are passed through unchanged.
 */
package app.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dralarel.qwq.video.v.sdk.api.Video

class ItemClickListener(
    private val owner: kotlin.jvm.internal.Ref.BooleanRef,
    private val list: MutableList<Video.Record>,
    private val holder: RecyclerView.Adapter<*>,
    private val index: Int,
    private val itemView: View,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            // The adapter must be the type this mode expects, or the cast throws.
            0 -> (holder as VideoFeedAdapter).toggleCollect(owner, list, index, itemView, view)
            else -> VideoAdapter.onCollectClick(owner, list, holder as VideoAdapter, index, itemView)
        }
    }
}
