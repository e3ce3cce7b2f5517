/*
 * Toggles a record's membership in the saved collection when the fragment's collect icon is
 * tapped, then updates that icon and saves the list under the "collection" key. The flag and the
 * list are shared by reference with whoever built the listener, so each tap flips the same state.
 */
package app.video.ui

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.storage.AppUtils
import app.ui.AppContextHolder
import com.dralarel.qwq.video.v.sdk.api.Video
import java.util.Objects
import kotlin.jvm.internal.Ref

class CollectClickListener(
    private val isCollected: Ref.BooleanRef,
    private val videoCollection: MutableList<Video.Record>,
    private val record: Video.Record,
    private val fragment: VideoFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (isCollected.element) {
            isCollected.element = false
            videoCollection.remove(record)
        } else {
            isCollected.element = true
            // Removing before inserting at index 0 keeps a single copy at the front.
            videoCollection.remove(record)
            videoCollection.add(0, record)
            Toast.makeText(fragment.context, "收藏成功", Toast.LENGTH_SHORT).show()
        }
        val collectView = fragment.findCachedViewById(R.id.collect_jr) as ImageView
        collectView.setImageResource(
            if (isCollected.element) {
                // requireNonNull throws if the app config is null, before the icon is set.
                Objects.requireNonNull(AppContextHolder.getInstance().config)
                R.drawable.collect_full
            } else {
                Objects.requireNonNull(AppContextHolder.getInstance().config)
                R.drawable.collect_full_add
            }
        )
        // requireContext throws if the fragment is no longer attached.
        AppUtils.saveList(
            fragment.requireContext(),
            "collection",
            videoCollection
        )
    }
}
