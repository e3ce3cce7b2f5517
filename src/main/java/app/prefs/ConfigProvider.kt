/*
 * Reads the preferences once, in of; a later change to "delaySeconds" needs a new ConfigProvider.
 */
package app.prefs

import android.content.Context

/** Settings read from the app's preferences. */
class ConfigProvider private constructor(
    /** Seconds between the feed's visibility checks; 3 unless "delaySeconds" is stored. */
    val delaySeconds: Long
) {
    companion object {
        @JvmStatic
        fun of(context: Context): ConfigProvider =
            ConfigProvider(PreferenceHelper.get(context, "delaySeconds", 3L) as Long)
    }
}
