/*
 * Receives callbacks for a video's download task, and only onTaskFailed has a body. When that
 * callback reports a successful task, it records a copy of the video, pointing at the local file,
 * in the list saved under the "download" key.
 */
package app.video.ui

import app.download.DownloadCallback
import app.download.DownloadTask
import app.download.DownloadUtils
import app.download.cause.ErrorCause
import app.download.cause.ErrorKind
import app.download.info.DownloadInfo
import app.storage.AppUtils
import app.ui.AppContextHolder
import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.reflect.TypeToken

@Suppress("LocalVariableName")
class VideoDownloadListener(private val video: Video.Record): DownloadCallback {
    override fun onProgress(task: DownloadTask, currentOffset: Int, totalBytes: Long) {

    }

    override fun onResponseHeaders(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {

    }

    override fun onConnected(
        task: DownloadTask,
        blockCount: Int,
        requestHeaderFields: Map<String, List<String>>
    ) {

    }

    override fun onDownloading(
        task: DownloadTask,
        increaseBytes: Int,
        totalBytes: Long
    ) {

    }

    override fun onPaused(
        task: DownloadTask,
        currentOffset: Int,
        totalBytes: Long
    ) {

    }

    override fun onRequestHeaders(
        task: DownloadTask,
        requestHeaderFields: Map<String, List<String>>
    ) {

    }

    override fun onStarted(task: DownloadTask, info: DownloadInfo) {

    }

    override fun onRetry(task: DownloadTask, info: DownloadInfo, cause: ErrorKind) {

    }

    override fun onRetryHeaders(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {

    }

    override fun onCancelled(task: DownloadTask) {

    }

    override fun onTaskFailed(
        task: DownloadTask,
        cause: ErrorCause,
        realCause: Exception?
    ) {
        // Acts only when DownloadUtils.isSuccessful(task) holds. The object returned by copyOf
        // then takes the downloaded file's path and isSmall = true, and is stored at the front of
        // the saved downloads.
        if (DownloadUtils.isSuccessful(task)) {
            val newVideo = Video.Record.copyOf(video)
            val file = task.file
            // task.file must be non-null when the task counts as successful, or the !! throws.
            newVideo.localUri = file!!.absolutePath
            newVideo.isSmall = true
            // Read and written through the application context held by AppContextHolder, so no
            // Activity is needed.
            val recordList = AppUtils.loadList<Video.Record>(AppContextHolder.getInstance().context, "download", object : TypeToken<MutableList<Video.Record>>() {}.type)
            // Removes an entry equal to the new record by the record's equals, so downloading the
            // same video again moves it to the front instead of adding a second entry.
            recordList.remove(newVideo)
            recordList.add(0, newVideo)
            AppUtils.saveList(AppContextHolder.getInstance().context, "download", recordList)
        }
    }
}
