/*
 * Toggles whether a video record is in the collection when the collect button is clicked, then
 * updates the button icon and saves the list under the "collection" key. kind 0 treats owner as a
 * PlayerActivity and finds the button in it; any other kind treats owner as an item View.
 * isCollected is a shared Ref, so the new state survives past this click.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.storage.AppUtils
import com.dralarel.qwq.video.v.sdk.PlayerActivity
import com.dralarel.qwq.video.v.sdk.api.Video
import java.util.Objects
import kotlin.jvm.internal.Ref

class CollectClickListener(
    @JvmField val isCollected: Ref.BooleanRef,
    @JvmField val videoCollection: MutableList<Video.Record>,
    @JvmField val record: Video.Record,
    @JvmField val owner: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Icon shown when the video is not collected
        var icon = 2131231016
        when (kind) {
            0 -> {
                val activity = owner as PlayerActivity
                if (isCollected.element) {
                    isCollected.element = false
                    videoCollection.remove(record)
                } else {
                    isCollected.element = true
                    // Removing before inserting keeps an existing entry from being added twice,
                    // and index 0 puts the record at the front.
                    videoCollection.remove(record)
                    videoCollection.add(0, record)
                    Toast.makeText(activity, "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show()
                }
                val button = activity.findViewById<View>(2131361932) as ImageView
                if (isCollected.element) {
                    Objects.requireNonNull(AppContextHolder.getInstance().config)
                    icon = 2131231017
                } else {
                    Objects.requireNonNull(AppContextHolder.getInstance().config)
                }
                button.setImageResource(icon)
                // The whole list is rewritten on each click, so the stored order matches memory,
                // with the most recent collection first.
                AppUtils.saveList(activity, "collection", videoCollection)
            }
            else -> {
                val itemView = owner as View
                if (isCollected.element) {
                    isCollected.element = false
                    videoCollection.remove(record)
                } else {
                    isCollected.element = true
                    videoCollection.remove(record)
                    videoCollection.add(0, record)
                    Toast.makeText(itemView.context, "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show()
                }
                (itemView.findViewById<View>(2131361932) as ImageView)
                    .setImageResource(if (isCollected.element) 2131231017 else icon)
                val context = itemView.context
                AppUtils.saveList(context, "collection", videoCollection)
            }
        }
    }
}
