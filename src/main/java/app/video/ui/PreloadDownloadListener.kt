/*
 * Acts only at the end of a download. taskEnd runs for every end cause, but isCompleted lets only
 * a fully downloaded file through, so a cancelled or failed preload leaves localUri as it was. The
 * record is changed in place, so everything holding it sees the path.
 */
package app.video.ui

import com.dralarel.qwq.video.v.sdk.api.Video
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2

/** A finished preload gives its record the file's path as localUri, so it plays from there. */
class PreloadDownloadListener(private val record: Video.Record) : DownloadListener2() {
    override fun taskStart(task: DownloadTask) {}

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        if (StatusUtil.isCompleted(task)) {
            record.localUri = task.file!!.absolutePath
        }
    }
}
