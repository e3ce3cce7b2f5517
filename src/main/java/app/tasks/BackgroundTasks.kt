/*
 * One shared Runnable instance that needs AppContextHolder.install to have run. It works in whole
 * megabytes, so a folder of 1100 MB is kept and one of 1101 MB is deleted entirely, not trimmed.
 */
package app.tasks

import app.ui.AppContextHolder
import app.util.FileUtils
import java.io.File

/**
 * Run each time a player page shows: deletes the "loader" preload folder once it holds more than
 * LIMIT_MB megabytes, the limit that ShortVideoFragment.fetchNextPage applies.
 */
object BackgroundTasks : Runnable {
    const val LIMIT_MB = 1100

    override fun run() {
        val loader = File(AppContextHolder.getInstance().context.getExternalFilesDir(null), "loader")
        if (FileUtils.folderSize(loader) > LIMIT_MB) {
            FileUtils.delete(loader)
        }
    }
}
