/*
 * Handles a tap that prepares a wallpaper by downloading the record's video into the app's
 * external files directory. Any existing file at that path is deleted first, then a DownloadTask
 * is enqueued whose completion goes to DownloadTaskListener.
 */
package app.video.ui

import com.liulishuo.okdownload.DownloadTask
import android.view.View
import android.widget.Toast
import app.ui.AppContextHolder
import app.ui.NumberFormats
import com.dralarel.qwq.video.v.sdk.api.Video
import java.io.File

class WallpaperClickListener(val record: Video.Record, val owner: VideoFragment2): View.OnClickListener {
    override fun onClick(view: View) {
        Toast.makeText(AppContextHolder.getInstance().context.applicationContext,"正在准备壁纸",Toast.LENGTH_SHORT).show()
        val lastIndexOf = record.videoUri!!.lastIndexOf("/")
        // The name keeps the leading "/", so the path joins the directory, a separator and
        // "/name".
        val substring = record.videoUri!!.substring(lastIndexOf)
        val filePath = NumberFormats.joinPath(StringBuilder().append(owner.context?.getExternalFilesDir(null)!!.absolutePath), File.separator, substring)
        //删除文件
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        //创建一个下载器，链接，路径
        val builder = DownloadTask.Builder(record.videoUri!!, owner.context?.getExternalFilesDir(null)!!)
        // Progress callbacks come at least 30 ms apart; a file already marked complete is not
        // downloaded again.
        builder.setMinIntervalMillisCallbackProcess(30)
        builder.setFilename(substring)
        builder.setPassIfAlreadyCompleted(true)
        builder.build().enqueue(DownloadTaskListener(record, owner))
    }
}
