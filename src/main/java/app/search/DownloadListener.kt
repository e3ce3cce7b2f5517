/*
 * Reacts to the end of one feed item's download. On completion it copies the item's record, points
 * it at the downloaded file, moves it to the front of the stored "download" list, shows a toast
 * and sets the file as the video wallpaper. Otherwise it shows a failure toast. Every other
 * callback is empty, so taskEnd is the only one with an effect. The adapter and position pick the
 * record, and the view supplies the context.
 */
package app.search

import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.DownloadTask
import android.view.View
import android.widget.Toast
import app.storage.AppUtils
import app.util.AppLog
import app.util.WallpaperUtils
import com.dralarel.qwq.video.v.sdk.api.Video
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import java.lang.reflect.Type

class DownloadListener(
    private val owner: VideoFeedAdapter,
    private val position: Int,
    private val view: View
) : com.liulishuo.okdownload.DownloadListener {

    override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
        AppLog.error("Download", StatusUtil.isCompleted(task).toString())
        // Success is judged by StatusUtil.isCompleted alone. The EndCause and the exception passed
        // in are not consulted.
        if (StatusUtil.isCompleted(task)) {
            // Put the finished video at the top of the stored download list
            val record = Video.Record.copyOf(this.owner.records[this.position])
            // Throws if a completed task reports no file.
            val file = task.file!!
            record.localUri = file.absolutePath
            val context = this.view.context
            val type: Type = DownloadRecordListType().type
            val list = AppUtils.loadList<Video.Record>(context, "download", type)
            // The remove uses the record's equality, so an equal entry already stored is dropped
            // and the record ends up listed once, at index 0.
            list.remove(record)
            list.add(0, record)
            AppUtils.saveList(context, "download", list)
            Toast.makeText(context, "视频下载完成,已储存至 ${file.absolutePath}", Toast.LENGTH_SHORT).show()
            // Throws for a record with no duration. The duration is in seconds, as the adapter's
            // formatting shows, and is passed as 1000 times that: 90 becomes 90000, with 0 as the
            // other bound.
            val duration = record.duration!!
            WallpaperUtils.setVideoWallpaper(context, file.absolutePath, 0L, 1000L * duration)
        } else {
            Toast.makeText(this.view.context, "下载失败", Toast.LENGTH_LONG).show()
        }
    }

    override fun fetchProgress(downloadTask: DownloadTask, i: Int, j: Long) {
    }

    override fun downloadFromBeginning(downloadTask: DownloadTask, downloadInfo: BreakpointInfo, errorKind: ResumeFailedCause) {
    }

    override fun connectStart(downloadTask: DownloadTask, i: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun fetchStart(downloadTask: DownloadTask, i: Int, j: Long) {
    }

    override fun downloadFromBreakpoint(downloadTask: DownloadTask, downloadInfo: BreakpointInfo) {
    }

    override fun connectTrialStart(downloadTask: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun taskStart(downloadTask: DownloadTask) {
    }

    override fun fetchEnd(downloadTask: DownloadTask, i: Int, j: Long) {
    }

    override fun connectTrialEnd(downloadTask: DownloadTask, i: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun connectEnd(downloadTask: DownloadTask, i: Int, i2: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    /**
     * This TypeToken subclass keeps the generic type List<Video.Record> at runtime for loadList.
     */
    private class DownloadRecordListType : TypeToken<List<Video.Record>>()
}
