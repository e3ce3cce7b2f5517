/*
 * Turns the end of one okdownload task into saved state for a single record. A successful download
 * updates two persisted lists through AppUtils and hands the file to WallpaperUtils. A failed one
 * only shows a toast. Gson type tokens describe the element type of the stored lists.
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
 * Only taskEnd has a body; every other callback does nothing.
 */
class DownloadTaskListener(private val record: Video.Record, private val fragment: VideoFragment2) : com.liulishuo.okdownload.DownloadListener {
        /**
         * TypeToken subclass that captures ArrayList<Video.Record> at runtime, so Gson can rebuild
         * the stored list with its generic element type.
         */
        class RecordListType : TypeToken<ArrayList<Video.Record>>()

        /**
         * Captures the same type as RecordListType and is used only for the "videoWallpaper" list.
         */
        class WallpaperRecordListType : TypeToken<ArrayList<Video.Record>>()
        override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {}
        override fun connectStart(
            task: DownloadTask,
            blockIndex: Int,
            requestHeaderFields: Map<String?, List<String?>?>
        ) {
        }

        override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {}
        override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<kotlin.String, MutableList<kotlin.String>>) {
        }

        override fun fetchStart(task: DownloadTask, blockIndex: Int, totalLength: Long) {
        }
        override fun fetchEnd(task: DownloadTask, blockIndex: Int, blockLength: Long) {

        }

        override fun connectTrialEnd(task: DownloadTask, blockIndex: Int, responseHeaderFields: MutableMap<kotlin.String, MutableList<kotlin.String>>) {
        }

        override fun connectEnd(task: DownloadTask, responseCode: Int, blockCount: Int, responseHeaderFields: MutableMap<kotlin.String, MutableList<kotlin.String>>) {
        }


        override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {

            // When StatusUtil.isCompleted(task) holds, a copy pointing at the file goes first in both
            // saved lists and is set as wallpaper. Otherwise a toast is shown.
            if (StatusUtil.isCompleted(task)) {
                // localUri and isSmall are set on the result of copyOf, not on record itself.
                val copyRecord: Video.Record = Video.Record.copyOf(record)
                copyRecord.localUri = task.file!!.absolutePath
                copyRecord.isSmall = true
                val downloadList =
                    AppUtils.loadList<Video.Record>(
                        AppContextHolder.getInstance().context,
                        "download",
                        RecordListType().type)
                // Remove followed by add at index 0 puts an entry that Video.Record's equals
                // matches at the front instead of keeping a second copy.
                downloadList.remove(copyRecord)
                downloadList.add(0, copyRecord)
                AppUtils.saveList(fragment.context!!, "download", downloadList)

                val wallpaperRecordList = AppUtils.loadList<Video.Record>(fragment.context!!, "videoWallpaper", WallpaperRecordListType().type)
                wallpaperRecordList.remove(copyRecord)
                wallpaperRecordList.add(0, copyRecord)
                AppUtils.saveList(fragment.context!!, "videoWallpaper", wallpaperRecordList)

                // 设置为动态壁纸
                WallpaperUtils.setVideoWallpaper(fragment.context, task.file!!.absolutePath, 0L, 1000L * copyRecord.duration!!)
            } else {
                // 下载失败
                Toast.makeText(fragment.context,"下载失败", Toast.LENGTH_LONG).show()
            }
        }
        override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
        }

        override fun taskStart(task: DownloadTask) {
        }


    }
