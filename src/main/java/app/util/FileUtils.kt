/*
 * deleteRecursively keeps going past failures and returns false if anything remains. folderSize
 * counts regular files only and truncates, so 1.9 MB reports 1.
 */
package app.util

import java.io.File

object FileUtils {
    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun delete(file: File): Boolean = file.deleteRecursively()

    /** The size of everything under a folder, in whole megabytes; 0 when it does not exist. */
    @JvmStatic
    fun folderSize(folder: File): Long =
        folder.walkTopDown().filter { it.isFile }.sumOf { it.length() } / (1024 * 1024)
}
