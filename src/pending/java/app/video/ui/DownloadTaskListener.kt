package app.video.ui

import android.widget.Toast
import app.storage.AppUtils
import app.ui.AppContextHolder
import app.util.WallpaperUtils
import com.dralarel.qwq.video.v.sdk.api.Video

/**
 * Only do__5 has a body; every other callback does nothing.
 */
class DownloadTaskListener(private val record: Video.Record, private val fragment: VideoFragment2) : w1.do__2 {
        class RecordListType : u1.do__2<ArrayList<Video.Record>>()

        class WallpaperRecordListType : u1.do__2<ArrayList<Video.Record>>()
        override fun for__4(task: w1.for__2, info: y1.for__2) {}
        override fun catch__3(
            task: w1.for__2,
            blockIndex: Int,
            requestHeaderFields: Map<String?, List<String?>?>
        ) {
        }

        override fun break__3(task: w1.for__2, blockIndex: Int, increaseBytes: Long) {}
        override fun goto__3(task: w1.for__2, requestHeaderFields: MutableMap<kotlin.String, MutableList<kotlin.String>>) {
        }

        override fun else__3(task: w1.for__2, blockIndex: Int, totalLength: Long) {
        }
        override fun new__4(task: w1.for__2, blockIndex: Int, blockLength: Long) {

        }

        override fun this__2(task: w1.for__2, blockIndex: Int, responseHeaderFields: MutableMap<kotlin.String, MutableList<kotlin.String>>) {
        }

        override fun try__3(task: w1.for__2, responseCode: Int, blockCount: Int, responseHeaderFields: MutableMap<kotlin.String, MutableList<kotlin.String>>) {
        }


        override fun do__5(task: w1.for__2, cause: z1.do__2, e: Exception?) {

            // When w1.else__2.do__5(task) holds, a copy pointing at the file goes first in both
            // saved lists and is set as wallpaper. Otherwise a toast is shown.
            if (w1.else__2.do__5(task)) {
                // Only the copy gets localUri and small; record stays unchanged.
                val copyRecord: Video.Record = Video.Record.copyOf(record)
                copyRecord.localUri = task.break__3()!!.absolutePath
                copyRecord.small = true
                val downloadList =
                    AppUtils.loadList<Video.Record>(
                        AppContextHolder.getInstance().mContext,
                        "download",
                        RecordListType().new__4())
                // Removing then inserting at 0 keeps one entry, moved to the front. This relies on
                // Video.Record equality matching the stored entry.
                downloadList.remove(copyRecord)
                downloadList.add(0, copyRecord)
                // fragment.context!! throws if the fragment is detached when this callback runs.
                AppUtils.saveList(fragment.context!!, "download", downloadList)

                val wallpaperRecordList = AppUtils.loadList<Video.Record>(fragment.context!!, "videoWallpaper", WallpaperRecordListType().new__4())
                wallpaperRecordList.remove(copyRecord)
                wallpaperRecordList.add(0, copyRecord)
                AppUtils.saveList(fragment.context!!, "videoWallpaper", wallpaperRecordList)

                // 设置为动态壁纸
                WallpaperUtils.setWallpaper(fragment.context, task.break__3()!!.absolutePath, 0L, 1000L * copyRecord.duration!!)
            } else {
                // 下载失败
                Toast.makeText(fragment.context,"下载失败", Toast.LENGTH_LONG).show()
            }
        }
        override fun case__4(task: w1.for__2, info: y1.for__2, cause: z1.if__2) {
        }

        override fun if__4(task: w1.for__2) {
        }


    }
