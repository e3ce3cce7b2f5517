package app.video.ui

import android.view.View
import android.widget.Toast
import app.ui.AppContextHolder
import app.ui.NumberFormats
import com.dralarel.qwq.video.v.sdk.api.Video
import java.io.File

class WallpaperClickListener(val record: Video.Record, val owner: VideoFragment2): View.OnClickListener {
    override fun onClick(view: View) {
        Toast.makeText(AppContextHolder.getInstance().mContext.applicationContext,"正在准备壁纸",Toast.LENGTH_SHORT).show()
        // The name is the URI's last segment with its "/". The file goes straight into the
        // external files dir, outside loader, so cache cleanup leaves it alone.
        val lastIndexOf = record.videoUri!!.lastIndexOf("/")
        val substring = record.videoUri!!.substring(lastIndexOf)
        val filePath = NumberFormats.joinPath(StringBuilder().append(owner.context?.getExternalFilesDir(null)!!.absolutePath), File.separator, substring)
        //删除文件
        val file = File(filePath)
        // Any earlier file with that name is removed before the download starts.
        if (file.exists()) {
            file.delete()
        }
        //创建一个下载器，链接，路径
        val builder = w1.for__2.do__2(record.videoUri!!, owner.context?.getExternalFilesDir(null)!!)
        builder.for__4(30)
        builder.if__4(substring)
        builder.new__4(true)
        builder.do__5().this__2(DownloadTaskListener(record, owner))
    }
}
