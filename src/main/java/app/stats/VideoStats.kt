/*
 * Turns a missing views count into 0, so display code never sees null.
 */
package app.stats

import com.dralarel.qwq.video.v.sdk.api.Video

/** The view count shown for a record. */
object VideoStats {
    @JvmStatic
    fun viewCount(record: Video.Record): Int = record.views ?: 0
}
