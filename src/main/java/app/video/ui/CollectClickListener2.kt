/*
 * Click handler that flips one record in or out of the collection list, keeping the caller's
 * boolean holder, the collect icon and the saved "collection" list in step on every click.
 */
package app.video.ui

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.storage.AppUtils
import app.ui.AppContextHolder
import com.dralarel.qwq.video.v.sdk.api.Video
import kotlin.jvm.internal.Ref

class CollectClickListener2(private val collectedRef: Ref.BooleanRef, private val collection: MutableList<Video.Record>,
                            private val record: Video.Record, private val fragment: VideoFragment) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (collectedRef.element) {
            collectedRef.element = false
            collection.remove(record)
        } else {
            collectedRef.element = true
            // Removing first means a record already present is moved to the front rather than
            // added twice.
            collection.remove(record)
            collection.add(0, record)
            Toast.makeText(fragment.context, "收藏成功", Toast.LENGTH_SHORT).show()
        }
        // Needs the fragment's view and context to exist at click time, since both require calls
        // throw otherwise.
        fragment.requireView().findViewById<ImageView>(R.id.collect_jr).setImageResource(
            if (collectedRef.element) R.drawable.collect_full else R.drawable.collect_full_add
        )
        AppUtils.saveList(fragment.requireContext(), "collection", collection)
    }
}
