/*
 * Deletes the "loader" directory under the app's external files directory when run, so any
 * executor or thread that takes a Runnable can do it.
 */
package app.video.ui

import app.ui.AppContextHolder
import app.ui.NumberFormats
import app.util.FileUtils
import java.io.File

object LoaderDirInitializer: Runnable {
    override fun run() {
    FileUtils.delete(
        File( ShortVideoFragment.ZERO_INDEX.let { index ->
    NumberFormats.joinPath(StringBuilder().append(
        AppContextHolder.getInstance().context.getExternalFilesDir(null)!!.absolutePath
    ), File.separator, "loader")
    })
)}}
