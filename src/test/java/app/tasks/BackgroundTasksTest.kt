/*
 * Checks that BackgroundTasks.run deletes the loader folder under external files only once its
 * contents exceed LIMIT_MB. Files are sized with setLength, so no data has to be written.
 */
package app.tasks

import app.ui.AppContextHolder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class BackgroundTasksTest {
    private fun loaderHolding(megabytes: Long): File {
        val loader = File(AppContextHolder.getInstance().context.getExternalFilesDir(null), "loader").apply { mkdirs() }
        // The size is computed in Long, so large limits do not overflow.
        RandomAccessFile(File(loader, "a.mp4"), "rw").use { it.setLength(megabytes * 1024 * 1024) }
        return loader
    }

    @Test
    fun theLoaderFolderGoesOnlyPastTheLimit() {
        val loader = loaderHolding(BackgroundTasks.LIMIT_MB.toLong())
        BackgroundTasks.run()
        assertTrue("at the limit it stays", loader.exists())
        // One more megabyte puts the folder at LIMIT_MB + 1, past the limit, so the next run
        // deletes it.
        RandomAccessFile(File(loader, "b.mp4"), "rw").use { it.setLength(1024 * 1024) }
        BackgroundTasks.run()
        assertFalse(loader.exists())
    }
}
