/*
 * Switches the status bar between dark and light icons by one of three routes, chosen by mode; any
 * other mode does nothing. The ROM routes reach hidden members by reflection. A missing class,
 * field or method ends in the catch and leaves the icons unchanged.
 */
package app.statusbar

import android.app.Activity
import android.view.View
import android.view.WindowManager

object ResourceValues {
    /**
     * Gives the status bar dark (dark = true) or light icons. Mode 3 is the platform's own flag
     * (API 23 and up); 0 and 1 are the MIUI and Flyme window flags of older ROMs.
     */
    @JvmStatic
    fun applyStatusBar(activity: Activity, mode: Int, dark: Boolean) {
        val window = activity.window
        try {
            when (mode) {
                3 -> {
                    val decor = window.decorView
                    val flags = decor.systemUiVisibility
                    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (0x2000) asks for dark icons, and only that
                    // bit changes: with flags 0x0100, dark gives 0x2100 and light gives 0x0100
                    // again.
                    decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                0 -> {
                    val flag = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null)
                    // The same flag is the second argument either way; the first is that flag for
                    // dark icons and 0 for light.
                    window.javaClass.getMethod("setExtraFlags", Int::class.java, Int::class.java)
                        .invoke(window, if (dark) flag else 0, flag)
                }
                1 -> {
                    val params = window.attributes
                    val bit = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                        .apply { isAccessible = true }.getInt(null)
                    val field = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags").apply { isAccessible = true }
                    val value = field.getInt(params)
                    field.setInt(params, if (dark) value or bit else value and bit.inv())
                    // Assigning the attributes back makes the window apply the edited params;
                    // editing the object alone does not.
                    window.attributes = params
                }
            }
        } catch (e: ReflectiveOperationException) {
            // not that ROM: the status bar keeps its icons
        }
    }
}
