/*
 * Reacts to the end of a video download. If the task completed, it stores a copy of the record,
 * with its local path, at the front of the saved "download" list. It then announces the file path
 * in a toast and sets the file as a video wallpaper. Any other end shows a failure toast.
 */
package app.video.ui

import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.DownloadTask
import android.widget.Toast
import app.storage.AppUtils
import app.ui.AppContextHolder
import app.util.WallpaperUtils
import com.dralarel.qwq.video.v.sdk.api.Video

/**
 * Only taskEnd acts on completion; the other callbacks are empty.
 */
class DownloadListener internal constructor(internal val record: Video.Record, internal val owner: VideoFragment2) : com.liulishuo.okdownload.DownloadListener {

    override fun fetchProgress(task: DownloadTask, index: Int, size: Long) {}

    override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {}

    override fun connectStart(task: DownloadTask, index: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {}

    override fun fetchStart(task: DownloadTask, index: Int, size: Long) {}

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {}

    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {}

    override fun taskStart(task: DownloadTask) {}

    override fun fetchEnd(task: DownloadTask, index: Int, size: Long) {}

    override fun connectTrialEnd(task: DownloadTask, index: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}

    override fun connectEnd(task: DownloadTask, index: Int, code: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}

    /**
     * The end argument to setVideoWallpaper is record.duration times 1000, so a duration of 15
     * becomes 15000; duration must be non-null or this throws.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
        // Any end not reported as completed, including a cancel or an error, falls through to the
        // failure toast.
        if(StatusUtil.isCompleted(task)) {
            // The stored entry is a copy, so localUri and isSmall are set on it and not on the
            // shared record.
            val copy = Video.Record.copyOf(record)
            copy.localUri = task.file!!.absolutePath
            copy.isSmall = true
            val recordList = AppUtils.loadList<Video.Record>(AppContextHolder.getInstance().context, "download", object : TypeToken<MutableList<Video.Record>>() {}.type)
            // Removing any element equal to the copy before inserting at index 0 moves this record
            // to the front rather than adding a second equal entry.
            recordList.remove(copy)
            recordList.add(0, copy)
            AppUtils.saveList(AppContextHolder.getInstance().context, "download", recordList)
            Toast.makeText(owner.context, "视频下载完成,已储存至 ${task.file!!.absolutePath}",Toast.LENGTH_SHORT).show()
            WallpaperUtils.setVideoWallpaper(owner.context, task.file!!.absolutePath, 0L, 1000L * record.duration!!)
        } else{
            Toast.makeText(owner.context,"下载失败", Toast.LENGTH_LONG).show()
        }
    }

}
