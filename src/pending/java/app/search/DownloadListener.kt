package app.search

import android.view.View
import android.widget.Toast
import app.storage.AppUtils
import app.util.AppLog
import app.util.WallpaperUtils
import com.dralarel.qwq.video.v.sdk.api.Video
import z1.if__2
import java.lang.reflect.Type

class DownloadListener(
    private val owner: VideoFeedAdapter,
    private val position: Int,
    private val view: View
) : w1.do__2 {

    /**
     * Only this callback acts; the other callbacks are empty. Success depends on the check below,
     * and the result is logged first.
     */
    override fun do__5(task: w1.for__2, cause: z1.do__2, e: Exception?) {
        AppLog.error("Download", w1.else__2.do__5(task).toString())
        if (w1.else__2.do__5(task)) {
            // Put the finished video at the top of the stored download list
            val record = Video.Record.copyOf(VideoFeedAdapter.getRecords(this.owner)[this.position])
            // Throws if the finished task reports no file.
            val file = task.break__3()!!
            record.localUri = file.absolutePath
            val context = this.view.context
            val type: Type = DownloadRecordListType().new__4()
            val list = AppUtils.loadList(context, "download", type)
            // Removing before inserting keeps a repeated download to one entry at the front, as
            // far as Record equality matches.
            list.remove(record)
            list.add(0, record)
            val context2 = this.view.context
            // The list is saved before the toast and the wallpaper step, so it persists even if a
            // later step throws.
            AppUtils.saveList(context2, "download", list)
            val context3 = this.view.context
            val file2 = task.break__3()!!
            Toast.makeText(context3, "视频下载完成,已储存至 ${file2.absolutePath}", Toast.LENGTH_SHORT).show()
            val context4 = this.view.context
            val file3 = task.break__3()!!
            val absolutePath = file3.absolutePath
            // Duration is in seconds. 1000L turns it into milliseconds and keeps the product a
            // Long, for example 90 gives 90000. A null duration throws here, after the list is
            // already saved.
            val duration = record.duration!!
            WallpaperUtils.saveVideo(context4, absolutePath, 0L, 1000L * duration)
        } else {
            Toast.makeText(this.view.context, "下载失败", Toast.LENGTH_LONG).show()
        }
    }

    override fun break__3(downloadTask: w1.for__2, i: Int, j: Long) {
    }

    override fun case__4(downloadTask: w1.for__2, downloadInfo: y1.for__2, errorKind: if__2) {
    }

    override fun catch__3(downloadTask: w1.for__2, i: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun else__3(downloadTask: w1.for__2, i: Int, j: Long) {
    }

    override fun for__4(downloadTask: w1.for__2, downloadInfo: y1.for__2) {
    }

    override fun goto__3(downloadTask: w1.for__2, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun if__4(downloadTask: w1.for__2) {
    }

    override fun new__4(downloadTask: w1.for__2, i: Int, j: Long) {
    }

    override fun this__2(downloadTask: w1.for__2, i: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun try__3(downloadTask: w1.for__2, i: Int, i2: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    private class DownloadRecordListType : u1.do__2<List<Video.Record>>()
}
