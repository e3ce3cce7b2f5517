/*
 * Starts a background download of a record's video into the app's external files directory,
 * deleting any file already at the target path first. The file name is cut from the end of
 * videoUri. The queued task reports to a DownloadListener built from the same record and fragment.
 */
package app.video.ui

import android.view.View
import android.widget.Toast
import app.ui.NumberFormats
import com.dralarel.qwq.video.v.sdk.api.Video
import com.liulishuo.okdownload.DownloadTask
import java.io.File

class DownloadClickListener(
    private val record: Video.Record,
    private val fragment: VideoFragment2
) : View.OnClickListener {
    override fun onClick(view: View) {
        val videoUri = record.videoUri!!
        // The cut keeps the slash, so "a/b.mp4" gives "/b.mp4". A URI with no slash makes
        // lastIndexOf return -1 and substring throw.
        val filename = videoUri.substring(
            videoUri.lastIndexOf("/"),
            videoUri.length
        )
        val localVideo = NumberFormats.joinPath(
            StringBuilder().append(fragment.context?.getExternalFilesDir(null)!!.absolutePath),
            File.separator,
            filename
        )
        val localFile = File(localVideo)
        if (localFile.exists()) {
            localFile.delete()
        }
        val downloadBuilder = DownloadTask.Builder(
            record.videoUri!!, fragment.context?.getExternalFilesDir(null)!!
        )
        // Progress is reported at most every 30 ms.
        downloadBuilder.setMinIntervalMillisCallbackProcess(30)
        downloadBuilder.setFilename(filename)
        downloadBuilder.setPassIfAlreadyCompleted(true)
        downloadBuilder.build().enqueue(DownloadListener(record, fragment))
        // The toast appears as soon as the task is queued, before any progress is reported.
        Toast.makeText(fragment.context, "开始下载", Toast.LENGTH_SHORT).show()
    }
}
