/*
 * Tells which vendor ROM the device runs from its build fields, ignoring case, so a manufacturer
 * of "XIAOMI" counts as MIUI; any other name gives false.
 */
package app.device

import android.os.Build

object RomDetector {
    /** True when the device runs the named ROM ("MIUI" on Xiaomi, "FLYME" on Meizu). */
    @JvmStatic
    fun isRom(name: String): Boolean = when (name) {
        "MIUI" -> Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
        "FLYME" -> Build.DISPLAY.contains("Flyme", ignoreCase = true)
        else -> false
    }
}
