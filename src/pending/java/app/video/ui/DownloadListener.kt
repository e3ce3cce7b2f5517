package app.video.ui

import android.widget.Toast
import app.storage.AppUtils
import app.ui.AppContextHolder
import app.util.WallpaperUtils
import com.dralarel.qwq.video.v.sdk.api.Video

/**
 * Only do__5 acts on completion; the other callbacks are empty.
 */
class DownloadListener internal constructor(internal val record: Video.Record, internal val owner: VideoFragment2) : w1.do__2 {

    override fun break__3(task: w1.for__2, index: Int, size: Long) {}

    override fun case__4(task: w1.for__2, info: y1.for__2, cause: z1.if__2) {}

    override fun catch__3(task: w1.for__2, index: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {}

    override fun else__3(task: w1.for__2, index: Int, size: Long) {}

    override fun for__4(task: w1.for__2, info: y1.for__2) {}

    override fun goto__3(task: w1.for__2, requestHeaderFields: MutableMap<String, MutableList<String>>) {}

    override fun if__4(task: w1.for__2) {}

    override fun new__4(task: w1.for__2, index: Int, size: Long) {}

    override fun this__2(task: w1.for__2, index: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}

    override fun try__3(task: w1.for__2, index: Int, code: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}

    override fun do__5(task: w1.for__2, cause: z1.do__2, e: Exception?) {
        if(w1.else__2.do__5(task)) {
            // The stored copy gets localUri and small, and the original record keeps its fields.
            val copy = Video.Record.copyOf(record)
            copy.localUri = task.break__3()!!.absolutePath
            copy.small = true
            val recordList = AppUtils.loadList(AppContextHolder.getInstance().mContext, "download", object : u1.do__2<MutableList<Video.Record>>() {}.new__4())
            // If an equal entry is already stored, it is moved to the front instead of being added
            // twice.
            recordList.remove(copy)
            recordList.add(0, copy)
            AppUtils.saveList(AppContextHolder.getInstance().mContext, "download", recordList)
            Toast.makeText(owner.context, "视频下载完成,已储存至 ${task.break__3()!!.absolutePath}",Toast.LENGTH_SHORT).show()
            // The end value is duration × 1000, so a duration of 15 gives 15000.
            WallpaperUtils.setVideoWallpaper(owner.context, task.break__3()!!.absolutePath, 0L, 1000L * record.duration!!)
        } else{
            Toast.makeText(owner.context,"下载失败", Toast.LENGTH_LONG).show()
        }
    }

}
