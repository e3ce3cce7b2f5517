package app.video.ui

import app.ui.AppContextHolder
import app.ui.NumberFormats
import app.util.FileUtils
import java.io.File

object LoaderDirInitializer: Runnable {
    override fun run() {
    // Deletes the loader folder under the app's external files directory. Throws if that directory
    // is unavailable.
    FileUtils.delete(
        File( ShortVideoFragment.initialIndex.let { index ->
    NumberFormats.appendAndBuild(StringBuilder().append(
        AppContextHolder.instance().application?.getExternalFilesDir(null)!!.absolutePath
    ), File.separator, "loader")
    })
)}}
